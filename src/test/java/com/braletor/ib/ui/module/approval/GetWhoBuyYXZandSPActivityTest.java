package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static com.braletor.TestSupport.footer;
import static com.braletor.ib.ui.module.approval.StatisticsSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.GetWhoBoSYXZandSPBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GetWhoBuyYXZandSPActivityTest extends ServerTestCase {
	private GetWhoBuyYXZandSPActivity buys;
	private ListView list;

	@Before
	public void open() {
		buys = Robolectric.setupActivity(GetWhoBuyYXZandSPActivity.class);
		list = (ListView) buys.findViewById(R.id.ptfl_resultlist);
		// the last seven days hold no purchase
		waitFor(() -> "暂无数据".equals(footer(list)));
	}

	@Test
	public void thePurchasesOfTheDatesPicked() {
		query(buys, "2026-3-1", "2026-3-31", R.id.btn_query);
		waitFor(() -> rows(list) == 20);
		GetWhoBoSYXZandSPBean first = (GetWhoBoSYXZandSPBean) list.getItemAtPosition(1);
		assertEquals("2026-03-01", first.getGmrq());
		assertEquals("14:30:00", first.getGmsj());
		TestSupport.scrollTo(list, list.getCount() - 1);
		// March holds 22 purchases: a full page of 20, then 2.
		waitFor(() -> rows(list) == 22);
		assertEquals("已加载全部", footer(list));
	}

	@Test
	public void theEndReachedAgainWhileAPageLoadsSkipsNoPage() throws Exception {
		for (int i = 0; i < 20; i++) {
			// 20 copies plus the 22 March rows make 42, so a third page exists for the second
			// scroll to need.
			server.table("buysAndSales").put(new JSONObject(server.table("buysAndSales").getJSONObject(0).toString()));
		}
		query(buys, "2026-3-1", "2026-3-31", R.id.btn_query);
		waitFor(() -> rows(list) == 20);
		TestSupport.pageWhileLoading(list);
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 42);
	}

	@Test
	public void aFailedRefreshPutsItsHeaderAway() {
		// With the server down, the pull must still end, with the failure footer and the header
		// hidden again.
		server.stop();
		TestSupport.pullDown(list);
		waitFor(() -> "加载失败".equals(footer(list)));
		// The header is hidden by a negative top padding on adapter position 0.
		assertTrue(list.getAdapter().getView(0, null, list).getPaddingTop() < 0);
	}

	@Test
	public void aStartAfterTheEndIsRefused() {
		// Only a toast results; the end is checked before any request.
		query(buys, "2026-3-31", "2026-3-1", R.id.btn_query);
		assertEquals("开始时间大于结束时间，请重新选择", ShadowToast.getTextOfLatestToast());
	}
}
