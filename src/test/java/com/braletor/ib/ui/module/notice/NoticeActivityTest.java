package com.braletor.ib.ui.module.notice;

import static com.braletor.TestSupport.findByText;
import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.ib.common.ApiManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NoticeActivityTest extends ServerTestCase {

	@Before
	public void setUp() throws Exception {
		// the form layouts, which the login stores
		ApiManager.getLayoutData(RuntimeEnvironment.getApplication());
		// The static instance outlives a test, so it is cleared for each one to start without a
		// screen left from an earlier test.
		NoticeActivity.instance = null;
	}

	private static NoticeDetailActivity detail(Intent intent) {
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
		// The detail is ready when its content is built, or when a toast reports an unknown
		// notice.
		waitFor(() -> ShadowToast.getLatestToast() != null || content(detail).getChildCount() > 0);
		return detail;
	}

	private static ViewGroup content(NoticeDetailActivity detail) {
		return detail.findViewById(R.id.test_main_layout_id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void aConfirmedNoticeLeavesTheList() {
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView list = notices.findViewById(R.id.m_schedule_list);
		waitFor(() -> rows(list) > 0);
		// The first page shows 20 of the 22 notices.
		assertEquals(20, rows(list));
		assertEquals("通知公告(22)", text(notices.getWindow().getDecorView(), R.id.schedule_title_text));

		list.performItemClick(null, 1, 1);
		NoticeDetailActivity detail = detail(shadowOf(notices).getNextStartedActivity());
		assertNotNull(findByText(content(detail), "年终客户回访安排的具体内容，请阅读后确认。"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_gotoFileLst).getVisibility());
		findByText(content(detail), "确认").performClick();
		waitFor(detail::isFinishing);
		assertEquals("确认成功", ShadowToast.getTextOfLatestToast());

		// A confirmed notice leaves the list: the count goes from 22 to 21, and the row it held
		// now shows the next notice.
		waitFor(() -> "通知公告(21)".equals(text(notices.getWindow().getDecorView(), R.id.schedule_title_text)));
		assertEquals("反洗钱制度学习（2）", text(list.getAdapter().getView(1, null, list), R.id.m_notice_list_title));
		notices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		notices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(notices.isFinishing());
	}

	@Test
	public void theEndReachedAgainWhileAPageLoadsSkipsNoPage() throws Exception {
		for (int i = 0; i < 20; i++) {
			// Each copy is parsed from text, so every added row is its own object; 22 + 20 gives
			// the 42 rows expected at the end.
			server.table("toReadNotices").put(new JSONObject(server.find("toReadNotices", "id", "2002").toString()));
		}
		ListView list = Robolectric.buildActivity(NoticeActivity.class).setup().get().findViewById(R.id.m_schedule_list);
		waitFor(() -> rows(list) == 20);
		// The end is reached again while a page is loading; the final count of 42 shows no page
		// was skipped.
		TestSupport.pageWhileLoading(list);
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 42);
	}

	@Test
	public void onlyANoticeToConfirmHasTheButtonAndAnUnknownOneSaysSo() {
		NoticeDetailActivity detail = detail(new Intent().putExtra("id", "2002"));
		assertNotNull(findByText(content(detail), "反洗钱制度学习（2）"));
		assertNull(findByText(content(detail), "确认"));
		// Notice 2002 needs no confirmation, so neither the confirm button nor the file list
		// button shows.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_gotoFileLst).getVisibility());

		detail(new Intent().putExtra("id", "9999"));
		assertEquals("公告不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aConfirmationTheServerRefusesKeepsTheNoticeOpen() {
		NoticeDetailActivity detail = detail(new Intent().putExtra("id", "2003"));
		// The notice's row is removed after the detail has opened, so the server no longer knows
		// it when the confirmation arrives.
		server.table("toReadNotices").remove(2);
		findByText(content(detail), "确认").performClick();
		waitFor(() -> "公告不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A refused confirmation leaves the detail open.
		assertFalse(detail.isFinishing());
	}
}
