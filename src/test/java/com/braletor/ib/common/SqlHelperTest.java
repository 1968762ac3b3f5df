package com.braletor.ib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.braletor.ib.bean.Login;
import com.braletor.ib.db.FollowTable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlHelperTest {

	@Test
	public void savedLoginsAreReadBackAndCleared() {
		// Exactly one row is expected back, so the table must be empty before this insert.
		SqlHelper db = SqlHelper.getInstance(RuntimeEnvironment.getApplication());
		ContentValues row = new ContentValues();
		row.put(FollowTable.USERNAME, "zhangsan");
		row.put(FollowTable.PASSWORD, "e14fcd72fc01736928c70c08a0328de5");
		row.put(FollowTable.CHECKCODE, "8d3k");
		db.insertData(row);
		List<Login> logins = db.queryData();
		assertEquals(1, logins.size());
		assertEquals("zhangsan", logins.get(0).getUsername());
		assertEquals("e14fcd72fc01736928c70c08a0328de5", logins.get(0).getPassword());
		assertEquals("8d3k", logins.get(0).getCheckCode());

		db.clearData();
		// After clearData, queryData returns null rather than an empty list.
		assertNull(db.queryData());
		db.close();
	}
}
