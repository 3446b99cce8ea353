/*
 * Draws and wires the home-screen widgets, where each widget shows one stored tag's name and its
 * last recorded time. updateAppearance reads a widget's tag row from the database and writes the
 * label and both colours into static fields. It then calls updateAppWidget, which builds the
 * RemoteViews from those fields, so the fields must be set just before that call. setIntents gives
 * each widget three click targets: the main button starts WidgetService, and two links open
 * WidgetConfigActivity and RecordWithMemoActivity. onUpdate redraws only ids the database knows,
 * and a deletion broadcast removes that widget's row.
 */
package com.valvirel.watasiha.timestamp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.valvirel.watasiha.mylibrary.mUtil;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.mTime;

import java.util.ArrayList;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {
    private static String TAG = "widget";
    /**
     * Action set on every click intent built here; WidgetService, RecordWithMemoActivity and
     * WidgetConfigActivity each test for it before reading the extras.
     */
    public static final String CLICK_ACTION = "clickWidget";
    /**
     * Extra key carrying RECORD, UPDATE_LINK or RECORD_WITH_MEMO, so a receiver can tell which
     * target was clicked.
     */
    public static final String COMMAND = "commandWidget";
    public static final String RECORD = "record";
    public static final String RECORD_WITH_MEMO = "recordWithMemo";
    public static final String UPDATE_LINK = "updateLink";
    /**
     * Created by getMyDatabase on first use and then reused for the rest of the process.
     */
    private static myDatabase myDatabase;
    /**
     * These three statics are overwritten by every updateAppearance call and read by the next
     * updateAppWidget. They hold the values of the widget drawn last, not state kept for each
     * widget.
     */
    public static int color = Color.WHITE;
    public static int bgcolor = Color.BLACK;
    private static String mText = "default text";

    /**
     * Builds a whole new RemoteViews and replaces the widget's layout with it. Click intents are
     * not carried over from the old layout, so setIntents must run on every redraw.
     */
    static void updateAppWidget(Context context,  int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        views.setTextViewText(R.id.wButton, mText);
        views.setTextColor(R.id.wButton, color);
        // RemoteViews has no direct background setter, so setBackgroundColor is invoked by name
        // with the int colour.
        views.setInt(R.id.wButton, "setBackgroundColor", bgcolor);
        setIntents(context, views, appWidgetId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static void setIntents(Context context, RemoteViews views, int appWidgetId){
        setServiceIntent(context, views, appWidgetId, R.id.wButton, WidgetService.class, RECORD);
        setIntent(context, views, appWidgetId, R.id.update_link, WidgetConfigActivity.class, UPDATE_LINK);
        setIntent(context, views, appWidgetId, R.id.memo, RecordWithMemoActivity.class, RECORD_WITH_MEMO);
    }

    /**
     * The widget id is used as the PendingIntent request code, so each widget gets its own
     * PendingIntent and its extras are not overwritten by another widget's. The two activity
     * targets inside one widget share that code, but their target classes differ, so they stay
     * distinct.
     */
    private static void setIntent(Context context, RemoteViews views, int appWidgetId, int id, Class aClass, String command){
        Intent intent = new Intent(context, aClass);
        intent.setAction(CLICK_ACTION);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(COMMAND, command);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, appWidgetId, intent, mUtil.getPendingIntentFlag());
        views.setOnClickPendingIntent(id, pendingIntent);
    }

    private static void setServiceIntent(Context context, RemoteViews views, int appWidgetId, int id, Class aClass, String command){
        Intent intent = new Intent(context, aClass);
        intent.setAction(CLICK_ACTION);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(COMMAND, command);
        PendingIntent pendingIntent;
        // From API 26 a service started from the background must run in the foreground, so the
        // click uses getForegroundService there. WidgetService then enters the foreground through
        // myNotification.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            pendingIntent = PendingIntent.getService(context, appWidgetId, intent, mUtil.getPendingIntentFlag());
        }else {
            pendingIntent = PendingIntent.getForegroundService(context, appWidgetId, intent, mUtil.getPendingIntentFlag());
        }
        views.setOnClickPendingIntent(id, pendingIntent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.e(TAG, "onUpdate");
        myDatabase database = getMyDatabase(context);
        // A placed widget that has no row yet, such as one still on its config screen, is skipped
        // rather than drawn as deleted.
        ArrayList<Integer> validWidgetIds = database.getWidgetIds();
        for (int appWidgetId : appWidgetIds) {
            if (validWidgetIds.contains(appWidgetId)) {
                updateAppearance(context, appWidgetId);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        Log.e(TAG, "onEnabled");

    }

    @Override
    public void onDisabled(Context context) {
        Log.e(TAG, "onDisabled");
    }

    /**
     * Redraws one widget from its stored tag row, using the tag's latest recorded time. If the row
     * no longer exists, the widget shows "deleted" in red on black.
     */
    public static void updateAppearance(Context context, int appWidgetId){
        myDatabase database = getMyDatabase(context);
        ContentValues values = database.getTagValues(appWidgetId);
        if(values.getAsBoolean("exist")){
            // Example: a tag recorded today shows its name, then the time from
            // mTime.getFormatTime; an older record uses mTime.format with a line break as
            // separator; a time of -1 leaves the second line empty.
            mText = values.getAsString("full_name") + "\n" + getFormatTime(context, values.getAsLong("latest_recorded_time"));
            color = values.getAsInteger("text_color");
            bgcolor = values.getAsInteger("bgcolor");
        }else{
            mText = "deleted";
            color = Color.RED;
            bgcolor = Color.BLACK;
        }
        updateAppWidget(context, appWidgetId);
    }

    public static String getFormatTime(Context context, long time){
        // -1 is turned into an empty string instead of being formatted as a time.
        if(time == -1) return "";
        if(mTime.isToday(time)){
            return mTime.getFormatTime(context, time);
        }else {
            return mTime.format(context, time, "\n");
        }
    }

    /**
     * Works like the id-only version but shows the given time instead of the stored latest one;
     * WidgetService passes the time it has just recorded.
     */
    public static void updateAppearance(Context context, long time, int appWidgetId){
        myDatabase database = getMyDatabase(context);
        ContentValues values = database.getTagValues(appWidgetId);
        if(values.getAsBoolean("exist")){
            mText = values.getAsString("full_name") + "\n" + getFormatTime(context, time);
            color = values.getAsInteger("text_color");
            bgcolor = values.getAsInteger("bgcolor");
        }else{
            mText = "deleted";
            color = Color.RED;
            bgcolor = Color.BLACK;
        }
        updateAppWidget(context, appWidgetId);
    }

    /**
     * Redraws every widget of this provider that the system currently has placed, each from its
     * own stored tag.
     */
    public static void updateAppearance(Context context){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget.class.getName()));
        for(int appWidgetId: appWidgetIds){
            updateAppearance(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDisabled and the others before the deletion check below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.e(TAG, "onReceive " + action);
        if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)){
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            myDatabase database = getMyDatabase(context);
            // Removing the row means later onUpdate calls skip this id.
            database.deleteWidget(appWidgetId);
        }
        Log.e("widgetReceiver", "action " + action);
    }

    private static myDatabase getMyDatabase(Context context){
        if(myDatabase == null){
            myDatabase = new myDatabase(context);
        }
        return myDatabase;
    }
}
