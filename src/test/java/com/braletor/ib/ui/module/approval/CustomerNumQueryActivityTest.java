package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static com.braletor.TestSupport.footer;
import static com.braletor.ib.ui.module.approval.StatisticsSupport.query;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.bean.CustomerNumQueryMes;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomerNumQueryActivityTest extends ServerTestCase {

	@Test
	public void theHoldingsOfTheDatesPicked() {
		CustomerNumQueryActivity screen = Robolectric.setupActivity(CustomerNumQueryActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.customernumquery_list);
		waitFor(() -> "暂无数据".equals(footer(list)));
		query(screen, "2026-3-1", "2026-3-31", R.id.deal_sure);
		waitFor(() -> rows(list) == 20);
		assertEquals("100000 元", ((CustomerNumQueryMes) list.getItemAtPosition(1)).getMarketValue());
		assertEquals("更多", footer(list));
	}
}
