package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.footer;
import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.DaiYueMes;
import com.braletor.bean.NotificationBean;
import com.braletor.bean.YiBanMes;
import com.braletor.ib.common.HandPasswordUtil;
import com.braletor.ib.common.LmspApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CustomerWorkActivityTest extends ServerTestCase {
	private ActivityController<Activity> tabs;
	private ActivityController<CustomerWorkActivity> controller;
	private CustomerWorkActivity work;

	@Before
	public void setUp() throws Exception {
		// The current fragment is static, so it is cleared here to keep one test's tab from
		// leaking into the next.
		CustomerWorkActivity.currentFragment = null;
		tabs = Robolectric.buildActivity(Activity.class).setup();
		// The work screen is embedded in a plain host activity, the way it runs inside the tabs.
		controller = TestSupport.embedded(CustomerWorkActivity.class, tabs.get()).setup();
		work = controller.get();
	}

	private ListView list(int id) {
		// Waits for the view itself as well, since a tab's list is created only once its fragment
		// is shown.
		waitFor(() -> work.findViewById(id) != null && rows((ListView) work.findViewById(id)) > 0);
		return (ListView) work.findViewById(id);
	}

	@Test
	public void noticesLoadPageByPageAndRefresh() {
		ListView notices = list(R.id.ptrl_notifinfo_list);
		assertEquals(20, rows(notices));
		assertEquals("季度业绩通报（第1期）", ((NotificationBean) notices.getItemAtPosition(1)).getGgbt());
		assertEquals("更多", footer(notices));

		TestSupport.scrollTo(notices, notices.getCount() - 1);
		waitFor(() -> rows(notices) == 25);
		assertEquals("已加载全部", footer(notices));

		TestSupport.pullDown(notices);
		waitFor(() -> rows(notices) == 20);
		assertTrue(((TextView) notices.findViewById(R.id.head_lastUpdatedTextView)).getText().toString().startsWith("最近更新:"));
	}

	@Test
	public void noticesAskEachPageOnceWhileItLoadsAndFromTheFirstOnComingBack() throws Exception {
		ListView notices = list(R.id.ptrl_notifinfo_list);
		// Twenty new notices with ids 1026 to 1045 bring the total from 25 to 45, paged as 20, 20
		// and 5.
		for (int i = 26; i <= 45; i++) {
			server.table("notices").put(new JSONObject(server.table("notices").getJSONObject(0).toString()).put("ggid", 1000 + i));
		}
		TestSupport.scrollTo(notices, notices.getCount() - 1);
		// The second scroll comes while page two is loading and must not ask for it again, so
		// there are 40 rows and not 60.
		TestSupport.scrollTo(notices, notices.getCount() - 1);
		waitFor(() -> rows(notices) == 40);
		TestSupport.scrollTo(notices, notices.getCount() - 1);
		waitFor(() -> rows(notices) == 45);

		// Coming back to the screen reloads from the first page.
		controller.pause().resume();
		waitFor(() -> rows(notices) == 20);
	}

	/** types the keyword into the search the work tab opens, and comes back to the list */
	private void search(String keyword) {
		work.findViewById(R.id.search_work).performClick();
		// The search is a separate activity; the keyword it takes is applied when the work screen
		// resumes.
		Intent toSearch = shadowOf(work).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
		((EditText) search.findViewById(R.id.search_keyword)).setText(keyword);
		TestSupport.findByText(search.getWindow().getDecorView(), "搜索").performClick();
		assertTrue(search.isFinishing());
		controller.pause().resume();
	}

	@Test
	public void aSearchNarrowsTheListItWasOpenedFrom() {
		ListView notices = list(R.id.ptrl_notifinfo_list);
		search("合规");
		// 5 of the 25 seeded notices match the keyword.
		waitFor(() -> rows(notices) == 5);
		assertEquals("合规培训安排（第3期）", ((NotificationBean) notices.getItemAtPosition(1)).getGgbt());

		search("没有这个公告");
		waitFor(() -> rows(notices) == 0);
		assertEquals("暂无数据", footer(notices));
	}

	@Test
	public void myWorkShowsToDoDoneAndToRead() {
		work.findViewById(R.id.my_work).performClick();
		ListView toDo = list(R.id.db_list);
		assertEquals(20, rows(toDo));
		TestSupport.scrollTo(toDo, toDo.getCount() - 1);
		waitFor(() -> rows(toDo) == 25);

		work.findViewById(R.id.main_tab_yb).performClick();
		ListView done = list(R.id.yb_list);
		assertEquals("已审批", ((YiBanMes) done.getItemAtPosition(1)).getYbdetails());
		// The id of the clicked done row is passed to the detail screen as the extra "id".
		done.performItemClick(done.getChildAt(1), 1, 1);
		Intent detail = shadowOf(work).getNextStartedActivity();
		assertEquals(ApprovalDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("INS001", detail.getStringExtra("id"));
	}

	@Test
	public void markingAnItemReadTakesItOffTheToReadList() throws Exception {
		work.findViewById(R.id.my_work).performClick();
		// Lets the my-work tab finish switching before its to-read tab is clicked.
		TestSupport.idleMainLooper();
		work.findViewById(R.id.main_tab_dy).performClick();
		ListView toRead = list(R.id.dy_list);
		String msgId = ((DaiYueMes) toRead.getItemAtPosition(1)).getDyid();
		toRead.performItemClick(toRead.getChildAt(1), 1, 1);
		waitFor(() -> "请到公告一栏中查看公告详细信息".equals(ShadowToast.getTextOfLatestToast()));
		// Clicking a to-read row marks the message read on the server, besides showing the toast.
		assertEquals("alreadyRead", server.find("messages", "msgId", msgId).getString("valueword"));

		TestSupport.pullDown(toRead);
		// After the refresh, the message marked read is no longer first.
		waitFor(() -> !msgId.equals(((DaiYueMes) toRead.getItemAtPosition(1)).getDyid()));
	}

	@Test
	public void theGestureIsAskedForWhenTheAppComesBackAfter5Seconds() {
		HandPasswordUtil.instance().savePassword("0125");
		tabs.pause().stop();
		controller.pause().stop();
		// Moves the last-active time 6 seconds back, past the 5 seconds after which the gesture is
		// asked for.
		LmspApplication.timeLast -= 6 * 1000;
		// Both the host and the embedded screen must go through stop and restart for the check to
		// run.
		tabs.restart().resume();
		controller.restart().resume();
		assertEquals(HandPasswordActivity.class.getName(), shadowOf(work).getNextStartedActivity().getComponent().getClassName());
	}
}
