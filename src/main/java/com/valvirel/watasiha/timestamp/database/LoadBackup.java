/*
 * Restores a backup in three steps, each needing the one before: copy the Uri's content to a temp
 * file beside the live database, check that its schema matches the live one, then close the live
 * database and copy the temp file over it. The callback gets onFail at the first step that fails
 * and onSuccess when all three succeed. Cleanup of the databases directory runs afterwards in
 * every case.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valvirel.watasiha.mylibrary.mFile;

public class LoadBackup {
    public void execute(Context context, Uri uri, myDatabase myDatabase, Callback callback) {
        if (createTempFile(context, uri, myDatabase)) {
            if (checkSchema(myDatabase)) {
                if (copyTempToGenuine(myDatabase)) {
                    callback.onSuccess();
                } else {
                    callback.onFail();
                }
            } else {
                callback.onFail();
            }
        } else {
            callback.onFail();
        }

        // The regex cuts the temp path back to its directory, e.g. "…/databases/app.dbtemp"
        // becomes "…/databases/", and the live path goes in as the second argument.
        mFile.getInstance().deleteFilesInDirectory(getTempPath(myDatabase).replaceAll("databases/.*", "databases/"), getGenuinePath(myDatabase));
    }

    private String getGenuinePath(myDatabase myDatabase) {
        return myDatabase.getReadableDatabase().getPath();
    }

    private String getTempPath(myDatabase myDatabase) {
        // The temp file is the live path with "temp" appended, so it sits in the same databases
        // directory.
        return getGenuinePath(myDatabase) + "temp";
    }

    private boolean createTempFile(Context context, Uri uri, myDatabase myDatabase) {
        return mFile.getInstance().copy(context, uri, getTempPath(myDatabase));
    }

    private boolean checkSchema(myDatabase myDatabase) {
        // The copied file is opened as a database of its own, and closed again before returning,
        // so it can be compared with the live one.
        SQLiteDatabase tmpDatabase = SQLiteDatabase.openOrCreateDatabase(getTempPath(myDatabase), null);

        boolean same = myDatabase.isSameSchemaAs(tmpDatabase);
        tmpDatabase.close();
        return same;
    }

    private boolean copyTempToGenuine(myDatabase myDatabase) {
        String tempPath = getTempPath(myDatabase);
        String genuinePath = getGenuinePath(myDatabase);
        // The live file is replaced only while no connection holds it open.
        myDatabase.close();
        return mFile.getInstance().copy(tempPath, genuinePath);
    }

    public interface Callback {
        void onSuccess();

        void onFail();
    }
}
