package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static com.braletor.TestSupport.footer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.JJRTCTJBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RIJJRTCTJActivityTest extends ServerTestCase {

	@Test
	public void theMonthsPageAndOpenTheirDetail() {
		RIJJRTCTJActivity months = Robolectric.setupActivity(RIJJRTCTJActivity.class);
		ListView list = (ListView) months.findViewById(R.id.ptrl_jjrtctj_list);
		waitFor(() -> rows(list) == 20);
		assertEquals("202612", ((JJRTCTJBean) list.getItemAtPosition(1)).getDate());
		assertEquals("0.00", ((JJRTCTJBean) list.getItemAtPosition(6)).getTc());

		// the server's last page also holds 201603 and 201602, months before those the app shows
		TestSupport.scrollTo(list, list.getCount() - 1);
		// 20 + 4 rows: the last page adds four months, and the two older months it also holds are
		// left out.
		waitFor(() -> rows(list) == 24);
		assertEquals("202501", ((JJRTCTJBean) list.getItemAtPosition(24)).getDate());
		assertEquals("已加载全部", footer(list));

		// The position argument decides the row, not the view. Position 2 is 202611, the month
		// after the header and 202612.
		list.performItemClick(list.getChildAt(1), 2, 2);
		Intent detail = shadowOf(months).getNextStartedActivity();
		assertEquals(JjrtctjTcmxActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("202611", detail.getStringExtra("date"));
	}
}
