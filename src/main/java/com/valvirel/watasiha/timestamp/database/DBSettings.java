/*
 * Names a settings table, but table creation and initial values do nothing and getAttributes
 * returns an empty array.
 */
package com.valvirel.watasiha.timestamp.database;

import android.database.sqlite.SQLiteDatabase;

class DBSettings extends DBAbstract{

    public static final String TABLE_NAME = "settings";

    public String[] getAttributes(){
        return new String[0];
    }

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
    }

    void insertInitialValue() {

    }
}
