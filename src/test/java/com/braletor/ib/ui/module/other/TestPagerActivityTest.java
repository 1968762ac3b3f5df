package com.braletor.ib.ui.module.other;

import static com.braletor.TestSupport.findByText;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.ib.common.ApiManager;
import com.braletor.pager.TitlePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TestPagerActivityTest extends ServerTestCase {

	@Test
	public void theInstancesLayoutsArePagesUnderTheirTitles() throws Exception {
		// The layouts are stored first, as the login would store them.
		ApiManager.getLayoutData(RuntimeEnvironment.getApplication());
		TestPagerActivity pager = Robolectric.buildActivity(TestPagerActivity.class, new Intent().putExtra("id", "INS001")).setup().get();
		ViewPager pages = pager.findViewById(R.id.pager);
		TitlePageIndicator indicator = pager.findViewById(R.id.indicator);
		// Both titles and the first page's content load from the server, so the test waits for all
		// of them.
		waitFor(() -> indicator.getChildCount() == 2 && findByText(pages, "李四") != null);
		assertEquals("申请信息", ((TextView) indicator.getChildAt(0)).getText().toString());
		assertEquals("审批意见", ((TextView) indicator.getChildAt(1)).getText().toString());
		// the products table of the first page
		assertNotNull(findByText(pages, "稳健1号"));

		// Clicking the second title moves the pager to page 1; the selected title turns black and
		// the other gray.
		indicator.getChildAt(1).performClick();
		assertEquals(1, pages.getCurrentItem());
		assertEquals(Color.BLACK, ((TextView) indicator.getChildAt(1)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) indicator.getChildAt(0)).getCurrentTextColor());
	}
}
