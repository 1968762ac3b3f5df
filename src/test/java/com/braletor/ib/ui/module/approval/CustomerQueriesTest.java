package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.CreditStockMes;
import com.braletor.bean.CustomerCardQueryMes;
import com.braletor.bean.DealMes;
import com.braletor.bean.FundMes;
import com.braletor.bean.NormalStockMes;
import com.braletor.bean.ProductCountDealMes;
import com.braletor.bean.TransferDealMes;
import com.braletor.ib.widget.PullToRefreshListView;
import com.github.mikephil.charting.charts.PieChart;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The queries of a customer that its details open, each with the customer's khid. */
public class CustomerQueriesTest extends ServerTestCase {

	/** the query screen of customer 1001, once its first load is done */
	private static <T extends Activity> T open(Class<T> cls, int listId) {
		// Every query screen reads the customer from the long extra "khid"; all of these tests use
		// customer 1001.
		T query = Robolectric.buildActivity(cls, new Intent().putExtra("khid", 1001L)).setup().get();
		// Waits until the footer is neither "更多" nor "加载中…". A first load that fills a whole page
		// would never get there, so tests seeding more than one page build the activity
		// themselves.
		waitFor(() -> !footer(query, listId).equals("更多") && !footer(query, listId).equals("加载中…"));
		return query;
	}

	private static String footer(Activity query, int listId) {
		return TestSupport.footer((ListView) query.findViewById(listId));
	}

	/** picks the range and asks for it; the list, once it shows the rows */
	private static ListView query(Activity query, int listId, int sure, int startField, int endField, int rows) {
		// The same 1 to 6 March range is used for every screen, so the row counts callers pass
		// assume seeded data within those days.
		TestSupport.pickDate(query, startField, 2026, 3, 1);
		TestSupport.pickDate(query, endField, 2026, 3, 6);
		query.findViewById(sure).performClick();
		ListView list = (ListView) query.findViewById(listId);
		waitFor(() -> rows(list) == rows);
		return list;
	}

	@Test
	public void dealsInThePickedRangePageByPageAndNoneOutsideIt() {
		DealQueryActivity deals = open(DealQueryActivity.class, R.id.dealquery_list);
		TestSupport.pickDate(deals, R.id.start_query_time, 2026, 3, 1);
		TestSupport.pickDate(deals, R.id.end_query_time, 2026, 3, 31);
		// The picked date is shown zero-padded even though the picker is given 3 and 31.
		assertEquals("2026-03-31", ((TextView) deals.findViewById(R.id.end_query_time)).getText().toString());
		deals.findViewById(R.id.deal_sure).performClick();
		ListView list = (ListView) deals.findViewById(R.id.dealquery_list);
		waitFor(() -> rows(list) == 20);
		// Position 0 is the pull-to-refresh header, so the first row is at 1.
		assertEquals("2026-03-01", ((DealMes) list.getItemAtPosition(1)).getDealdate());
		TestSupport.scrollTo(list, list.getCount() - 1);
		// The March deals fill one page of 20, and the end of the list brings the last 2.
		waitFor(() -> rows(list) == 22);

		// April 1 is after the still-set March 31, so confirming is refused with a toast and
		// nothing is reloaded.
		TestSupport.pickDate(deals, R.id.start_query_time, 2026, 4, 1);
		deals.findViewById(R.id.deal_sure).performClick();
		assertEquals("开始时间大于结束时间，请重新选择", ShadowToast.getTextOfLatestToast());
		TestSupport.pickDate(deals, R.id.end_query_time, 2026, 4, 30);
		deals.findViewById(R.id.deal_sure).performClick();
		// No deal falls in April, so the list empties and shows the no-data footer.
		waitFor(() -> footer(deals, R.id.dealquery_list).equals("暂无数据"));
		assertEquals(0, rows(list));
	}

