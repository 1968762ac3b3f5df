package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static com.braletor.TestSupport.footer;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.BookQueryBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BookQueryActivityTest extends ServerTestCase {
	private BookQueryActivity bookings;
	private ListView list;

	@Before
	public void open() {
		bookings = Robolectric.setupActivity(BookQueryActivity.class);
		list = (ListView) bookings.findViewById(R.id.ptfl_resultlist);
		waitFor(() -> rows(list) == 20);
	}

	@Test
	public void theBookingsPageAndAreSearchedByTheEnterKey() {
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 25);

		EditText search = (EditText) bookings.findViewById(R.id.et_searchbar);
		search.setText("刘洋");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(list) == 1);
		BookQueryBean found = (BookQueryBean) list.getItemAtPosition(1);
		assertEquals("13700000003", found.getKhsjh());
		assertEquals("预约开户", found.getYylx());
	}

	@Test
	public void aListThatCannotBeLoadedSaysSo() {
		server.stop();
		TestSupport.pullDown(list);
		waitFor(() -> "加载失败".equals(footer(list)));
	}
}
