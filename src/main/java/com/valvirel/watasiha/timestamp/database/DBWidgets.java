/*
 * Keeps the link between each home-screen widget and the tag it records for, as rows of widget_id
 * and tag_id in the widgets table, with tag_id referencing the tags table. Most lookups start from
 * selectTagId, which turns a widget id into its tag id for recording a click, building the
 * widget's display values or finding other widgets on the same tag. registerWidget deletes any old
 * row before inserting, so a widget keeps at most one row; updateLink chooses between updating
 * that row and registering a new one. After a backup is loaded, onLoadBackup prunes rows for
 * widgets no longer on the home screen and then rows whose tag no longer exists.
 */
package com.valvirel.watasiha.timestamp.database;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.widget.NewAppWidget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DBWidgets extends DBAbstract {
    static final String TABLE_NAME = "widgets";
    private final String[] ATTRIBUTES = { "widget_id integer unique not null ",
                                         "tag_id integer",
                                         getForeignKeyConstraint("tag_id", "tags", "tag_id") };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
    }

    public void onAppWidgetClick(SQLiteDatabase writer, myDatabase myDatabase, int widgetId, long timestamp, String memo) {
        // The new timestamp id is one above the current largest, e.g. a largest timestamp_id of 41
        // gives 42.
        int id = myDatabase.getMaxValue("timestamps", "timestamp_id") + 1;
        // A widget with no row here gets Integer.MIN_VALUE as its tag id from selectTagId.
        int tagId = selectTagId(myDatabase.getReadableDatabase(), widgetId);

        new DBTimestamps().insert(writer, myDatabase.getDbTags(),myDatabase.getDbMemo(), id, timestamp, tagId, memo);
    }

    ArrayList<Integer> getWidgetIds(SQLiteDatabase db) {
        ArrayList<Integer> widgetIds = new ArrayList<>();
        Cursor c = db.rawQuery("select widget_id from " + TABLE_NAME,
                null);
        while (c.moveToNext()) {
            // Column 0 is widget_id, the only column the query selects.
            widgetIds.add(c.getInt(0));
        }

        c.close();

        return widgetIds;
    }

    ArrayList<Integer> getWidgetIds(SQLiteDatabase db, int tagId) {
        ArrayList<Integer> widgetIds = new ArrayList<>();
        Cursor c = db.rawQuery("select widget_id from " + TABLE_NAME + " where tag_id=" + tagId, null);
        while (c.moveToNext()) {
            widgetIds.add(c.getInt(c.getColumnIndex("widget_id")));
        }

        c.close();

        return widgetIds;
    }

    ArrayList<Integer> getSameTagAttachedWidgetIds(SQLiteDatabase db, int widgetId) {
        int tagId = selectTagId(db, widgetId);

        return getWidgetIds(db, tagId);
    }

    /**
     * Builds what a widget shows: "exist" is false when no tag has the linked id, and otherwise
     * the tag's name, colours and latest recorded time are added.
     */
    ContentValues getValues(SQLiteDatabase db, int widgetId) {
        int tagId = selectTagId(db, widgetId);

        DBTags dbTags = new DBTags();
        Tag tag = dbTags.select(db, tagId);
        ContentValues values = new ContentValues();
        if (tag == null) {
            values.put("exist", false);
        } else {
            String fullName =
                    dbTags.selectFullName(db, tagId).replaceAll("^/root/", "");
            values.put("exist", true);
            values.put("full_name", fullName);
            values.put("text_color", tag.getTextColor());
            values.put("bgcolor", tag.getBgColor());
            values.put("latest_recorded_time", tag.getLatestRecordingTime());
        }

        return values;
    }

    /**
     * Returns Integer.MIN_VALUE when the widget has no row; widget_id is unique, so the loop reads
     * at most one row.
     */
    int selectTagId(SQLiteDatabase db, int widgetId) {
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where widget_id=" + widgetId, null);
        int tagId = Integer.MIN_VALUE;
        while (c.moveToNext()) {
            tagId = c.getInt(c.getColumnIndex("tag_id"));
        }
        c.close();
        return tagId;
    }

    private List<Integer> selectAllTagIds(SQLiteDatabase db) {
        List<Integer> tagIds = new LinkedList<>();

        // "distinct" lists each linked tag once, however many widgets share it.
        Cursor c = db.rawQuery("  select distinct tag_id from " + TABLE_NAME, null);
        while (c.moveToNext()) {
            tagIds.add(c.getInt(c.getColumnIndex("tag_id")));
        }
        c.close();

        return tagIds;
    }

    void registerWidget(SQLiteDatabase db, int widgetId, int tagId) {
        // Deleting first keeps the insert from breaking the unique constraint on widget_id when
        // the widget was already registered.
        delete(db, widgetId);

        ContentValues values = new ContentValues();
        values.put("tag_id", tagId);
        values.put("widget_id", widgetId);
        // insertOrThrow throws instead of returning -1 when the row cannot be inserted.
        db.insertOrThrow(TABLE_NAME, null, values);
    }

    void updateLink(SQLiteDatabase db, myDatabase myDatabase, int widgetId, int tagId) {
        String where = "widget_id=" + widgetId;
        // An existing row only has its tag_id changed; without one the link is created through
        // registerWidget.
        if (myDatabase.getCount(TABLE_NAME, where) > 0) {
            ContentValues values = new ContentValues();
            values.put("tag_id", tagId);
            db.update(TABLE_NAME, values, where, null);
        } else {
            registerWidget(db, widgetId, tagId);
        }
    }

    void delete(SQLiteDatabase db, int widgetId) {
        db.delete(TABLE_NAME, "widget_id=" + widgetId, null);
    }

    private void updateWidgetAppearance(SQLiteDatabase db, Context context, int tagId) {
        for (Integer widgetId: getWidgetIds(db, tagId)) {
            NewAppWidget.updateAppearance(context, widgetId);
        }
    }

    void onLoadBackup(SQLiteDatabase db, Context context) {
        // Runs before the tag check, so rows for widgets already gone from the home screen are
        // removed whatever tag they point to.
        deleteWidgetIdsWhichDoesNotExistOnHomeScreen(db, context);
        deleteWidgetIdsWhichRelatedWithNotExistingTagId(db);
    }

    private void deleteWidgetIdsWhichDoesNotExistOnHomeScreen(SQLiteDatabase db, Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Asks the system for the ids of every widget of this provider currently placed on the
        // home screen.
        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget.class.getName()));

        ArrayList<Integer> dbWidgetIds = getWidgetIds(db);

        for (int widgetId: widgetIds) {
            // Integer.valueOf makes this remove the matching value rather than the element at that
            // index; e.g. stored ids [3, 5, 9] with [5] on screen leave [3, 9] to delete.
            dbWidgetIds.remove(Integer.valueOf(widgetId));
        }

        for (Integer dbWidgetId: dbWidgetIds) {
            delete(db, dbWidgetId);
        }
    }

    private void deleteWidgetIdsWhichRelatedWithNotExistingTagId(SQLiteDatabase db) {
        List<Integer> tagIds = new DBTags().selectAllIds(db);
        List<Integer> widgetTagIds = selectAllTagIds(db);
        // Leaves the linked tag ids that no longer exist, e.g. tags [1, 2] and linked [1, 4] leave
        // [4], giving "tag_id in (4)".
        widgetTagIds.removeAll(tagIds);
        String sql = "tag_id in (" + TextUtils.join(",", widgetTagIds) + ")";
        db.delete(TABLE_NAME, sql, null);
    }

    int getCount(myDatabase myDatabase) {
        // "1=1" matches every row, so this counts all registered widgets.
        return myDatabase.getCount(TABLE_NAME, "1=1");
    }
}