	@Test
	public void dealDatesConfirmedWhileTheLastOnesLoadAreTheOnesShown() {
		DealQueryActivity deals = open(DealQueryActivity.class, R.id.dealquery_list);
		TestSupport.pickDate(deals, R.id.start_query_time, 2026, 3, 1);
		TestSupport.pickDate(deals, R.id.end_query_time, 2026, 3, 31);
		deals.findViewById(R.id.deal_sure).performClick();
		((TextView) deals.findViewById(R.id.start_query_time)).setText("2026-3-20");
		deals.findViewById(R.id.deal_sure).performClick();
		waitFor(() -> "已加载全部".equals(footer(deals, R.id.dealquery_list)));
		assertEquals(3, rows((ListView) deals.findViewById(R.id.dealquery_list)));
	}

	@Test
	public void fundsInThePickedRange() throws Exception {
		// A row dated on the last picked day with an empty balance is still listed, making 3 rows.
		server.table("funds").put(new JSONObject().put("khid", 1001).put("productName", "货币基金").put("dateInit", "2026-03-06").put("balance", ""));
		FundQueryActivity funds = open(FundQueryActivity.class, R.id.fund_query_list);
		ListView list = query(funds, R.id.fund_query_list, R.id.fund_sure, R.id.start_query_time, R.id.end_query_time, 3);
		assertEquals("货币基金", ((FundMes) list.getItemAtPosition(1)).getProductName());
		assertEquals("2026-03-05", ((FundMes) list.getItemAtPosition(2)).getDate());
	}

	@Test
	public void transfersInThePickedRange() {
		TransferDealQueryActivity transfers = open(TransferDealQueryActivity.class, R.id.transferquery_list);
		ListView list = query(transfers, R.id.transferquery_list, R.id.transfer_sure, R.id.start_transferquery_time, R.id.end_transferquery_time, 1);
		assertEquals("成长基金", ((TransferDealMes) list.getItemAtPosition(1)).getStname());
	}

