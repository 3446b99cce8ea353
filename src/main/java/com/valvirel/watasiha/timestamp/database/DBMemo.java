/*
 * Stores at most one memo text per timestamp id, declared with an on-delete-cascade key to the
 * timestamps table. The public update is the entry point that chooses between insert, update and
 * delete.
 */
package com.valvirel.watasiha.timestamp.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

class DBMemo extends DBAbstract{

    static final String TABLE_NAME = "memos";
    private final String[] ATTRIBUTES = {
            Columns.TIMESTAMP_ID + Columns.INTEGER + Columns.UNIQUE,
            Columns.MEMO + Columns.TEXT + Columns.NOT_NULL,
            getForeignKeyConstraint(Columns.TIMESTAMP_ID,"timestamps",Columns.TIMESTAMP_ID)
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db){
        createTable(db,TABLE_NAME,ATTRIBUTES);
    }

    void insert(SQLiteDatabase db, int timestampId, String memo){
        ContentValues values = new ContentValues();
        values.put(Columns.TIMESTAMP_ID,timestampId);
        values.put(Columns.MEMO,memo);
        // insertOrThrow raises SQLException on a constraint failure, such as a second memo for the
        // same timestamp id under the unique column.
        db.insertOrThrow(TABLE_NAME,null,values);
    }

    private void update(SQLiteDatabase db, int timestampId, String memo){
        ContentValues values = new ContentValues();
        values.put(Columns.TIMESTAMP_ID,timestampId);
        values.put(Columns.MEMO,memo);
        db.update(TABLE_NAME,values,Columns.TIMESTAMP_ID+"="+timestampId,null);
    }

    /**
     * A null or empty memo deletes any existing row. Otherwise the row is updated if the count
     * finds one and inserted if not, which keeps one row per id.
     */
    public void update(SQLiteDatabase db, myDatabase helper, int timestampId, String memo){
        boolean isMemoExist = helper.getCount(TABLE_NAME, Columns.TIMESTAMP_ID+"="+timestampId) != 0;

        if(memo != null && !memo.isEmpty()){
            if(isMemoExist){
                update(db, timestampId, memo);
            }
            else {
                insert(db, timestampId, memo);
            }
        }
        else{
            delete(db, timestampId);
        }
    }

    void delete(SQLiteDatabase db, int timestampId) {
        db.delete(TABLE_NAME,Columns.TIMESTAMP_ID+"="+timestampId,null);
    }
}
