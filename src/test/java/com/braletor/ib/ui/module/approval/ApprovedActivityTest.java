package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.footer;
import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests of the done-items list. It loads pages of 20, and the server holds 23.
 */
public class ApprovedActivityTest extends ServerTestCase {
	private ApprovedActivity approved;
	private ListView list;

	@Before
	public void setUp() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		approved = Robolectric.buildActivity(ApprovedActivity.class).setup().get();
		list = approved.findViewById(R.id.m_schedule_list);
		waitFor(() -> rows(list) > 0);
	}

	private String text(int id) {
		return ((TextView) approved.findViewById(id)).getText().toString();
	}

	@Test
	public void theDoneItemsPageAndOpenTheirInstance() {
		// The first page holds 20 rows, while the title shows the server's total of 23.
		assertEquals(20, rows(list));
		assertEquals("已审列表(23)", text(R.id.schedule_title_text));
		// Scrolling to the last item asks for the next page, which brings the 3 remaining rows and
		// the footer "已加载全部".
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 23);
		assertEquals("已加载全部", TestSupport.footer(list));

		// In the test data, position 2 is the row of INS002.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(approved).getNextStartedActivity();
		assertEquals(ApprovalDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("INS002", detail.getStringExtra("id"));
	}

	@Test
	public void aSearchStartsAgainFromItsFirstPage() {
		// The search is made with all 23 rows loaded, so it must restart from the first page: 6
		// rows and "(6)" in the title.
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 23);
		EditText search = approved.findViewById(R.id.m_search_EditText);
		search.setText("报销");
		// Only the key-down is sent, because the screen searches as the key goes down.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(list) == 6);
		assertEquals("已审列表(6)", text(R.id.schedule_title_text));
	}

	@Test
	public void aPageIsAskedOnceWhileItLoadsAndAgainWhenItOrARefreshFailed() {
		// Appends copies of the first 20 rows, so 23 + 20 = 43 rows: pages of 20, 20 and 3.
		for (int i = 0; i < 20; i++) {
			server.table("approved").put(server.table("approved").opt(i));
		}
		TestSupport.pageToTheEnd(server, list, 43);
		TestSupport.refreshAfterAFailure(server, list);
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPullOrASearchWhileAPageLoadsStartsFromTheFirstPage() {
		TestSupport.pullWhileLoading(list);

		TestSupport.searchWhileLoading(list, (EditText) approved.findViewById(R.id.m_search_EditText), "报销");
		assertEquals("已审列表(6)", text(R.id.schedule_title_text));
	}

	@Test
	public void theBackKeyLeavesTheScreenOpenedAlone() {
		// Both the down and the up of the back key are sent before finishing is checked.
		approved.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		approved.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(approved.isFinishing());
	}
}
