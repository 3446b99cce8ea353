package com.valvirel.watasiha.timestamp.database;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.widget.myNotification;

/**
 * Runs a backup or a CSV export on the IntentService worker thread, one intent at a time. Progress
 * and results go to a notification and a toast.
 */
public class ExportIntentService extends IntentService {
    // IntentService can perform, e.g. ACTION_CREATE_BACKUP
    private static final String ACTION_CREATE_BACKUP = "com.valvirel.watasiha.timestamp.database.action.CREATE_BACKUP";
    private static final String ACTION_EXPORT_CSV = "com.valvirel.watasiha.timestamp.database.action.EXPORT_CSV";
    private static final String TAG_ID = "tag_id";
    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String MEMO = "memo";

    private static final String EXTRA_PARAM = "com.valvirel.watasiha.timestamp.database.extra.PARAM";

    /**
     * The target Uri travels as the Intent's data and is taken from it when that intent runs.
     * handleActionExport sets it back to null after writing.
     */
    private Uri uri;
    private myNotification myNotification;
    private String notificationTitle;
    private String result;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate on the main thread, so toasts posted from the worker thread are
        // shown on the main thread.
        mHandler = new Handler();
        myNotification = new myNotification(this);
    }

    public ExportIntentService() {
        super("ExportIntentService");
    }

    /**
     * Starts this service to perform action CreateBackup with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionCreateBackup(Context context, Uri uri) {
        Intent intent = new Intent(context, ExportIntentService.class);
        intent.setData(uri);
        intent.setAction(ACTION_CREATE_BACKUP);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action ExportCsv with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionExportCsv(Context context, Uri uri, int tagId, long from, long to, String memo) {
        Intent intent = new Intent(context, ExportIntentService.class);
        intent.setData(uri);
        intent.setAction(ACTION_EXPORT_CSV);
        intent.putExtra(TAG_ID, tagId);
        intent.putExtra(FROM, from);
        intent.putExtra(TO, to);
        intent.putExtra(MEMO, memo);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            uri = intent.getData();
            if (ACTION_CREATE_BACKUP.equals(action)) {
                notificationTitle = getString(R.string.backup);
                handleActionExport(new ExportBackup());
            } else if (ACTION_EXPORT_CSV.equals(action)) {
                notificationTitle = getString(R.string.export_csv);
                ExportCsv exportCsv = new ExportCsv();
                // These fallbacks match ExportCsv.setAll.
                exportCsv.setTagId(intent.getIntExtra(TAG_ID, 0));
                exportCsv.setFrom(intent.getLongExtra(FROM, 0));
                exportCsv.setTo(intent.getLongExtra(TO, Long.MAX_VALUE));
                exportCsv.setMemoFilter(intent.getStringExtra(MEMO));
                handleActionExport(exportCsv);
            }
        }
    }

    /**
     * Handle action exporting database in the provided background thread with the provided
     * parameters.
     */
    private void handleActionExport(Export export) {
        myNotification.notify(notificationTitle, getString(R.string.processing));

        // Without a Uri nothing is written, and result keeps whatever value it had before.
        if (export != null && uri != null) {
            myDatabase database = new myDatabase(this);
            if (export.write(this, database, uri)) {
                toast(getString(R.string.success));
                // Kept so onDestroy can show it again.
                result = getString(R.string.success);
            } else {
                toast(getString(R.string.fail));
                result = getString(R.string.fail);
            }
            database.close();
            myNotification.notify(notificationTitle, result);

            uri = null;
        }
    }

    private void toast(final CharSequence text) {
        // A Toast has to be shown from the main thread, so it is posted to the handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows the last result again when the service stops. It is null if no export ran.
        myNotification.notify(notificationTitle, result);
    }
}
