/*
 * Opens the private SQLite file notes.db through SQLiteOpenHelper, which runs onCreate on the
 * first open and onUpgrade when DATABASE_VERSION is above the stored version.
 */
package com.cylevik.always.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notes database: table notes holds one row per reminder note, read by DatabaseService.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "notes.db";
	/**
	 * Raising this makes every existing install run onUpgrade on its next open.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, Day INTEGER, Month INTEGER, "
				+ "Year INTEGER, Text TEXT, Count INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.l("Upgrading notes database from version " + oldVersion + " to " + newVersion);
		// An upgrade drops the table, so every stored note is lost before the empty table is made
		// again.
		db.execSQL("DROP TABLE IF EXISTS notes");
		onCreate(db);
	}
}
