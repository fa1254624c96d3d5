/*
 * Creates the VerifyInfo table when the database is first opened, since onCreate runs only when
 * the database file does not yet exist.
 */
package com.valrevia.ec.citizencard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens YktDataBase.db for DBPerfomer and creates its VerifyInfo table (id, account, tag).
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * IF NOT EXISTS means the statement does no harm if the table is already there, and
     * AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
     */
    private static final String CREATE_VERIFY_INFO = "CREATE TABLE IF NOT EXISTS VerifyInfo ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, tag INTEGER)";

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_VERIFY_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
