/*
 * Creates and versions the SQLite file inrestoc.db, which holds the restaurant table whose names
 * come from FenviZaContract.
 */
package com.fenviza.inrestoc.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FenviZaDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "inrestoc.db";
    private static final int CUR_DATABASE_VERSION = 1;
    /**
     * _id is an INTEGER PRIMARY KEY, so it is the row id that SQLiteDatabase.insert returns;
     * rest_name must be set on every insert.
     */
    final String createTableSql = "CREATE TABLE "+FenviZaContract.Restaurant.TABLE_NAME+" ("+FenviZaContract.Restaurant._ID+
            " INTEGER PRIMARY KEY,"+FenviZaContract.Restaurant.COLUMN_REST_NAME +" TEXT"+" NOT NULL );";

    public FenviZaDatabase(Context context) {
        super(context,DATABASE_NAME,null,CUR_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    /**
     * Any version change drops the table and rebuilds it empty, so stored rows are lost; raise
     * CUR_DATABASE_VERSION only with that in mind.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+FenviZaContract.Restaurant.TABLE_NAME);
        onCreate(db);
    }
}
