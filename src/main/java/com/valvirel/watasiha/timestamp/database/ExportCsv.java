/*
 * Writes the timestamps chosen by a filter of tag id, time range and memo text to a Uri, through
 * the stream mFile opens for it. The filter lives in the fields and is set by setAll,
 * setSpecifiedDate, setBefore or the single setters before write is called; fields never set keep
 * Java defaults of 0 and null. write passes a callback to saveToUri, and the callback has
 * myDatabase.writeTimestamps put the rows into the stream. Exceptions from that call are logged
 * and rethrown at both levels, so they reach saveToUri.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import com.valvirel.watasiha.mylibrary.mFile;
import com.valvirel.watasiha.timestamp.mTime;

import java.io.FileOutputStream;

public class ExportCsv implements Export {
    private int tagId;
    private long from;
    private long to;
    private String memoFilter;

    @Override
    public boolean write(final Context context, final myDatabase myDatabase, Uri uri) {
        return mFile.getInstance().saveToUri(context, uri, new mFile.Callback() {
            @Override
            public void write(FileOutputStream fileOutputStream) {
                // Exceptions are logged here and passed on, so saveToUri reports the export failed.
                try {
                    writeTimestamps(context, myDatabase, fileOutputStream);
                } catch (Exception e) {
                    StackTraceElement[] stackTraceElements = e.getStackTrace();
                    for (StackTraceElement stackTraceElement: stackTraceElements) {
                        Log.e("test", "write error" + stackTraceElement);
                    }
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private void writeTimestamps(Context context, myDatabase myDatabase, FileOutputStream fileOutputStream) {
        try {
            // The filter fields are passed exactly as set; nothing here checks that from is below
            // to.
            myDatabase.writeTimestamps(context, fileOutputStream, tagId, from, to, memoFilter);
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            for (StackTraceElement stackTraceElement: stackTraceElements) {
                Log.e("test", "write error" + stackTraceElement);
            }
            // Wrapping in RuntimeException lets a checked exception leave write, whose signature
            // declares none.
            throw new RuntimeException(e);
        }
    }

    /**
     * Tag id 0 with a range from 0 to Long.MAX_VALUE; these match the defaults ExportIntentService
     * uses when the extras are missing.
     */
    public void setAll(){
        tagId = 0;
        from = 0;
        to = Long.MAX_VALUE;
        memoFilter = null;
    }

    public void setSpecifiedDate(int tagId, int year, int month, int dayOfMonth, String memoFilter){
        this.tagId = tagId;
        from = mTime.getTheBeginningOfDay(year, month, dayOfMonth);
        // The range covers one day: to lies DateUtils.DAY_IN_MILLIS (86,400,000 ms) after the
        // start of that day.
        to = from + DateUtils.DAY_IN_MILLIS;
        this.memoFilter = memoFilter;
    }

    public void setBefore(int tagId, long before, String memoFilter){
        this.tagId = tagId;
        // The range starts at 0, so it covers everything before the given time.
        from = 0L;
        to = before;
        this.memoFilter = memoFilter;
    }

    public void setTagId(int id) {
        this.tagId = id;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public void setMemoFilter(String memoFilter) {
        this.memoFilter = memoFilter;
    }

    public int getTagId() {
        return tagId;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public String getMemoFilter() {
        return memoFilter;
    }
}
