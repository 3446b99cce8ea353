/*
 * Writes data from a myDatabase to a target Uri and reports whether it worked.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.Context;
import android.net.Uri;

public interface Export {
    boolean write(Context context, myDatabase myDatabase, Uri uri);
}
