/*
 * Keeps a list of unique words, each stamped with its last use time. Words are returned newest
 * first and purged after 30 days without use.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

class DBFoundWordList extends DBAbstract {

    static final String TABLE_NAME = "foundWords";
    private final String[] ATTRIBUTES = {
            Columns.WORD + Columns.TEXT + Columns.UNIQUE + Columns.NOT_NULL,
            Columns.UPDATE_TIME + Columns.INTEGER
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
    }

    /**
     * Null or empty words are ignored. Quotes are doubled only for the hand-built where clause, so
     * it's becomes it''s. The inserted value uses the raw word because ContentValues binds it. An
     * existing word only has its update time refreshed.
     */
    void insert(myDatabase helper, String word) {
        if(word == null || word.isEmpty()){
            return;
        }
        String escapedWord = word.replaceAll("'","''");

        String where = Columns.WORD + "='"+escapedWord+"'";
        boolean isExist = helper.getCount(TABLE_NAME,where) > 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Columns.UPDATE_TIME, System.currentTimeMillis());

        if(isExist){
            db.update(TABLE_NAME,values, where, null);
        }
        else {
            values.put(Columns.WORD, word);
            db.insert(TABLE_NAME,null,values);
        }
    }

    List<String> selectAll(SQLiteDatabase db) {
        List<String> list = new LinkedList<>();
        String sql = " select * from " + TABLE_NAME + " order by " + Columns.UPDATE_TIME + " desc";

        Cursor cursor = db.rawQuery(sql,null);
        while(cursor.moveToNext()){
            list.add(cursor.getString(cursor.getColumnIndex(Columns.WORD)));
        }
        cursor.close();

        return list;
    }

    // remove words not used for 30 days
    void deleteExpired(SQLiteDatabase db){
        // The cutoff is now minus 1000*60*60*24*30 = 2,592,000,000 ms. The long literals keep this
        // product, which is above the int limit of 2,147,483,647, from overflowing.
        db.delete(DBFoundWordList.TABLE_NAME,Columns.UPDATE_TIME+"<"+(System.currentTimeMillis() - 1000L * 60L * 60L * 24L * 30L),null);
    }
}