	@Test
	public void transfersReachedAgainWhileAPageLoadsSkipNoPage() throws Exception {
		// 41 copies plus the seeded transfer give 42 rows, paged as 20, 20 and 2.
		for (int i = 0; i < 41; i++) {
			server.table("transfers").put(new JSONObject(server.find("transfers", "stname", "成长基金").toString()));
		}
		TransferDealQueryActivity transfers = open(TransferDealQueryActivity.class, R.id.transferquery_list);
		ListView list = query(transfers, R.id.transferquery_list, R.id.transfer_sure, R.id.start_transferquery_time, R.id.end_transferquery_time, 20);
		// Reaching the end again while page two loads must neither ask for it twice nor skip it,
		// so the end comes at 42.
		TestSupport.pageWhileLoading(list);
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 42);
	}

	@Test
	public void positionsOnThePickedDay() {
		NormalPositionQueryActivity positions = open(NormalPositionQueryActivity.class, R.id.nposition_stock_details);
		positions.findViewById(R.id.nor_select_time).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.year)).setText("2026");
		((EditText) dialog.findViewById(R.id.month)).setText("");
		((EditText) dialog.findViewById(R.id.day)).setText("5");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's positive click reach the screen before its text is read.
		TestSupport.idleMainLooper();
		assertEquals("2026--5", ((TextView) positions.findViewById(R.id.nor_select_time)).getText().toString());
		// A full pick replaces whatever the dialog wrote.
		TestSupport.pickDate(positions, R.id.nor_select_time, 2026, 3, 5);
		positions.findViewById(R.id.nor_sure).performClick();
		ListView list = (ListView) positions.findViewById(R.id.nposition_stock_details);
		waitFor(() -> rows(list) == 2);
		assertEquals("招商银行", ((NormalStockMes) list.getItemAtPosition(1)).getStockname());
		assertEquals("35000 元", ((NormalStockMes) list.getItemAtPosition(1)).getMarketvalue());
	}

	@Test
	public void creditPositionsOnThePickedDay() {
		CreditPositionQueryActivity credits = open(CreditPositionQueryActivity.class, R.id.cposition_stock_details);
		TestSupport.pickDate(credits, R.id.cre_select_time, 2026, 3, 5);
		credits.findViewById(R.id.cre_sure).performClick();
		ListView list = (ListView) credits.findViewById(R.id.cposition_stock_details);
		waitFor(() -> rows(list) == 2);
		// The held quantity comes back as a Long, not as formatted text.
		assertEquals(Long.valueOf(50000), ((CreditStockMes) list.getItemAtPosition(1)).getChiyou());
	}

	@Test
	public void creditPositionPagesAreAskedOnceWhileTheyLoadAndAgainWhenAPageOrARefreshFailed() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		CreditPositionQueryActivity credits = open(CreditPositionQueryActivity.class, R.id.cposition_stock_details);
		// 40 copies plus the 2 rows of 5 March make the 42 that paging must reach.
		for (int i = 0; i < 40; i++) {
			server.table("creditPositions").put(server.table("creditPositions").opt(0));
		}
		TestSupport.pickDate(credits, R.id.cre_select_time, 2026, 3, 5);
		credits.findViewById(R.id.cre_sure).performClick();
		ListView list = (ListView) credits.findViewById(R.id.cposition_stock_details);
		waitFor(() -> rows(list) == 20);
		TestSupport.pageToTheEnd(server, list, 42);
		TestSupport.refreshAfterAFailure(server, list);
	}

	@Test
	public void aDayConfirmedWhileTheLastOneLoadsIsTheOneShown() throws Exception {
		// Adds one row for 6 March, so the second day confirmed shows exactly 1 row.
		server.table("creditPositions").put(new JSONObject(server.table("creditPositions").getJSONObject(0).toString()).put("Time", "2026-03-06"));
		CreditPositionQueryActivity credits = open(CreditPositionQueryActivity.class, R.id.cposition_stock_details);
		TestSupport.pickDate(credits, R.id.cre_select_time, 2026, 3, 5);
		credits.findViewById(R.id.cre_sure).performClick();
		((TextView) credits.findViewById(R.id.cre_select_time)).setText("2026-3-6");
		credits.findViewById(R.id.cre_sure).performClick();
		waitFor(() -> "已加载全部".equals(footer(credits, R.id.cposition_stock_details)));
		assertEquals(1, rows((ListView) credits.findViewById(R.id.cposition_stock_details)));
	}

	@Test
	public void cardPagesAreAskedOnceWhileTheyLoadAndAgainWhenAPageOrARefreshFailed() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// 40 copies plus the 2 seeded cards give 42 rows. The first page is full, so the screen is
		// built here rather than through open.
		for (int i = 0; i < 40; i++) {
			server.table("cards").put(server.table("cards").opt(0));
		}
		CustomerCardQueryActivity cards = Robolectric.buildActivity(CustomerCardQueryActivity.class, new Intent().putExtra("khid", 1001L)).setup().get();
		ListView list = (ListView) cards.findViewById(R.id.customercard_list);
		waitFor(() -> rows(list) == 20);
		TestSupport.pageToTheEnd(server, list, 42);
		TestSupport.refreshAfterAFailure(server, list);
	}

	@Test
	public void aPullWhileACardPageLoadsStartsFromTheFirstPage() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// 23 copies plus 2 give 25 rows, so a second page of 5 is loading when the pull comes.
		for (int i = 0; i < 23; i++) {
			server.table("cards").put(server.table("cards").opt(0));
		}
		CustomerCardQueryActivity cards = Robolectric.buildActivity(CustomerCardQueryActivity.class, new Intent().putExtra("khid", 1001L)).setup().get();
		ListView list = (ListView) cards.findViewById(R.id.customercard_list);
		waitFor(() -> rows(list) == 20);
		TestSupport.pullWhileLoading(list);
	}

	@Test
	public void productsBoughtAndCardsOfTheCustomer() throws Exception {
		// A card with a null open date is listed with a null date rather than being dropped (row 3
		// below).
		server.table("cards").put(new JSONObject().put("khid", 1001).put("yhkh", "6225880000000004").put("yhmc", "招商银行").put("bkrq", JSONObject.NULL).put("sfzk", "0"));
		ListView products = (ListView) open(ProductCountDealQueryActivity.class, R.id.productcountdealquery_list).findViewById(R.id.productcountdealquery_list);
		assertEquals(3, rows(products));
		assertEquals("45000", ((ProductCountDealMes) products.getItemAtPosition(1)).getLjje());

		ListView cards = (ListView) open(CustomerCardQueryActivity.class, R.id.customercard_list).findViewById(R.id.customercard_list);
		assertEquals(3, rows(cards));
		CustomerCardQueryMes card = (CustomerCardQueryMes) cards.getItemAtPosition(1);
		assertEquals("工商银行 2025-01-12 主账", card.getYhmc() + " " + card.getBkrq() + " " + card.getSfzk());
		assertNull(((CustomerCardQueryMes) cards.getItemAtPosition(3)).getBkrq());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// No log message may contain this value, whatever the screens log while loading.
			assertFalse(item.msg, item.msg.contains("6222020200000001"));
		}
	}

	@Test
	public void productsBoughtPageByPageWithAFailedPageAskedAgain() throws Exception {
		for (int i = 0; i < 40; i++) {
			// 40 more fund rows make several pages, so the first load stops at 20 with more to
			// come.
			server.table("productCounts").put(new JSONObject(server.find("productCounts", "cplx", "基金").toString()));
		}
		ListView list = (ListView) Robolectric.buildActivity(ProductCountDealQueryActivity.class, new Intent().putExtra("khid", 1001L)).setup().get()
				.findViewById(R.id.productcountdealquery_list);
		waitFor(() -> rows(list) == 20);
		// Appended after the first page was served, so only the next page request breaks.
		server.table("productCounts").put("");	// a row the server cannot read: the next page fails
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> TestSupport.footer(list).equals("加载失败"));
		// Removing the bad row lets the failed page be asked for again and succeed.
		server.table("productCounts").remove(server.table("productCounts").length() - 1);
		TestSupport.pageWhileLoading(list);

		// pulled down and let go while the last page loads: the list starts again from its first page, and a later pull refreshes it
		TestSupport.scrollTo(list, list.getCount() - 1);
		((PullToRefreshListView) list).setRefreshingStatus();
		((PullToRefreshListView.OnRefreshListener) ReflectionHelpers.getField(list, "mRefreshListener")).onRefresh();
		// The pull made while the last page was loading wins: the list starts over from page one.
		waitFor(() -> "更多".equals(TestSupport.footer(list)));
		assertEquals(20, rows(list));
		TestSupport.pullDown(list);
		waitFor(() -> rows(list) == 20);
	}

	@Test
	public void assetsWithThePieChartOfThePositions() {
		CustomerAssetQueryActivity assets = Robolectric.buildActivity(CustomerAssetQueryActivity.class, new Intent().putExtra("khid", 1001L)).setup().get();
		PieChart chart = (PieChart) assets.findViewById(R.id.position_chart);
		waitFor(() -> chart.getData() != null);
		assertEquals("10000", ((TextView) assets.findViewById(R.id.current_asset)).getText().toString());
		assertEquals("9000", ((TextView) assets.findViewById(R.id.en_toute_asset)).getText().toString());
		// Each slice label joins the type with its value as a float, in the order stock, fund,
		// wealth product.
		assertEquals(Arrays.asList("股票 6000.0", "基金 3000.0", "理财产品 1000.0"), chart.getData().getXVals());
		assertEquals(3000f, chart.getData().getDataSet().getYVals().get(1).getVal(), 0f);
	}
}
