/*
 * Mediates between MainActivity and MainModel; init asks the activity to build its views and
 * subscribes it to tag edits. Exports and restores go through the system document picker.
 * createBackup or createCsv records which export to run in the export field and opens a
 * create-document picker. MainActivity's onActivityResult later hands the chosen uri to
 * createExportFile, which reads that field to start the matching ExportIntentService action.
 * loadBackup and loadBackupFile make the same round trip to restore a database file.
 */
package com.valvirel.watasiha.timestamp;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.valvirel.watasiha.timestamp.database.Export;
import com.valvirel.watasiha.timestamp.database.ExportBackup;
import com.valvirel.watasiha.timestamp.database.ExportCsv;
import com.valvirel.watasiha.timestamp.database.ExportIntentService;
import com.valvirel.watasiha.timestamp.database.LoadBackup;
import com.valvirel.watasiha.timestamp.database.myDatabase;

public class MainController {
    MainActivity mainActivity;
    MainModel mainModel;
    /**
     * Remembers the pending export between opening the picker and receiving its result; while it
     * is still null, createExportFile starts nothing.
     */
    private Export export;

    public MainController(MainActivity mainActivity, MainModel mainModel) {
        this.mainActivity = mainActivity;
        this.mainModel = mainModel;
    }

    /**
     * Relies on the activity's controller field already being set, since initViews reads it.
     */
    public void init(){
        mainActivity.initViews();
        mainModel.registerTagEditObserver(mainActivity);
    }

    public myDatabase getDatabase() {
        return mainModel.getDatabase();
    }

    public void registerShortCut() {
        // Registers whichever tag the address bar currently shows.
        mainModel.registerShortcut(mainModel.getCurrentTagAddressId());
    }


    public void switchShortcutVisibility() {
        mainActivity.switchShortcutVisibility();
    }

    private void createDocument(String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        mainActivity.startActivityForResult(Intent.createChooser(intent, "Create a file"), MainActivity.REQUEST_CREATE_FILE);
    }

    public void createBackup() {
        export = new ExportBackup();
        // The database's own name becomes the suggested backup file name.
        createDocument(getDatabase().getDatabaseName());

    }

    /**
     * exportCsv carries the tag id, time range and memo filter that are passed to the export
     * service once a file has been chosen.
     */
    public void createCsv(ExportCsv exportCsv) {
        export = exportCsv;
        createDocument("timestamp.csv");
    }


    public void loadBackup() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Accept any MIME type.
        intent.setType("*/*");

        mainActivity.startActivityForResult(Intent.createChooser(intent, "Open a file"), MainActivity.REQUEST_OPEN_FILE);
    }


    /**
     * create empty file and write db or csv
     *
     * @param resultData: intent containing selected file's uri.
     */
    void createExportFile(Intent resultData) {
        Uri uri;
        // A result without a uri is ignored.
        if ((uri = resultData.getData()) != null) {

            // The instanceof checks also cover a null export, which matches neither branch.
            if (export instanceof ExportBackup) {
                ExportIntentService.startActionCreateBackup(mainActivity, uri);

            } else if (export instanceof ExportCsv) {
                ExportCsv csv = (ExportCsv) export;
                ExportIntentService.startActionExportCsv(mainActivity, uri, csv.getTagId(), csv.getFrom(), csv.getTo(), csv.getMemoFilter());
            }
        }
    }

    /**
     * @param intent: containing selected db file's uri.
     */
    void loadBackupFile(Intent intent) {
        Uri uri;
        if ((uri = intent.getData()) != null) {

            // The query only checks that the uri can be read and yields at least one row before
            // the restore starts; a null or empty cursor skips the restore without any message.
            Cursor cursor = mainActivity.getContentResolver().query(uri, null, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    LoadBackup loadBackup = new LoadBackup();
                    loadBackup.execute(mainActivity, uri, getDatabase(), new LoadBackup.Callback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(mainActivity, R.string.success, Toast.LENGTH_SHORT).show();
                            // After a successful load the database is told about it and the
                            // activity finishes.
                            getDatabase().onLoadBackup(mainActivity);
                            mainActivity.finish();
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(mainActivity, R.string.fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {

            } finally {
                // Runs whether or not an exception was caught, so any cursor that was opened is
                // closed.
                if (cursor != null) cursor.close();
            }
        }
    }
}
