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
import com.braletor.bean.GetWhoBoSYXZandSPBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GetWhoSaleYXZandSPActivityTest extends ServerTestCase {

	@Test
	public void thePaymentsOfTheDatesPicked() {
		GetWhoSaleYXZandSPActivity sales = Robolectric.setupActivity(GetWhoSaleYXZandSPActivity.class);
		ListView list = (ListView) sales.findViewById(R.id.ptfl_resultlist);
		waitFor(() -> "暂无数据".equals(footer(list)));
		query(sales, "2026-3-1", "2026-3-31", R.id.btn_query);
		// Sales in March are 3 rows, the third being a payout.
		waitFor(() -> rows(list) == 3);
		assertEquals("兑付", ((GetWhoBoSYXZandSPBean) list.getItemAtPosition(3)).getBusiflag());
		assertEquals("已加载全部", footer(list));
	}

	@Test
	public void aQueryAfterTheNextPageStartsAgainAtTheFirst() throws Exception {
		// 20 copies of the sale row plus the 3 March sales make 23, paged as 20 and 3.
		for (int i = 0; i < 20; i++) {
			server.table("buysAndSales").put(new JSONObject(server.find("buysAndSales", "flag", "S").toString()));
		}
		GetWhoSaleYXZandSPActivity sales = Robolectric.setupActivity(GetWhoSaleYXZandSPActivity.class);
		ListView list = (ListView) sales.findViewById(R.id.ptfl_resultlist);
		waitFor(() -> "暂无数据".equals(footer(list)));
		query(sales, "2026-3-1", "2026-3-31", R.id.btn_query);
		waitFor(() -> rows(list) == 20);
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 23);
		// Querying again after page two must restart at page one, giving 20 rows, not 43.
		sales.findViewById(R.id.btn_query).performClick();
		waitFor(() -> rows(list) == 20);
	}
}
