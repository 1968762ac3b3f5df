/*
 * Defines the "followers" SQLite table and turns query results into Login objects. CREATE_TABLE
 * declares three untyped columns, and parserCursor reads them by the names in TABLE_COLUMNS.
 */
package com.braletor.ib.db;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.braletor.ib.bean.Login;

import java.util.ArrayList;

public class FollowTable implements BaseColumns{
	public static final String TAG = "FollowTable";
	
	public static final String TABLE_NAME = "followers";

	public static final String USERNAME  = "username";
	public static final String PASSWORD  = "password";
	public static final String CHECKCODE = "checkcode";

	public static final String CREATE_TABLE = "create table if not exists "+ TABLE_NAME + " (" + 
			USERNAME + ", " + 
			PASSWORD + ", " + 
			CHECKCODE + 
			")";

	public static final String TABLE_COLUMNS[] = {USERNAME, PASSWORD, CHECKCODE};
	private static ArrayList<Login> loginArrayList;
	
	/**
	 * Returns null rather than an empty list for a null or empty cursor, so callers must check. It
	 * advances with moveToNext, so a fresh cursor yields every row. The cursor is left open.
	 */
	public static ArrayList<Login> parserCursor(Cursor c) {
		String username;
		String password;
		String checkcode;

		if (c == null || c.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		} else {
			loginArrayList = new ArrayList<Login>();

			// getColumnIndex gives -1 for a column missing from the query. getString then throws,
			// and the catch skips that row.
			int indexUsername = c.getColumnIndex(TABLE_COLUMNS[0]);
			int indexPassword = c.getColumnIndex(TABLE_COLUMNS[1]);
			int indexCheckcode = c.getColumnIndex(TABLE_COLUMNS[2]);

			while (c.moveToNext()) {
				try {
					username = c.getString(indexUsername);
					password = c.getString(indexPassword);
					checkcode = c.getString(indexCheckcode);
					Login login = new Login();
					login.setUsername(username);
					login.setPassword(password);
					login.setCheckCode(checkcode);
					loginArrayList.add(login);
				} catch (Exception e) {
					// A failing row is logged and dropped, and the remaining rows are still read.
					Log.e("error",e.toString());
				}

			}

			return loginArrayList;
		}
	}
}
