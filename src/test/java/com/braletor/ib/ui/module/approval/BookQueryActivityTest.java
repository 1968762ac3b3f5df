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
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Tests of the bookings list: pages of 20, with 25 bookings in the test data.
 */
public class BookQueryActivityTest extends ServerTestCase {
	private BookQueryActivity bookings;
	private ListView list;

	@Before
	public void open() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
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
		// The first booking is read at position 1.
		BookQueryBean found = (BookQueryBean) list.getItemAtPosition(1);
		assertEquals("13700000003", found.getKhsjh());
		assertEquals("预约开户", found.getYylx());
	}

	@Test
	public void aListThatCannotBeLoadedSaysSo() {
		// With the server stopped, the pull-down refresh ends with the footer "加载失败".
		server.stop();
		TestSupport.pullDown(list);
		waitFor(() -> "加载失败".equals(footer(list)));
	}

	@Test
	public void theLaterPagesOfASearchKeepItsName() {
		// Adds 20 copies of row 2, a "刘洋" booking, so the search matches 21. That is one full page
		// plus one row, which the second page must still find by the name.
		for (int i = 0; i < 20; i++) {
			server.table("bookings").put(server.table("bookings").opt(2));
		}
		EditText search = (EditText) bookings.findViewById(R.id.et_searchbar);
		search.setText("刘洋");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> "刘洋".equals(((BookQueryBean) list.getItemAtPosition(1)).getKhxm()));
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> "已加载全部".equals(footer(list)));
		assertEquals(21, rows(list));
	}

	@Test
	public void aPageIsAskedOnceWhileItLoadsAndAgainWhenItOrARefreshFailed() {
		// 25 + 20 = 45 rows to page through.
		for (int i = 0; i < 20; i++) {
			server.table("bookings").put(server.table("bookings").opt(i));
		}
		TestSupport.pageToTheEnd(server, list, 45);
		TestSupport.refreshAfterAFailure(server, list);
	}

	@Test
	public void aPullOrASearchWhileAPageLoadsStartsFromTheFirstPage() {
		// The search below runs after the pull, on the same list.
		TestSupport.pullWhileLoading(list);

		TestSupport.searchWhileLoading(list, (EditText) bookings.findViewById(R.id.et_searchbar), "刘洋");
		assertEquals("13700000003", ((BookQueryBean) list.getItemAtPosition(1)).getKhsjh());
		assertEquals(1, rows(list));
	}
}
