package com.braletor.ib.ui.module.approval;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.braletor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportListActivityTest {

	@Test
	public void eachEntryOpensItsStatistic() {
		ReportListActivity reports = Robolectric.setupActivity(ReportListActivity.class);
		// The two arrays are parallel: the entry at index i must start the screen at index i, so
		// both keep the same order and length.
		int[] entries = {R.id.rl_query_xstc, R.id.rl_query_book, R.id.rl_query_wbyxzsucc, R.id.rl_query_wsyxzsucc,
				R.id.rl_query_khbyl, R.id.rl_query_jhyxh, R.id.rl_query_khlsjy};
		Class<?>[] opened = {RIJJRTCTJActivity.class, BookQueryActivity.class, GetWhoBuyYXZandSPActivity.class, GetWhoSaleYXZandSPActivity.class,
				CustomerNumQueryActivity.class, CustomerEffectiveQueryActivity.class, CustomerHistoryDealQueryActivity.class};
		for (int i = 0; i < entries.length; i++) {
			reports.findViewById(entries[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(reports).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
