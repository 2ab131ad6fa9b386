/*
 * Keeps fetched documents in one SQLite table. Each row is keyed by the query string's hashCode
 * and has a store time in milliseconds. Every public method is synchronized and opens the
 * database, then closes it again, so no connection stays open between calls. Different queries
 * that share a hashCode share one row and overwrite each other.
 */
package com.cylevik.moblib.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylevik.always.utils.Logger;

public class DocCache {

	private static final String DATABASE_NAME = "com.cylevik.docs";
	private static final String KEY_URL = "id";
	private static final String KEY_DOC = "doc";
	private static final String KEY_TIME = "time";

	private static final String TABLE_DOCS = "docs";

	private static final int DATABASE_VERSION = 2;
	/**
	 * Equals 86,400,000 ms.
	 */
	public static final long DEFAULT_MAX_CACHE_AGE = (60 * 60 * 24 * 1000);
	// one day

	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mDB;

	public DocCache(Context context) {
		mDBHelper = new DatabaseHelper(context);
	}

	public synchronized long insertDoc(String query, String doc) {
		long retVal = -1;
		try {
			open();
			try {
				int hash = query.hashCode();
				// This checks whether a row exists, which decides between insert and update. The
				// return value is then a row id or an updated-row count.
				Cursor c = mDB.query(TABLE_DOCS, null, KEY_URL + '=' + hash, null, null, null, null);
				boolean add = c.getCount() == 0;
				c.close();

				ContentValues cv = new ContentValues();
				cv.put(KEY_DOC, doc);
				cv.put(KEY_TIME, System.currentTimeMillis());
				if (add) {
					try {
						cv.put(KEY_URL, hash);
						retVal = mDB.insert(TABLE_DOCS, null, cv);
					} catch (Exception e) {
						Logger.l(e);
					}
				} else {
					try {
						retVal = mDB.update(TABLE_DOCS, cv, KEY_URL + '=' + hash, null);
					} catch (Exception e) {
						Logger.l(e);
					}
				}
			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public synchronized String getDoc(String query) {
		return getDoc(query, DEFAULT_MAX_CACHE_AGE);
	}

	/**
	 * Returns "" on a miss, on a stale entry or on any error. For example, with maxAge one day, a
	 * row stored at time T and read at T+90,000,000 ms gives "", since 90,000,000 is not below
	 * 86,400,000.
	 */
	public synchronized String getDoc(String query, long maxAge) {
		String retVal = "";
		try {
			open();
			try {
				int hash = query.hashCode();
				Cursor cur = mDB.query(TABLE_DOCS, null, KEY_URL + '=' + hash, null, null, null, null);
				if (cur.moveToFirst()) {
					// Columns are read by index, so 1 (doc) and 2 (time) depend on the column
					// order in the create statement: id, doc, time.
					long time = cur.getLong(2);
					if (System.currentTimeMillis() - time < maxAge) {
						retVal = cur.getString(1);
					}
				}
				cur.close();
			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}
		return retVal;
	}

	public synchronized void clearCache() {

		try {
			open();
			try {
				long deletedRows = mDB.delete(TABLE_DOCS, null, null);
				Logger.l("delete result " + deletedRows);

			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}
	}

	private DocCache open() throws SQLException {
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	private void close() {
		mDBHelper.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * The hash is the integer primary key, so only one row can exist per hash.
		 */
		private static final String TABLE_DOCS_CREATE_PARAMS = KEY_URL + " integer primary key, " + KEY_DOC + " text not null," + KEY_TIME
				+ " integer);";

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL("create table " + TABLE_DOCS + " (" + TABLE_DOCS_CREATE_PARAMS);
			} catch (Exception e) {
				Logger.l(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.l("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// Any version change drops the whole cache rather than migrating it.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCS);
			onCreate(db);
		}
	}
}
