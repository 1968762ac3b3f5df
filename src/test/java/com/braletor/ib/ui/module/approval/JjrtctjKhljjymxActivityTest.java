package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.JJRTCTJKhljjymxBean;
import com.braletor.ib.common.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class JjrtctjKhljjymxActivityTest extends ServerTestCase {

	@Test
	public void theCustomersOfTheProductInTheMonthAreListed() {
		// The broker id is saved before the screen is built, because the screen starts loading as
		// soon as it is set up.
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).saveShare("jjrid", "10001");
		JjrtctjKhljjymxActivity customers = Robolectric.buildActivity(JjrtctjKhljjymxActivity.class,
				new Intent().putExtra("markOfProduct", "P002").putExtra("profitTime", "202612")).setup().get();
		ListView list = (ListView) customers.findViewById(R.id.ptfl_jjrtctj_khljjymxlist);
		waitFor(() -> rows(list) == 2);
		// Position 1 holds the first customer because the list's header row takes position 0.
		JJRTCTJKhljjymxBean first = (JJRTCTJKhljjymxBean) list.getItemAtPosition(1);
		assertEquals("陈静", first.getName());
		assertEquals("250000", first.getVolume());
	}

	@Test
	public void theEndReachedAgainWhileAPageLoadsSkipsNoPage() throws Exception {
		for (int i = 0; i < 40; i++) {
			// Each pass adds a fresh copy of an existing row, so this product and month end with 2
			// + 40 = 42 customers.
			server.table("commissionCustomers").put(new JSONObject(server.find("commissionCustomers", "NAME", "陈静").toString()));
		}
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).saveShare("jjrid", "10001");
		JjrtctjKhljjymxActivity customers = Robolectric.buildActivity(JjrtctjKhljjymxActivity.class,
				new Intent().putExtra("markOfProduct", "P002").putExtra("profitTime", "202612")).setup().get();
		ListView list = (ListView) customers.findViewById(R.id.ptfl_jjrtctj_khljjymxlist);
		waitFor(() -> rows(list) == 20);
		// The end is reached again while the second page is still loading. All 42 rows arriving,
		// in pages of 20, 20 and 2, shows that no page was skipped.
		TestSupport.pageWhileLoading(list);
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 42);
	}
}
