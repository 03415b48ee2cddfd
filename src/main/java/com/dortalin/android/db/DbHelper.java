/*
 * Opens the app's SQLite database, which holds a single city table, and tunes every connection as
 * it opens. An upgrade from an older version drops and recreates the table, so stored city rows
 * are lost and must be inserted again.
 */
package com.dortalin.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "kuaipc.db";
	public static final int DB_VERSION = 2;
	public static final String City_TabName = "kpc_city";
	/**
	 * Column list spliced into the CREATE TABLE statement built in onCreate.
	 */
	protected static final String City_Columns =  "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR,pinyin VARCHAR ,Reserved VARCHAR";

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		this(context, DB_NAME, factory, DB_VERSION);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Runs on every open: a larger page cache, no waiting on disk syncs after writes, and
		// temporary tables kept in memory.
		db.execSQL("PRAGMA cache_size=10000;");
		db.execSQL("PRAGMA synchronous=OFF;");
		db.execSQL("PRAGMA temp_store=MEMORY;");
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + City_TabName + " ("
				+ City_Columns + ")");
	}
	
	public void onClearDb(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS " + City_TabName);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onClearDb(db);
		onCreate(db);
	}
}
