/*
 * Opens and owns the SQLite file timestamp.db and serves as the single entry point to it, passing
 * each request on to one of six table helpers (tags, memos, timestamps, found words, widgets, tag
 * shortcuts), which are created lazily by their getters. Most writes follow one pattern: begin a
 * transaction on the writable connection, call the helper, mark success, end the transaction, and
 * report any exception as a false return. Helpers receive either the raw SQLiteDatabase or this
 * object, so they can call the package-private query utilities such as getMaxValue, getCount and
 * selectInt. Building an instance sets the shared static order-by string and purges expired found
 * words. onCreate builds every table, and onOpen turns on foreign keys and case-sensitive LIKE for
 * writable connections.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.TagShortcut;
import com.valvirel.watasiha.timestamp.Timestamp;
import com.valvirel.watasiha.timestamp.ui.dialog.OrderByPicker;
import com.valvirel.watasiha.timestamp.ui.statistics.StringIntegerPairList;
import com.valvirel.watasiha.timestamp.ui.statistics.TagForStatistics;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class myDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "timestamp.db";
    private static final String TABLE_NAME = "dbClassList";
    /**
     * Version handed to SQLiteOpenHelper; because onUpgrade has an empty body, raising this number
     * runs no schema changes unless that method is filled in.
     */
    private static final int DB_VERSION = 1;

    /**
     * Static, so every instance and every caller sees the value most recently set by any instance;
     * setOrder builds it by joining the column name and the order name with no separator added
     * here.
     */
    static String ORDER_BY_FOR_CALENDER_TIMELINE_SHARE_COPY;
    /**
     * Default sort of timestamp, descending; the constructor passes these through setOrder so the
     * static string matches them from the start.
     */
    public OrderByPicker.Column column = OrderByPicker.Column.TIMESTAMP;
    public OrderByPicker.Order order = OrderByPicker.Order.DESC;

    /**
     * The six helper fields stay null until their getters first run; always reach them through the
     * getters, not the fields.
     */
    private DBFoundWordList dbFoundWordList;
    private DBMemo dbMemo;
    private DBTimestamps dbTimestamps;
    private DBTags dbTags;
    private DBTagShortcuts dbTagShortcuts;
    private DBWidgets dbWidgets;

    /**
     * Building this object already opens the database, because getWritableDatabase runs below; on
     * a fresh install that first call also triggers onCreate.
     */
    public myDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.setOrder(this.column, this.order);

        // Expired entries are purged from the found-word list each time this helper is built,
        // before any search can add new ones.
        getDbFoundWordList().deleteExpired(getWritableDatabase());
    }

    /**
     * Updates the instance sort fields and the shared static string together, so the two stay
     * consistent.
     */
    public void setOrder(OrderByPicker.Column column, OrderByPicker.Order order) {
        this.column = column;
        this.order = order;

        myDatabase.ORDER_BY_FOR_CALENDER_TIMELINE_SHARE_COPY = column.getName() + order.getName();
    }


    /**
     * Uses the db passed in by the framework instead of getWritableDatabase, which would throw
     * here because the database is still being opened; tables are built in this fixed order, tags
     * first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        getDbTags().createTableAndInsertInitialValues(db);
        getDbMemo().createTableAndInsertInitialValues(db);
        getDbTimestamps().createTableAndInsertInitialValues(db);
        getDbFoundWordList().createTableAndInsertInitialValues(db);
        getDbWidgets().createTableAndInsertInitialValues(db);
        getDbTagShortcuts().createTableAndInsertInitialValues(db);
    }

    /**
     * Never runs while DB_VERSION stays 1, since the framework calls it only when the stored
     * version is lower.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Counts every row of tags, using the always-true clause 1=1; true only when exactly one row
     * exists, so both zero rows and two or more give false.
     */
    public boolean existOnlyRootTag() {
        return getCount("tags", "1=1") == 1;
    }

    public Tag selectTag(int id) {
        return getDbTags().select(this.getReadableDatabase(), id);
    }

    public String selectTagFullName(int id) {
        return getDbTags().selectFullName(this.getReadableDatabase(), id);
    }

    /**
     * The address of a tag is its list of ancestors, as returned by the tags helper.
     */
    public List<Tag> selectAddress(int id) {
        return getDbTags().selectAncestors(this.getReadableDatabase(), id);
    }

    /**
     * Siblings are read as the children of the tag's parent, so this returns the same list as
     * selectChildren(tag.getParentId()).
     */
    public List<Tag> selectSiblings(Tag tag) {
        return getDbTags().selectChildren(this.getReadableDatabase(), tag.getParentId());
    }

    public List<Tag> selectChildren(int parentId) {
        return getDbTags().selectChildren(this.getReadableDatabase(), parentId);
    }

    /**
     * Passes this helper rather than a connection, so the tags helper can use the shared count
     * utilities.
     */
    public int selectChildCount(int parentId) {
        return getDbTags().selectChildCount(this, parentId);
    }

    // Timestamps テーブルレコード操作
    public boolean insertTimestamp(long timestamp, int tagid, String memo) { // return true if successful

        // Starts true and only flips when the helper throws; a failure is not logged here.
        boolean insertsucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // New id is the current maximum plus one. On an empty table max() yields NULL, which
            // the Android cursor reads as 0, so the first id is 1; with ids 1, 2 and 5 the next is
            // 6. Because this read runs inside the open transaction, it sees the same connection's
            // uncommitted rows.
            int timestampid = getMaxValue("timestamps", "timestamp_id") + 1;
            // getWritableDatabase returns the same connection as db, so this insert takes part in
            // the transaction begun above and is rolled back with it.
            getDbTimestamps().insert(this.getWritableDatabase(), getDbTags(), getDbMemo(), timestampid, timestamp, tagid, memo);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            insertsucceeded = false;
        } finally {
            db.endTransaction();
        }
        return insertsucceeded;
    }

    // Tags テーブルレコード操作
    public boolean insertTag(int parentid, String name, int textcolor, int bgcolor) {
        boolean insertsucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Id is max plus one, read the same way as in insertTimestamp.
            int tagid = getMaxValue("tags", "tag_id") + 1;
            DBTags dbTags = getDbTags();
            // The number of existing children of the parent becomes the new tag's position, so
            // with siblings at positions 0, 1 and 2 the new tag gets 3 and lands at the end.
            int position = getCount("tags", dbTags.getParentIdWhereClause(parentid));
            dbTags.insert(this.getWritableDatabase(), parentid, tagid, name, position, textcolor, bgcolor);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            insertsucceeded = false;
            Log.e("insertTag", "error");
        } finally {
            db.endTransaction();
        }
        return insertsucceeded;
    }

    /**
     * Unlike the other tag writes, this catches nothing: an exception from the helper still rolls
     * the transaction back in finally, then reaches the caller.
     */
    public void updateTagPosition(Tag tag, int curpos, int newpos) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbTags().updatePosition(this, tag.getParentId(), tag.getId(), curpos, newpos);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean renameTag(int tagid, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean renamesucceeded = true;
        db.beginTransaction();
        try {
            getDbTags().rename(db, tagid, name);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            renamesucceeded = false;
            Log.e("renameTag", "error");
        } finally {
            db.endTransaction();
        }
        return renamesucceeded;
    }

    /**
     * Text and background color updates share the same transaction and false-on-exception pattern;
     * only the helper method and the log tag differ.
     */
    public boolean updateTagTextColor(int tagid, int textcolor) {
        boolean updatesucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbTags().updateTextColor(db, tagid, textcolor);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatesucceeded = false;
            Log.e("updateTagtc", "error");
        } finally {
            db.endTransaction();
        }
        return updatesucceeded;
    }

    public boolean updateTagBgColor(int tagid, int bgcolor) {
        boolean updatesucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbTags().updateBgcolor(db, tagid, bgcolor);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatesucceeded = false;
            Log.e("updateTagbgc", "error");
        } finally {
            db.endTransaction();
        }
        return updatesucceeded;
    }

    /**
     * The tags helper receives this object instead of a connection; the move and any position
     * changes it makes commit or roll back together.
     */
    public boolean moveTag(int curparent, int dstparent, int tagid, String name, int position) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean movesucceeded = true;
        db.beginTransaction();
        try {
            getDbTags().move(this, curparent, dstparent, tagid, name, position);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            movesucceeded = false;
            Log.e("movetag", "error");
        } finally {
            db.endTransaction();
        }
        return movesucceeded;
    }

    public boolean deleteTag(int parentid, int tagid, int position) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean deletesucceeded = true;
        db.beginTransaction();
        try {
            getDbTags().delete(this, parentid, tagid, position);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            deletesucceeded = false;
            // Logs each stack frame on its own line before the generic message, so the failing
            // call path shows up in the log.
            for (StackTraceElement ste : e.getStackTrace()) {
                Log.e("deleteTag", ste.toString());
            }
            Log.e("deleteTag", "error");
        } finally {
            db.endTransaction();
        }
        return deletesucceeded;
    }

    public boolean existTag(int tagid) {
        return getDbTags().exist(this, tagid);
    }

    /**
     * Saves the search word first, outside any transaction, then fills in results; the int
     * returned comes straight from the timestamps helper.
     */
    public int addToTimestampList(int tagid, String q, long timestampfrom, long timestampuntil, int limit, int offset) {
        getDbFoundWordList().insert(this, q);
        return getDbTimestamps().addToTimestampList(this.getReadableDatabase(), tagid, timestampfrom, timestampuntil, q, limit, offset);
    }

    /**
     * Read-only query with the same filter set (tag, time range, search text, paging) that the
     * other timestamp queries use.
     */
    public List<Timestamp> select(int tagid, long timestampfrom, long timestampuntil, String search_query, int limit, int offset) {
        return getDbTimestamps().select(this.getReadableDatabase(), tagid, timestampfrom, timestampuntil, search_query, limit, offset);
    }

    public List<Double> selectTimestamps(int tagid, long timestampfrom, long timestampuntil, String search_query) {
        return getDbTimestamps().selectTimestamps(this.getReadableDatabase(), tagid, timestampfrom, timestampuntil, search_query);
    }

    /**
     * Any exception from writing to the stream propagates to the caller, since nothing here
     * catches it.
     */
    public void writeTimestamps(Context context, FileOutputStream fos, int tagid, long timestampfrom, long timestampuntil, String search_query) throws Exception {
        getDbTimestamps().write(context, this.getReadableDatabase(), fos, tagid, timestampfrom, timestampuntil, search_query);
    }

    public String getTimestampsString(Context context, int tagid, long timestampfrom, long timestampuntil, String search_query) {
        return getDbTimestamps().getString(context, this.getReadableDatabase(), tagid, timestampfrom, timestampuntil, search_query);
    }

    /**
     * Like addToTimestampList, this records the memo text in the found-word list before querying.
     */
    public List<Integer> selectRecordedDatesOfDescendants(int tagId, int year, int month, String memo) {
        getDbFoundWordList().insert(this, memo);
        return getDbTimestamps().selectRecordedDatesOfDescendants(this.getReadableDatabase(), tagId, year, month, memo);
    }

    public long selectLatestTimestamp(int tag_id) {
        return 0;
    }

    /**
     * Returns the stored search words, used as the source for earlier-search suggestions.
     */
    public List<String> selectAllFoundWord() {
        return getDbFoundWordList().selectAll(this.getReadableDatabase());
    }

    public boolean updateTime(int timestampId, long timestamp) {
        boolean updatesucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbTimestamps().updateTime(db, timestampId, timestamp);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatesucceeded = false;
            Log.e("updateTime", "error");
        } finally {
            db.endTransaction();
        }
        return updatesucceeded;
    }

    public boolean updateTimestampTag(int timestampid, int tagid) {
        boolean updatesucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbTimestamps().updateTag(db, timestampid, tagid);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatesucceeded = false;
            Log.e("updateTimestampTag", "error");
        } finally {
            db.endTransaction();
        }
        return updatesucceeded;
    }

    /**
     * Changes tag, time and memo in one transaction, so a failure in any part rolls back all of
     * them; the helper gets this object as well as the connection.
     */
    public boolean updateTimestamp(int timestampid, int tagid, long timestamp, String memo) {
        boolean updatesucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbTimestamps().update(db, this, timestampid, tagid, timestamp, memo);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatesucceeded = false;
            Log.e("updateTimestamp", "error");
        } finally {
            db.endTransaction();
        }
        return updatesucceeded;
    }

    public boolean deleteTimestamp(int timestampid) {
        boolean deletesucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbTimestamps().delete(db, timestampid);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            deletesucceeded = false;
            Log.e("deleteTimestamp", "error");
        } finally {
            db.endTransaction();
        }
        return deletesucceeded;
    }

    /**
     * Bulk delete of every timestamp matching the same filters the queries use, committed or
     * rolled back as one unit.
     */
    public boolean deleteTimestamp(int tagid, long timestampfrom, long timestampuntil, String search_query) {
        boolean deletesucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbTimestamps().delete(db, tagid, timestampfrom, timestampuntil, search_query);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            deletesucceeded = false;
            Log.e("deleteTimestamp", "error");
        } finally {
            db.endTransaction();
        }
        return deletesucceeded;
    }

    // 共通化
    int getMaxValue(String tableName, String columnName) {
        return this.getMaxValue(tableName, columnName, "1=1");
    }

    /**
     * Table, column and clause are pasted into the SQL text as given, so whereClause must be a
     * complete SQL expression. The aggregate always returns one row, so -1 appears only if the
     * cursor yields none; an empty match gives NULL, read as 0.
     */
    int getMaxValue(String tableName, String columnName, String whereClause) {
        int result_int = -1;
        String sql = "select max(" + columnName + ") as m from " + tableName + " where " + whereClause + ";";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result_int = cursor.getInt(cursor.getColumnIndex("m"));
        }
        cursor.close();
        return result_int;
    }

    int getMinValue(String tableName, String columnName) {
        return this.getMinValue(tableName, columnName, "1=1");
    }

    /**
     * Same shape as getMaxValue with min(); with values 3, 7 and 9 the result is 3.
     */
    int getMinValue(String tableName, String columnName, String whereClause) {
        int result_int = -1;
        String sql = "select min(" + columnName + ") as m from " + tableName + " where " + whereClause + ";";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result_int = cursor.getInt(cursor.getColumnIndex("m"));
        }
        cursor.close();
        return result_int;
    }

    /**
     * count(*) returns one row even when nothing matches, giving 0; -1 remains only if the cursor
     * returns no row at all.
     */
    int getCount(String tableName, String whereClause) {
        int result_int = -1;
        String sql = "select count(*) as c from " + tableName + " where " + whereClause + ";";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result_int = cursor.getInt(cursor.getColumnIndex("c"));
        }
        cursor.close();
        return result_int;
    }

    /**
     * Runs in its own transaction. If the caller already holds one on this connection it nests,
     * and the outer transaction commits only if every inner one was marked successful.
     */
    void insert(String tableName, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.insert(tableName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * The clause is passed with no bind arguments; a null whereClause makes SQLiteDatabase.update
     * change every row of the table.
     */
    void update(String tableName, String whereClause, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.update(tableName, values, whereClause, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null whereClause leaves out WHERE, so the first row of the whole table is read. When no
     * row matches, moveToFirst returns false and the following getInt throws. columnId must match
     * the result column's name, because getColumnIndex looks it up by name.
     */
    int selectInt(String tableId, String columnId, String whereClause) {
        String sql = "select " + columnId + " from " + tableId;
        if (whereClause != null) sql += " where " + whereClause;
        sql += ";";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst(); // カーソルの初期位置
        int result = cursor.getInt(cursor.getColumnIndex(columnId));
        cursor.close();
        return result;
    }

    /**
     * Same rules as selectInt, returning the first matching row's value as a String.
     */
    String selectString(String tableId, String columnId, String whereClause) {
        String sql = "select " + columnId + " from " + tableId;
        if (whereClause != null) sql += " where " + whereClause;
        sql += ";";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst(); // カーソルの初期位置
        String result = cursor.getString(cursor.getColumnIndex(columnId));
        cursor.close();
        return result;
    }

    /**
     * With an order-by clause the first row is taken in that order, e.g. "timestamp desc" yields
     * the latest row's value; null skips ordering.
     */
    String selectString(String tableId, String columnId, String whereClause, String orderByClause) {
        String sql = "select " + columnId + " from " + tableId;
        if (whereClause != null) sql += " where " + whereClause;
        if (orderByClause != null) sql += " order by " + orderByClause;
        sql += ";";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst(); // カーソルの初期位置
        String result = cursor.getString(cursor.getColumnIndex(columnId));
        cursor.close();
        return result;
    }

    /**
     * Counts every row of the table. Unlike getCount, it reads the column by index and returns 0
     * if the cursor yields no row.
     */
    int getRowCount(String tableId) {
        String sql = "select count(*) from " + tableId + ";";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        // count(*) は 1 行だけ返すので、その値を読む
        int count = 0;
        if (cursor.moveToFirst()) count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public int getWidgetCount() {
        return getDbWidgets().getCount(this);
    }

    /**
     * The widgets helper gets both the open connection and this object; failures return false
     * without logging.
     */
    public boolean onAppWidgetClick(int appWidgetId, long timestamp, String memo) {
        boolean updatesucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbWidgets().onAppWidgetClick(db, this, appWidgetId, timestamp, memo);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatesucceeded = false;
        } finally {
            db.endTransaction();
        }
        return updatesucceeded;
    }


    public boolean registerWidget(int appwidgetid, int tagid) {
        boolean updatesucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // getWritableDatabase hands back the connection already held in db, so registration
            // joins this transaction.
            getDbWidgets().registerWidget(this.getWritableDatabase(), appwidgetid, tagid);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatesucceeded = false;
            Log.e("updateMemo", "error");
        } finally {
            db.endTransaction();
        }
        return updatesucceeded;
    }


    /**
     * Relinks a widget to another tag, using the same transaction pattern as registerWidget.
     */
    public boolean updateWidgetLink(int appwidgetid, int tagid) { // return true if successful
        SQLiteDatabase db = this.getWritableDatabase();
        boolean updatesucceeded = true;
        db.beginTransaction();
        try {
            getDbWidgets().updateLink(db, this, appwidgetid, tagid);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatesucceeded = false;
            Log.e("updateMemo", "error");
        } finally {
            db.endTransaction();
        }
        return updatesucceeded;
    }

    public boolean deleteWidget(int appwidgetid) { // return true if delete is successful
        SQLiteDatabase db = this.getWritableDatabase();
        boolean deletesucceeded = true;
        db.beginTransaction();
        try {
            getDbWidgets().delete(this.getWritableDatabase(), appwidgetid);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            deletesucceeded = false;
            Log.e("deletewidget", "error");
        } finally {
            db.endTransaction();
        }
        return deletesucceeded;
    }

    public ArrayList<Integer> getWidgetIds() {
        return getDbWidgets().getWidgetIds(this.getReadableDatabase());
    }

    public ArrayList<Integer> getSameTagAttachedWidgetIds(int tag_id) {
        return getDbWidgets().getSameTagAttachedWidgetIds(
                this.getReadableDatabase(), tag_id);
    }

    /**
     * Returns the stored column values for one widget, as read by the widgets helper.
     */
    public ContentValues getTagValues(int appwidgetid) {
        return getDbWidgets().getValues(this.getReadableDatabase(), appwidgetid);
    }

    /**
     * Backup loading through the widgets helper runs in one transaction, so a failure part way
     * leaves the earlier data untouched.
     */
    public boolean onLoadBackup(Context context) { // return true if successful
        SQLiteDatabase db = this.getWritableDatabase();
        boolean loadsucceeded = true;
        db.beginTransaction();
        try {
            getDbWidgets().onLoadBackup(this.getWritableDatabase(), context);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            loadsucceeded = false;
            Log.e("onloadbackup", "error");
        } finally {
            db.endTransaction();
        }
        return loadsucceeded;
    }

    public List<TagShortcut> selectAllTagShortcut() {
        return getDbTagShortcuts().selectAll(this.getReadableDatabase());
    }

    /**
     * The shortcut helper receives this object as well as the connection, so it can use the shared
     * query utilities.
     */
    public boolean registerTagShortcut(int tagid) {
        boolean registersucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbTagShortcuts().register(db, this, tagid);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            registersucceeded = false;
            Log.e("registerShortcutt", "error");
        } finally {
            db.endTransaction();
        }
        return registersucceeded;
    }

    public boolean deleteTagShortcut(TagShortcut shortcut) {
        boolean updatesucceeded = true;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            getDbTagShortcuts().delete(this.getWritableDatabase(), shortcut);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatesucceeded = false;
            Log.e("deleteShortcut", "error");
        } finally {
            db.endTransaction();
        }
        return updatesucceeded;
    }

    public boolean updateTagShortcutPosition(TagShortcut shortcut, int from, int to) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean updatesucceeded = true;
        db.beginTransaction();
        try {
            // Moves one shortcut from position from to position to; the helper gets this object,
            // and its changes commit or roll back together.
            getDbTagShortcuts().updatePosition(this, shortcut.getId(), from, to);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatesucceeded = false;
            Log.e("deleteShortcut", "error");
        } finally {
            db.endTransaction();
        }
        return updatesucceeded;
    }

    /**
     * Maps group_by to an SQLite strftime format and to the number and first label of the buckets
     * the result is spread over. 0 is hour, 1 day of month, 2 day of week, 3 week of year, 4 month
     * and 5 year. Day of week goes to its own query; all other cases fill a StringIntegerPairList
     * of size buckets starting at offset.
     */
    public List<Pair<String, Integer>> selectCountGroupBy(
            Context context,
            int tag_id,
            long timestampfrom,
            long timestampuntil,
            String memo,
            int group_by) {
        String groupbyStrftime = "";
        int size = 0;
        // Offset 1 suits the 1-based formats (day of month 01 to 31, month 01 to 12); the
        // zero-based cases set it to 0 themselves.
        int offset = 1;
        DBTimestamps dbTimestamps = getDbTimestamps();

        switch (group_by) {
            // Specifier	Replaced by	Example
            // %H Hour in 24h format (00-23) 14
            case 0:
                groupbyStrftime = "%H";
                size = 24;
                offset = 0;
                break;
            // %d	Day of month (01-31) 07
            case 1:
                groupbyStrftime = "%d";
                size = 31;
                break;
            // %w	Day of week 0-6 with Sunday==0 0
            case 2:
                // Size and offset are left as set above, because the day-of-week branch below
                // never uses them.
                groupbyStrftime = "%w";
                break;
            // %W	Week of year 00-53
            case 3:
                groupbyStrftime = "%W";
                // %W runs from 00 to 53, hence 54 buckets starting at 0.
                size = 54;
                offset = 0;
                break;
            // %m	Month as a decimal number (01-12)
            case 4:
                groupbyStrftime = "%m";
                size = 12;
                break;
            case 5:
                // The year range is read without this method's tag, time or memo filters, so the
                // buckets span every stored year. If the latest year is four past the earliest,
                // size is 5 and buckets start at the earliest.
                int max = dbTimestamps.selectMaxYear(this);
                int min = dbTimestamps.selectMinYear(this);
                size = (max - min) + 1;
                groupbyStrftime = "%Y";
                offset = min;
                break;
            default:
                // %H Hour in 24h format (00-23) 14
                groupbyStrftime = "%H";
                break;
        }
        List<Pair<String, Integer>> countList;
        // Day of week is chosen by its format string; this query also takes the Context, which the
        // other grouping query does not get.
        if (groupbyStrftime.equals("%w")) {
            countList = dbTimestamps.selectGroupByDowCount(
                    context,
                    this.getReadableDatabase(),
                    tag_id,
                    timestampfrom,
                    timestampuntil,
                    memo);
        } else {
            countList = dbTimestamps.selectGroupByCount(
                    this.getReadableDatabase(),
                    tag_id,
                    timestampfrom,
                    timestampuntil,
                    memo,
                    groupbyStrftime,
                    new StringIntegerPairList(size, offset));
        }
        return countList;
    }

    /**
     * Counts timestamps per tag under tagId, with the same time range and memo filters as the
     * other statistics queries.
     */
    public List<TagForStatistics> selectCountGroupByTag(
            int tagId,
            long timestampfrom,
            long timestampuntil,
            String memo) {
        return getDbTimestamps().selectGroupByTagCount(
                this.getReadableDatabase(),
                tagId,
                timestampfrom,
                timestampuntil,
                memo);
    }

    /**
     * withHour is passed on to the timestamps helper, which decides whether counts are split by
     * hour as well as by day.
     */
    public List<Pair<String, Integer>> getSelectCountByDayDistribution(
            int tag_id,
            long timestampfrom,
            long timestampuntil,
            String memo,
            boolean withHour) {
        return getDbTimestamps().selectCountDistribution(
                this.getReadableDatabase(),
                tag_id,
                timestampfrom,
                timestampuntil,
                memo,
                withHour);
    }

    /**
     * Builds a histogram of the intervals between matching timestamps; the average and deviation
     * of the same intervals come from the next method.
     */
    public List<Pair<String, Integer>> selectHistogramOfInterval(
            int tagId,
            long timestampfrom,
            long timestampuntil,
            String memo) {
        return getDbTimestamps().selectHistogramOfInterval(
                this.getReadableDatabase(),
                tagId,
                timestampfrom,
                timestampuntil,
                memo
        );
    }

    /**
     * Returns the interval average and standard deviation as a pair of strings.
     */
    public Pair<String, String> selectHistogramOfIntervalAvgAndSd(
            int tagId,
            long timestampfrom,
            long timestampuntil,
            String memo) {
        return getDbTimestamps().selectHistogramOfIntervalAvgAndSd(
                this.getReadableDatabase(),
                tagId,
                timestampfrom,
                timestampuntil,
                memo
        );
    }

    /**
     * Checks first because ALTER TABLE ADD COLUMN fails when the column already exists. The new
     * column is text, and the default is embedded as a quoted literal after its single quotes are
     * escaped.
     */
    private void addColumnIfDontExist(SQLiteDatabase db, String columnToAdd, String tablename, String defaultValue) {
        boolean columnExist = isColumnExist(db, columnToAdd, tablename);
        if (!columnExist)
            db.execSQL("alter table " + tablename + " add column " + columnToAdd + " text default '" + DBAbstract.escapeSingleQuote(defaultValue) + "'");
    }

    private boolean isColumnExist(SQLiteDatabase db, String column, String table) {
        boolean result = false;
        // Runs the query only to read the result's column names; closing before the loop is fine,
        // because the names were already copied into the array.
        Cursor c = db.rawQuery("select * from " + table + ";", null);
        String[] columns = c.getColumnNames();
        c.close();
        // The match uses equals, so it is case-sensitive: "Memo" and "memo" count as different
        // names here.
        for (String name : columns) {
            if (name.equals(column)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isTableExists(SQLiteDatabase db, String tableName) {
        // Bound as a parameter rather than pasted into the SQL. Index rows in sqlite_master carry
        // their table's name in tbl_name too, and DISTINCT folds those into one row.
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        try (Cursor cursor = db.rawQuery(sql, new String[]{tableName})) {
            //return true if a table having name tableName exists, otherwise false.
            return cursor.getCount() > 0;
        }
    }

    /**
     * Compares the set of CREATE TABLE statements in this helper's database with those in db.
     * Statements must match text for text, and order and duplicates do not matter.
     */
    public boolean isSameSchemaAs(SQLiteDatabase db) {
        Set<String> oldSchemas = new HashSet<>();
        Set<String> newSchemas = new HashSet<>();

        String sql = "select sql from sqlite_master where type='table';";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            oldSchemas.add(cursor.getString(cursor.getColumnIndex("sql")));
        }
        cursor.close();

        cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            newSchemas.add(cursor.getString(cursor.getColumnIndex("sql")));
        }
        cursor.close();

        // Containment in both directions is set equality, so a table present on only one side, or
        // a column that differs, gives false.
        return newSchemas.containsAll(oldSchemas)
                && oldSchemas.containsAll(newSchemas);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // The three settings below apply only to writable connections; a read-only open gets none
        // of them.
        if (!db.isReadOnly()) {
            // Foreign key checks are off by default in SQLite and must be turned on for each
            // connection, which is why this is repeated on every open.
            db.execSQL("PRAGMA foreign_keys=ON;");
            // like を大文字小文字区別にする
            db.execSQL("PRAGMA case_sensitive_like = 1");
            // Moves the connection out of write-ahead logging, so reads and writes use the regular
            // journal mode.
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Each getter creates its helper on first call and returns that same object afterwards;
     * onCreate and the constructor rely on this, since the fields start null.
     */
    public DBTags getDbTags() {
        if(dbTags == null) {
            dbTags = new DBTags();
        }
        return dbTags;
    }

    public DBMemo getDbMemo() {
        if(dbMemo == null) {
            dbMemo = new DBMemo();
        }
        return dbMemo;
    }

    public DBTimestamps getDbTimestamps() {
        if(dbTimestamps == null){
            dbTimestamps = new DBTimestamps();
        }
        return dbTimestamps;
    }

    public DBFoundWordList getDbFoundWordList() {
        if(dbFoundWordList == null){
            dbFoundWordList = new DBFoundWordList();
        }
        return dbFoundWordList;
    }

    public DBWidgets getDbWidgets() {
        if(dbWidgets == null) {
            dbWidgets = new DBWidgets();
        }
        return dbWidgets;
    }

    public DBTagShortcuts getDbTagShortcuts() {
        if(dbTagShortcuts == null) {
            dbTagShortcuts = new DBTagShortcuts();
        }
        return dbTagShortcuts;
    }
}
