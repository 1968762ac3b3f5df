package com.braletor.ib.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.braletor.ib.bean.Login;
import com.braletor.ib.db.FollowTable;

import java.io.File;
import java.util.ArrayList;

/**
 * Singleton wrapper around database "s_db", which holds one table, followers.
 */
public class SqlHelper {
	private final static String TAG = "SqlHelper";
	private final static boolean WRITEABLE = true;
	private final static boolean UNWRITEABLE = false;
	private static final String DATABASE_NAME = "s_db";// 数据库名
	private final static int DATABASE_VERSION = 1;// 数据库版本

	private Context mContext = null;
	private static SqlHelper instance = null;
	private static DatabaseHelper mDatabaseHelper = null;

	/**
	 * mDatabaseHelper is static and set only here. The static getDB method therefore needs
	 * getInstance to have run first.
	 */
	private SqlHelper(Context context) {
		mContext = context;
		mDatabaseHelper = new DatabaseHelper(context);
	}

	/**
	 * The context from the first call is kept for every later caller.
	 */
	public synchronized static SqlHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SqlHelper(context);
		}
		return instance;
	}

	/**
	 * true gives the writable database and false gives the readable one.
	 */
	public static SQLiteDatabase getDB(boolean state) {
		return state ? mDatabaseHelper.getWritableDatabase()
				: mDatabaseHelper.getReadableDatabase();
	}

	/**
	 * After close, the next getInstance call creates a new helper.
	 */
	public void close() {

		if (instance != null) {
			mDatabaseHelper.close();
			instance = null;
		}
	}

	public void clearData() {
		getDB(WRITEABLE).execSQL("DELETE FROM followers");
	}

	// 删除数据库文件s_db
	@SuppressWarnings("unused")
	private boolean deleteDatabase() {
		File dbFile = mContext.getDatabasePath(DATABASE_NAME);
		return dbFile.delete();
	}

	@SuppressWarnings("unused")
	public void updateData() {
	}

	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long insertData(ContentValues contentValues) {
		return getDB(WRITEABLE).insert("followers", null,
				contentValues);
	}

	public ArrayList<Login> queryData() {
		Cursor mCursor = getDB(UNWRITEABLE).rawQuery(
				"select * from followers", null);
		ArrayList<Login> result = FollowTable.parserCursor(mCursor);
		// The cursor is closed right after parsing, so the returned list must not depend on it.
		mCursor.close();
		return result;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {


		/**
		 * Every shorter constructor ends here with name s_db, version 1 and a null factory.
		 */
		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context) {
			this(context, DATABASE_NAME);
		}

		public DatabaseHelper(Context context, int version) {
			this(context, DATABASE_NAME, version);
		}

		public DatabaseHelper(Context context, String name) {
			this(context, name, DATABASE_VERSION);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "Create Database.");
			// The columns have no declared types, so SQLite stores whatever values are given.
			db.execSQL("create table if not exists followers (username, password, checkcode)");
		}

		@Override
		public synchronized void close() {
			Log.d(TAG, "Close Database.");
			super.close();
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			Log.d(TAG, "Open Database.");
			super.onOpen(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "Upgrade Database.");
			dropAllTables(db);
		}

		private void dropAllTables(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS followers");
		}
	}
}
