package com.braletor.ib.ui.fragments;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.TaskMes;
import com.braletor.ib.ui.module.approval.CustomerWorkActivity;
import com.braletor.ib.ui.module.approval.SearchActivity;
import com.braletor.ib.ui.module.approval.TaskDetailsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyTaskFragmentTest extends ServerTestCase {
	private ActivityController<CustomerWorkActivity> controller;
	private CustomerWorkActivity work;

	@Before
	public void openMyTasks() {
		// These static fields outlive a test, so they are reset before each one, including all
		// seven search keywords.
		CustomerWorkActivity.currentFragment = null;
		MyTaskFragment.Flag = 0;
		SearchActivity.keyword = new String[] {"", "", "", "", "", "", ""};
		// CustomerWorkActivity runs embedded in a plain parent activity.
		controller = TestSupport.embedded(CustomerWorkActivity.class, Robolectric.buildActivity(Activity.class).setup().get()).setup();
		work = controller.get();
		work.findViewById(R.id.my_task).performClick();
	}

	private ListView list(int id, int rows) {
		// Lists load asynchronously and a tab's list view may not exist yet, so the test waits for
		// both.
		waitFor(() -> work.findViewById(id) != null && rows((ListView) work.findViewById(id)) == rows);
		return (ListView) work.findViewById(id);
	}

	private static String name(ListView list, int row) {
		return ((TaskMes) list.getItemAtPosition(row)).getTask_name();
	}

	@Test
	public void eachTaskListShowsItsTypeByPageAndOpensATask() {
		// Pages hold 20 rows and this list has 23, so scrolling to the end fetches the last 3 and
		// the footer reports that everything is loaded.
		ListView open = list(R.id.kh_list, 20);
		assertEquals("城东营业部开户任务（第1期）", name(open, 1));
		TestSupport.scrollTo(open, open.getCount() - 1);
		list(R.id.kh_list, 23);
		assertEquals("已加载全部", TestSupport.footer(open));
		// Pulling down reloads from the first page, which brings the list back to 20 rows.
		TestSupport.pullDown(open);
		list(R.id.kh_list, 20);

		work.findViewById(R.id.main_tab_bk).performClick();
		assertEquals("城西营业部绑卡任务（第2期）", name(list(R.id.tie_list, 3), 2));
		work.findViewById(R.id.main_tab_xs).performClick();
		assertEquals("城东营业部销售任务（第1期）", name(list(R.id.market_list, 3), 1));
		work.findViewById(R.id.main_tab_gm).performClick();
		ListView buy = list(R.id.buy_list, 3);
		// Tasks sit at positions 1 to 3 because position 0 holds no task, so the third task is at
		// position 3.
		assertEquals("高新区营业部首次购买任务（第3期）", name(buy, 3));

		// getChildAt counts only views on screen, so the first visible position is subtracted.
		buy.performItemClick(buy.getChildAt(3 - buy.getFirstVisiblePosition()), 3, 3);
		Intent detail = shadowOf(work).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(32, detail.getIntExtra("id", 0));
	}

	@Test
	public void aSearchNarrowsOnlyTheTaskListItWasOpenedFrom() {
		list(R.id.kh_list, 20);
		work.findViewById(R.id.main_tab_xs).performClick();
		list(R.id.market_list, 3);
		work.findViewById(R.id.search_work).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(work).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.search_keyword)).setText("高新区");
		TestSupport.findByText(search.getWindow().getDecorView(), "搜索").performClick();
		// Pausing and resuming acts as the return from the search screen, which is when the
		// keyword is applied.
		controller.pause().resume();

		// The keyword goes into slot 5, which belongs to the sales list. The other lists keep
		// their own slots, so the account list still shows 20 rows.
		assertEquals("高新区", SearchActivity.keyword[5]);
		assertEquals("高新区营业部销售任务（第3期）", name(list(R.id.market_list, 1), 1));
		list(R.id.kh_list, 20);
	}

	@Test
	public void aPageIsAskedOnceWhileItLoadsAgainAfterItFailedAndFromTheFirstOnComingBack() throws Exception {
		list(R.id.kh_list, 20);
		// Adding 40 purchase tasks to the 3 already there makes 43: two full pages of 20 and a
		// last page of 3.
		for (int i = 0; i < 40; i++) {
			server.table("tasks").put(new JSONObject().put("taskNum", 100 + i).put("taskName", "首次购买任务" + i)
					.put("taskCycle", "2026年第4季度").put("taskQuantity", "10").put("valueword", "buyTask"));
		}
		ConnectivityManager network = (ConnectivityManager) work.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		work.findViewById(R.id.main_tab_gm).performClick();
		ListView buy = list(R.id.buy_list, 20);
		// With no active network, the next page fails and the footer shows the failure text.
		shadowOf(network).setActiveNetworkInfo(null);
		TestSupport.scrollTo(buy, buy.getCount() - 1);
		waitFor(() -> "加载失败".equals(TestSupport.footer(buy)));
		shadowOf(network).setActiveNetworkInfo(online);
		// Two scrolls after the network returns must fetch the page only once, or duplicate rows
		// would push the count past 40.
		TestSupport.scrollTo(buy, buy.getCount() - 1);
		TestSupport.scrollTo(buy, buy.getCount() - 1);
		list(R.id.buy_list, 40);
		TestSupport.scrollTo(buy, buy.getCount() - 1);
		// Row 43 is the last task added, number 39.
		assertEquals("首次购买任务39", name(list(R.id.buy_list, 43), 43));

		// Coming back to the screen reloads from the first page, so the list drops back to 20
		// rows.
		controller.pause().resume();
		list(R.id.buy_list, 20);
	}

	@Test
	public void aPullAfterAFailedOneLoadsTheListAgain() {
		ConnectivityManager network = (ConnectivityManager) work.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		list(R.id.kh_list, 20);
		work.findViewById(R.id.main_tab_xs).performClick();
		ListView market = list(R.id.market_list, 3);
		shadowOf(network).setActiveNetworkInfo(null);
		// A failed pull must leave the next pull able to load the list again.
		TestSupport.pullDown(market);
		waitFor(() -> "加载失败".equals(TestSupport.footer(market)));
		shadowOf(network).setActiveNetworkInfo(online);
		TestSupport.pullDown(market);
		waitFor(() -> "已加载全部".equals(TestSupport.footer(market)));
	}
}
