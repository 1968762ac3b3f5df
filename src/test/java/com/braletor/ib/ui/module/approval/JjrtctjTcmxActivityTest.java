package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.JJRTCTJTCMXBean;
import com.braletor.ib.common.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class JjrtctjTcmxActivityTest extends ServerTestCase {

	/**
	 * The month is passed as the "date" extra in the yyyyMM form the months list hands over.
	 */
	private JjrtctjTcmxActivity open(String month) {
		return Robolectric.buildActivity(JjrtctjTcmxActivity.class, new Intent().putExtra("date", month)).setup().get();
	}

	@Test
	public void theBrokersProductsOfTheMonthOpenTheirCustomers() {
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).saveShare("jjrid", "10001");
		JjrtctjTcmxActivity detail = open("202611");
		ListView list = (ListView) detail.findViewById(R.id.ptfl_jjrtctj_tcmxlist);
		waitFor(() -> rows(list) == 2);
		// Position 2 is the second product, since the header row takes position 0.
		assertEquals("鑫享货币A", ((JJRTCTJTCMXBean) list.getItemAtPosition(2)).getProductName());

		// The customers screen receives this row's product code and the month this screen was
		// opened with.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent customers = shadowOf(detail).getNextStartedActivity();
		assertEquals(JjrtctjKhljjymxActivity.class.getName(), customers.getComponent().getClassName());
		assertEquals("P004", customers.getStringExtra("markOfProduct"));
		assertEquals("202611", customers.getStringExtra("profitTime"));
	}

	@Test
	public void theEndReachedAgainWhileAPageLoadsSkipsNoPage() throws Exception {
		for (int i = 0; i < 40; i++) {
			// 40 copies plus the 2 existing rows make 42, which takes three requests at 20 rows a
			// page.
			server.table("commissionDetails").put(new JSONObject(server.find("commissionDetails", "productName", "鑫享货币A").toString()));
		}
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).saveShare("jjrid", "10001");
		ListView list = (ListView) open("202611").findViewById(R.id.ptfl_jjrtctj_tcmxlist);
		waitFor(() -> rows(list) == 20);
		TestSupport.pageWhileLoading(list);
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 42);
	}

	@Test
	public void withoutALoginItAsksForOne() {
		// No broker id is saved here, so opening the screen gives a login prompt.
		open("202612");
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
	}
}
