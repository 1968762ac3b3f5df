package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.footer;
import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.CustomerMes;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

public class CustomerListActivityTest extends ServerTestCase {
	private ActivityController<CustomerListActivity> controller;
	private CustomerListActivity customers;
	private ListView list;

	@Before
	public void setUp() {
		// Tag is static, so it is reset; a value left by an earlier test would otherwise carry
		// over.
		AdvancedQueryActivity.Tag = false;
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// The list runs embedded in a host activity. The back-key test builds it on its own
		// instead.
		controller = TestSupport.embedded(CustomerListActivity.class, Robolectric.setupActivity(Activity.class)).setup();
		customers = controller.get();
		list = (ListView) customers.findViewById(R.id.customer_list);
		waitFor(() -> rows(list) == 20);
	}

	@Test
	public void customersLoadPageByPageAndOpenTheirDetails() {
		assertEquals("王芳", ((CustomerMes) list.getItemAtPosition(1)).getName());
		TestSupport.scrollTo(list, list.getCount() - 1);
		// The second page brings the total to 25, and the pull-down below goes back to 20.
		waitFor(() -> rows(list) == 25);
		TestSupport.pullDown(list);
		waitFor(() -> rows(list) == 20);

		// Position 2 is the customer with id 1002.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent details = shadowOf(customers).getNextStartedActivity();
		assertEquals(CustomerDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1002L, details.getLongExtra("id", 0));
	}

	@Test
	public void anAdvancedQueryNarrowsTheListUntilItIsRefreshed() {
		customers.findViewById(R.id.left_image).performClick();
		AdvancedQueryActivity query = Robolectric.buildActivity(AdvancedQueryActivity.class, shadowOf(customers).getNextStartedActivity()).setup().get();

		query.findViewById(R.id.adv_type).performClick();
		Intent toType = shadowOf(query).getNextStartedActivity();
		ConditionTypeActivity type = Robolectric.buildActivity(ConditionTypeActivity.class, toType).setup().get();
		ListView types = (ListView) type.findViewById(R.id.type_list);
		waitFor(() -> types.getCount() == 3);
		types.performItemClick(null, 0, 0);
		// Each selection result is handed back to the query screen by hand.
		shadowOf(query).receiveResult(toType, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());

		query.findViewById(R.id.adv_compare).performClick();
		Intent toCompare = shadowOf(query).getNextStartedActivity();
		ConditionCompareActivity compare = Robolectric.buildActivity(ConditionCompareActivity.class, toCompare).setup().get();
		compare.findViewById(R.id.compare_greater).performClick();
		shadowOf(query).receiveResult(toCompare, shadowOf(compare).getResultCode(), shadowOf(compare).getResultIntent());

		((EditText) query.findViewById(R.id.adv_value)).setText("200000");
		TestSupport.pickDate(query, R.id.adv_start_time, 2026, 3, 1);
		query.findViewById(R.id.adv_query).performClick();
		waitFor(query::isFinishing);
		// Pausing and resuming lets the list take up the query; the next line checks the rows with
		// no wait.
		controller.pause().resume();
		// 总资产大于200000、2026-03-01起开户的客户
		assertEquals(4, rows(list));
		assertEquals("郑浩", ((CustomerMes) list.getItemAtPosition(1)).getName());

		// A refresh drops the advanced query and shows the first 20 rows again.
		TestSupport.pullDown(list);
		waitFor(() -> rows(list) == 20);
	}

	@Test
	public void aPageIsAskedOnceWhileItLoadsAndAgainWhenItOrARefreshFailed() {
		for (int i = 0; i < 20; i++) {
			server.table("customers").put(server.table("customers").opt(i));
		}
		// 25 + 20 = 45 rows to page through.
		TestSupport.pageToTheEnd(server, list, 45);
		TestSupport.refreshAfterAFailure(server, list);
	}

	@Test
	public void aPullOrASearchWhileAPageLoadsStartsFromTheFirstPage() {
		TestSupport.pullWhileLoading(list);

		TestSupport.searchWhileLoading(list, (EditText) customers.findViewById(R.id.m_search_customer), "刘洋");
		assertEquals(1, rows(list));
	}

	@Test
	public void theBackKeyLeavesTheListOpenedAlone() {
		// Built without a host, unlike setUp, so that the back key finishes this screen itself.
		CustomerListActivity alone = Robolectric.setupActivity(CustomerListActivity.class);
		alone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		alone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(alone.isFinishing());
	}
}
