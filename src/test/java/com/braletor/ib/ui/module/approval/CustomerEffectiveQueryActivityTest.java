package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static com.braletor.TestSupport.footer;
import static com.braletor.ib.ui.module.approval.StatisticsSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.CustomerEffectiveQueryMes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

public class CustomerEffectiveQueryActivityTest extends ServerTestCase {

	@Test
	public void theCustomersActivatedInTheDatesPicked() {
		CustomerEffectiveQueryActivity screen = Robolectric.setupActivity(CustomerEffectiveQueryActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.customereffective_list);
		// Nothing loads on opening; the footer reads "暂无数据" until dates are confirmed.
		waitFor(() -> "暂无数据".equals(footer(list)));
		// The dates are typed without padding, yet the rows show them padded, e.g. 2026-03-01.
		query(screen, "2026-3-1", "2026-3-31", R.id.deal_sure);
		waitFor(() -> rows(list) == 20);
		assertEquals("2026-03-01", ((CustomerEffectiveQueryMes) list.getItemAtPosition(1)).getFirstTradeDate());
		// The footer "更多" means more pages remain.
		assertEquals("更多", footer(list));
	}

	@Test
	public void aCustomerWhoHasNotTradedYetHasNoFirstTradeDate() throws Exception {
		// A null FIRST_TRADE_DATE stays null, and an empty BUY_AMOUNT is shown as "0 元".
		String json = "{\"totalCount\":1,\"data\":[{\"KHID\":\"880000040\",\"KHXM\":\"周磊\",\"FIRST_TRADE_DATE\":null,\"BUY_AMOUNT\":\"\"}]}";
		CustomerEffectiveQueryMes customer = CustomerEffectiveQueryMes.parse(json).get(0);
		assertNull(customer.getFirstTradeDate());
		assertEquals("0 元", customer.getBuyAmount());
	}

	@Test
	public void aPageIsAskedOnceWhileItLoadsAndAgainWhenItOrARefreshFailed() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		CustomerEffectiveQueryActivity screen = Robolectric.setupActivity(CustomerEffectiveQueryActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.customereffective_list);
		waitFor(() -> "暂无数据".equals(footer(list)));
		for (int i = 0; i < 20; i++) {
			// The 20 copies bring the table to the 41 rows that pageToTheEnd pages through.
			server.table("activations").put(server.table("activations").opt(i));
		}
		query(screen, "2026-3-1", "2026-3-31", R.id.deal_sure);
		waitFor(() -> rows(list) == 20);
		TestSupport.pageToTheEnd(server, list, 41);
		TestSupport.refreshAfterAFailure(server, list);
	}

	@Test
	public void datesConfirmedWhileTheLastOnesLoadAreTheOnesShown() {
		CustomerEffectiveQueryActivity screen = Robolectric.setupActivity(CustomerEffectiveQueryActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.customereffective_list);
		waitFor(() -> "暂无数据".equals(footer(list)));
		// Dates confirmed again during the load decide the result: 2 rows, not the earlier query's
		// page.
		StatisticsSupport.queryAgainWhileLoading(screen, list, R.id.deal_sure);
		assertEquals(2, rows(list));
	}
}
