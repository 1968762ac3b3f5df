package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ApprovedActivityTest extends ServerTestCase {
	private ApprovedActivity approved;
	private ListView list;

	@Before
	public void setUp() {
		approved = Robolectric.buildActivity(ApprovedActivity.class).setup().get();
		list = approved.findViewById(R.id.m_schedule_list);
		waitFor(() -> rows(list) > 0);
	}

	private String text(int id) {
		return ((TextView) approved.findViewById(id)).getText().toString();
	}

	@Test
	public void theDoneItemsPageAndOpenTheirInstance() {
		assertEquals(20, rows(list));
		assertEquals("已审列表(23)", text(R.id.schedule_title_text));
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 23);
		assertEquals("已加载全部", TestSupport.footer(list));

		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(approved).getNextStartedActivity();
		assertEquals(ApprovalDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("INS002", detail.getStringExtra("id"));
	}

	@Test
	public void aSearchStartsAgainFromItsFirstPage() {
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 23);
		EditText search = approved.findViewById(R.id.m_search_EditText);
		search.setText("报销");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(list) == 6);
		assertEquals("已审列表(6)", text(R.id.schedule_title_text));
	}
}
