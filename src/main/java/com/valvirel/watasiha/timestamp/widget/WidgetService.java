/*
 * Records a timestamp when a widget button or the memo screen sends a click. Each intent is
 * handled on the IntentService worker thread. On API 26 and up it first enters the foreground
 * through myNotification, then stores the time and any memo against the widget's tag. On success,
 * every widget linked to the same tag is redrawn with that time, and a toast and a vibration
 * confirm the record.
 */
package com.valvirel.watasiha.timestamp.widget;

import static com.valvirel.watasiha.timestamp.widget.NewAppWidget.CLICK_ACTION;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Vib;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.mTime;

import java.util.ArrayList;

public class WidgetService extends IntentService {
    /**
     * Created on the main thread in onCreate, so posting to it lets toasts appear from the worker
     * thread.
     */
    private Handler mHandler;

    public WidgetService(String name) {
        super(name);
    }
    public WidgetService(){
        super("MyIntentService");
    }

    @Override
    public void onCreate(){
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // This must come first: a service started with startForegroundService has to call
            // startForeground soon after it starts, and the constructor does that.
            new myNotification(this);
        }

        long time = intent.getLongExtra(RecordWithMemoActivity.TIME, System.currentTimeMillis());
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if(CLICK_ACTION.equals(intent.getAction())){
            myDatabase database = new myDatabase(this);
            String memo = intent.getStringExtra(RecordWithMemoActivity.MEMO);
            boolean success = database.onAppWidgetClick(widgetId, time, memo);
            if(success) {
                // Several widgets can point at the same tag, so all of them are redrawn to show
                // the same latest time.
                ArrayList<Integer> ids = database.getSameTagAttachedWidgetIds(widgetId);
                for(int id: ids){
                    NewAppWidget.updateAppearance(this, time, id);
                }

                toast(getText(R.string.success) + "\n" + mTime.format(this, time));
                new Vib(this).execute();
            }else{
                toast(getText(R.string.fail));
            }
        }
        // Removes the foreground notification once the work is done. IntentService stops itself
        // when no intent is left in its queue.
        stopForeground(true);
    }

    /**
     * A toast needs a Looper thread, so the work is posted to the main-thread handler instead of
     * run on the worker.
     */
    private void toast(final CharSequence text){
        mHandler.post(new Runnable() {
            @Override public void run() {
                Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
