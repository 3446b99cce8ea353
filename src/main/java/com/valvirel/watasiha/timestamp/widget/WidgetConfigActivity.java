/*
 * Lets the user pick which tag a widget is bound to, either when the widget is first placed or
 * later from the widget's update link. The activity records a cancelled result first, so closing
 * early cancels placement. Choosing a tag calls onRecordingButtonClick, which either relinks an
 * existing widget or registers a new one. In both cases the widget is redrawn; a new widget also
 * returns RESULT_OK with its id. The tag address bar and the shortcut list share one lazily built
 * MainModel and this activity's database.
 */
package com.valvirel.watasiha.timestamp.widget;

import static com.valvirel.watasiha.timestamp.widget.NewAppWidget.CLICK_ACTION;
import static com.valvirel.watasiha.timestamp.widget.NewAppWidget.COMMAND;
import static com.valvirel.watasiha.timestamp.widget.NewAppWidget.UPDATE_LINK;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.valvirel.watasiha.mylibrary.mView;
import com.valvirel.watasiha.timestamp.AdActivity;
import com.valvirel.watasiha.timestamp.MainModel;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.ui.TagAddressBar;
import com.valvirel.watasiha.timestamp.ui.TagShortcutRecyclerView;

public class WidgetConfigActivity extends AdActivity {
    private MainModel mainModel;
    private TagAddressBar tagAddressBar;
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private myDatabase myDatabase;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);
        mView.hideActionBar(this);
        myDatabase = new myDatabase(this);
        // The host drops a newly placed widget unless RESULT_OK is set later, so backing out here
        // cancels placement.
        setResult(RESULT_CANCELED);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.root);
        // Index 1 makes the address bar the second child of the root layout.
        linearLayout.addView(getTagAddressBar(), 1);
        setAppWidgetId();

        TagShortcutRecyclerView rv = (TagShortcutRecyclerView) findViewById(R.id.shortcuts_rv);
        rv.init(getDatabase(), getTagAddressBar());

    }

    /**
     * Both the system's configure intent and the widget's update link carry EXTRA_APPWIDGET_ID.
     * Without a valid id there is no widget to bind, so the screen closes.
     */
    private void setAppWidgetId(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                Log.v("TEST", "AppWidgetExampleConfigure#onCreate():" + "mAppWidgetId=" + mAppWidgetId + "(INVALID_APPWIDGET_ID)");
                finish();
            } else {
                Log.v("TEST", "AppWidgetExampleConfigure#onCreate():" + "mAppWidgetId=" + mAppWidgetId);
            }
        } else {
            Log.v("TEST", "AppWidgetExampleConfigure#onCreate():" + "no extras");
            finish();
        }
    }

    public myDatabase getDatabase(){
        return myDatabase;
    }
    public TagAddressBar getTagAddressBar(){
        if(tagAddressBar == null){
            tagAddressBar = new TagAddressBar(this);
            tagAddressBar.init(getMainModel().getTagAddressBarModel());
        }
        return tagAddressBar;
    }

    MainModel getMainModel(){
        if(mainModel == null){
            mainModel = new MainModel(this);
        }
        return mainModel;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void onRecordingButtonClick(int tag_id){
        updateOrRegister(tag_id);
    }
    private void updateOrRegister(int tag_id){
        Intent intent = getIntent();
        // Only the widget's own link sets CLICK_ACTION; the system's configure intent has a
        // different action, so it takes the register path.
        if(CLICK_ACTION.equals(intent.getAction())){
            updateLink(tag_id);
            finish();
        }else{
            register(mAppWidgetId, tag_id);
        }
    }
    private void updateLink(int tag_id){
        Intent intent = getIntent();
        if(CLICK_ACTION.equals(intent.getAction())
                && UPDATE_LINK.equals(intent.getStringExtra(COMMAND))){
            int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            // The widget keeps its id and click intents; only its stored tag link changes before
            // the redraw.
            myDatabase.updateWidgetLink(appWidgetId, tag_id);
            NewAppWidget.updateAppearance(this, appWidgetId);
        }
    }
    private void register(int appWidgetId, int tag_id) {
        // The row must exist before updateAppearance runs, or the widget would be drawn as
        // deleted.
        myDatabase.registerWidget(appWidgetId, tag_id);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.new_app_widget);
        NewAppWidget.setIntents(this, views, appWidgetId);
        NewAppWidget.updateAppearance(this, mAppWidgetId);
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // Returning the widget id with RESULT_OK tells the host that placement is confirmed.
        setResult(RESULT_OK, intent);
        finish();
    }
}
