package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static com.braletor.TestSupport.footer;
import static com.braletor.ib.ui.module.approval.StatisticsSupport.query;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.CustomerHistoryDealQueryMes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

public class CustomerHistoryDealQueryActivityTest extends ServerTestCase {

	@Test
	public void theDealsOfTheDatesPicked() {
		CustomerHistoryDealQueryActivity screen = Robolectric.setupActivity(CustomerHistoryDealQueryActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.customerhistorydeal_list);
		// Nothing loads until dates are confirmed.
		waitFor(() -> "暂无数据".equals(footer(list)));
		query(screen, "2026-3-1", "2026-3-31", R.id.deal_sure);
		waitFor(() -> rows(list) == 20);
		// Each row carries its deal time, here 14:30:00.
		assertEquals("14:30:00", ((CustomerHistoryDealQueryMes) list.getItemAtPosition(1)).getCurrTime());
		assertEquals("更多", footer(list));
	}

	@Test
	public void aPageIsAskedOnceWhileItLoadsAndAgainWhenItOrARefreshFailed() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		CustomerHistoryDealQueryActivity screen = Robolectric.setupActivity(CustomerHistoryDealQueryActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.customerhistorydeal_list);
		waitFor(() -> "暂无数据".equals(footer(list)));
		for (int i = 0; i < 20; i++) {
			// The 20 copies bring the table to the 41 rows that pageToTheEnd pages through.
			server.table("historyDeals").put(server.table("historyDeals").opt(i));
		}
		query(screen, "2026-3-1", "2026-3-31", R.id.deal_sure);
		waitFor(() -> rows(list) == 20);
		TestSupport.pageToTheEnd(server, list, 41);
		TestSupport.refreshAfterAFailure(server, list);
	}

	@Test
	public void datesConfirmedWhileTheLastOnesLoadAreTheOnesShown() {
		CustomerHistoryDealQueryActivity screen = Robolectric.setupActivity(CustomerHistoryDealQueryActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.customerhistorydeal_list);
		waitFor(() -> "暂无数据".equals(footer(list)));
		// Only the second confirmation's 2 rows are shown.
		StatisticsSupport.queryAgainWhileLoading(screen, list, R.id.deal_sure);
		assertEquals(2, rows(list));
	}
}
