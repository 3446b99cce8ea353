/*
 * Exports a backup by handing the database file's path, taken from a readable connection, and the
 * target Uri to mFile's copy.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.Context;
import android.net.Uri;

import com.valvirel.watasiha.mylibrary.mFile;

public class ExportBackup implements Export {
    @Override
    public boolean write(Context context, myDatabase myDatabase, Uri uri) {
        String dbPath = myDatabase.getReadableDatabase().getPath();
        return mFile.getInstance().copy(context, dbPath, uri);
    }
}
