/*
 * Reads and writes the city table through the DbHelper held by the AppGlobal given to the
 * constructor. Each call fetches the helper from that object, so the AppGlobal constructor must be
 * used before any database call. Inserts run in a transaction that is committed only when the
 * insert does not throw.
 */
package com.dortalin.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dortalin.android.activity.AppGlobal;

/**
 * 城市数据表数据库操作相关
 * 
 */
public class Configure {
	private static final String TAG = "Configure";

	private AppGlobal mApp;

	public Configure() {

	}

	public Configure(AppGlobal app) {
		super();
		mApp = app;
	}

	protected DbHelper getDbHelper() {
		return mApp.getDbHelper();
	}

	public void close() {
		getDbHelper().close();
	}

	/**
	 * Synchronized so inserts made through this object cannot interleave their transactions. If
	 * the insert throws, the error is only logged and the transaction ends without being marked
	 * successful, so the row is rolled back.
	 */
	public synchronized void insertCityData(ContentValues insertCv) {

		SQLiteDatabase defaultDb = getDbHelper().getWritableDatabase();
		defaultDb.beginTransaction();
		try {
			defaultDb.insert(DbHelper.City_TabName, null, insertCv);
			defaultDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG,"insertCityData插入出現异常");
		} finally {
			defaultDb.endTransaction();
		}
	}

	/**
	 * When the query yields no rows, the cursor is closed and null is returned instead of an empty
	 * cursor, so callers must test for null.
	 */
	public Cursor getCityData() {
		SQLiteDatabase defaultDb = getDbHelper().getReadableDatabase();
		String sSql = "Select name, pinyin From kpc_city";
		String[] args = new String[] {};
		Cursor cursor = defaultDb.rawQuery(sSql, args);
		if (cursor == null || cursor.getCount() < 1) {
			cursor.close();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * count(*) always yields exactly one row, so moveToFirst followed by getInt(0) reads the row
	 * count.
	 */
	public boolean isCityDataEmpty() {
		SQLiteDatabase defaultDb = getDbHelper().getReadableDatabase();
		String sSql = "Select count(*) From kpc_city";
		String[] args = new String[]{};
		Cursor cursor = defaultDb.rawQuery(sSql, args);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		if (count == 0)
			return true;
		else
			return false;
	}
}
