/*
 * Manages an ordered list of tag shortcuts, at most one per tag, joined with the tags table when
 * read. Positions are kept contiguous from zero: register appends at the current row count, a
 * delete trigger closes the gap, and updatePosition shifts the rows between the old and new slots
 * before placing the moved one.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvirel.watasiha.timestamp.TagShortcut;

import java.util.LinkedList;
import java.util.List;

public class DBTagShortcuts extends DBAbstract {

    static final String TABLE_NAME = "tag_shortcuts";
    private final String[] ATTRIBUTES = {
            Columns.SHORTCUT_ID + Columns.INTEGER + Columns.PRIMARY_KEY,
            Columns.TAG_ID + Columns.INTEGER + Columns.UNIQUE,
            Columns.POSITION + Columns.INTEGER,
            getForeignKeyConstraint(Columns.TAG_ID,"tags", Columns.TAG_ID)
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db){
        createTable(db, TABLE_NAME, ATTRIBUTES);

        // set trigger
        String trigger = "";
        // The trigger lowers every position above the deleted row by one, so deleting position 1
        // from 0,1,2,3 leaves 0,1,2.
        trigger += "create trigger deleteShortcut ";
        trigger += "after delete on " + TABLE_NAME + " ";
        trigger += "begin ";
        trigger += " update " + TABLE_NAME + " set ";
        trigger += Columns.POSITION + "=position -1 where position> old.position;";
        trigger += "end;";
        db.execSQL(trigger);
    }

    void register(SQLiteDatabase db, myDatabase helper, int tagId) {

        ContentValues values = new ContentValues();
        values.put(Columns.TAG_ID,tagId);
        // The new id is one above the current maximum, and the position equals the row count, so
        // with rows at 0..2 the new shortcut lands at 3.
        values.put(Columns.SHORTCUT_ID,helper.getMaxValue(DBTagShortcuts.TABLE_NAME, Columns.SHORTCUT_ID) + 1);
        values.put(Columns.POSITION,helper.getCount(DBTagShortcuts.TABLE_NAME,"1=1"));
        db.insertOrThrow(DBTagShortcuts.TABLE_NAME,null,values);
    }

    void delete(SQLiteDatabase db, TagShortcut shortcut) {
        db.delete(DBTagShortcuts.TABLE_NAME, Columns.SHORTCUT_ID+"="+shortcut.getId(),null);
    }

    List<TagShortcut> selectAll(SQLiteDatabase db) {
        String sql = "";
        // The alias pins the position to tag_shortcuts, so sorting and reading use it even if the
        // joined tags row has a column of the same name. Shortcuts whose tag row is absent drop
        // out of the inner join.
        sql += " select *," + TABLE_NAME + "." + Columns.POSITION + " as pos ";
        sql += " from " + TABLE_NAME + " inner join tags using(" + Columns.TAG_ID + ") ";
        sql += " order by pos asc;";

        Cursor cursor = db.rawQuery(sql, null);

        List<TagShortcut> tagShortcuts = new LinkedList<>();
        while(cursor.moveToNext()){
            tagShortcuts.add(getTagShortCut(cursor));
        }
        cursor.close();
        return tagShortcuts;
    }

    private TagShortcut getTagShortCut(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(Columns.SHORTCUT_ID));
        int tagId = cursor.getInt(cursor.getColumnIndex(Columns.TAG_ID));
        String name = cursor.getString(cursor.getColumnIndex(Columns.NAME));
        int position = cursor.getInt(cursor.getColumnIndex("pos"));
        int textColor = cursor.getInt(cursor.getColumnIndex(Columns.TEXT_COLOR));
        int bgColor = cursor.getInt(cursor.getColumnIndex(Columns.BGCOLOR));
        return new TagShortcut(id, tagId, name, position, textColor, bgColor);
    }

    /*
    * From 1 To 2
    * 1 2 3 4 5
         ->

    * 1 2 3 4 5
    *        ->
    * */
    void updatePosition(myDatabase helper, int tagShortcutId, int oldPosition, int newPosition) {

        if(oldPosition == newPosition){
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        // The offset is one above the highest position, so lifted rows sit above every untouched
        // row. This lets the second update's range select only lifted rows, and it leaves out the
        // moved row, which sits at oldPosition+offset.
        long offset = helper.getMaxValue(DBTagShortcuts.TABLE_NAME, Columns.POSITION) + 1;

        // offsetを大きめの値を指定することにより、すべてのレコードがポジションが上がると仮定してpositionを設定する
        db.execSQL("update " + DBTagShortcuts.TABLE_NAME + " set " + Columns.POSITION + "=" + Columns.POSITION + "+"+offset
                        + " where " + Columns.POSITION + " between " + Math.min(oldPosition,newPosition) + " and " + Math.max(oldPosition,newPosition) + ";");

        // Example with positions 0..4, old 1 and new 3: offset 5 lifts 1,2,3 to 6,7,8; rows 7 and
        // 8 then drop by 6 to 1 and 2; finally the moved row, still at 6, is set to 3. Moving 3 to
        // 1 instead subtracts 4 from 6 and 7, giving 2 and 3.
        if(oldPosition < newPosition){
            db.execSQL("update " + DBTagShortcuts.TABLE_NAME + " set " + Columns.POSITION + "=" + Columns.POSITION + "-" + (1+offset)
                        + " where " + Columns.POSITION + ">" + (oldPosition + offset) + " and " + Columns.POSITION + "<=" + (newPosition + offset) +";");
        }
        else{
            db.execSQL("update " + DBTagShortcuts.TABLE_NAME + " set " + Columns.POSITION + "=" + Columns.POSITION + "-" + (-1+offset)
                    + " where " + Columns.POSITION + "<" + (oldPosition + offset) + " and " + Columns.POSITION + ">=" + (newPosition + offset) +";");
        }

        ContentValues values = new ContentValues();
        values.put(Columns.POSITION,newPosition);
        db.update(DBTagShortcuts.TABLE_NAME,values, Columns.SHORTCUT_ID + "=" + tagShortcutId,null);
    }
}
