/*
 * Base for the table helpers. Each subclass builds its table in createTableAndInsertInitialValues
 * through createTable, which joins column definitions with commas into a create-if-not-exists
 * statement, and can add the cascading foreign-key clause.
 */
package com.valvirel.watasiha.timestamp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

abstract class DBAbstract {

    abstract void createTableAndInsertInitialValues(SQLiteDatabase db);

    protected void createTable(SQLiteDatabase db, String tableName, String[] attributes){
        db.execSQL("create table if not exists "+tableName+"("+ TextUtils.join(",",attributes) +")");
    }

    protected String getForeignKeyConstraint(String column, String ForeignTableName, String ForeignColumn){
        return String.format("foreign key(%s) references %s(%s) on delete cascade",column, ForeignTableName, ForeignColumn);
    }

    static String escapeSingleQuote(String str) {
        return str.replace("'", "''");
    }

    /**
     * Joins the parent path and the name with a slash, so parent "a/b" and name "c" give "a/b/c".
     * Both columns must be present in the cursor.
     */
    static String getTagFullName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Columns.PARENT_FULL_NAME)) + "/" + cursor.getString(cursor.getColumnIndex(Columns.NAME));
    }
}
