package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProjectSelActivityTest extends ServerTestCase {

	@Test
	public void theProjectsPickedAreHandedBack() {
		ProjectSelActivity screen = Robolectric.setupActivity(ProjectSelActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.m_schedule_list);
		waitFor(() -> list.getCount() == 5);
		CrmScreens.search(screen, "推广");
		waitFor(() -> list.getCount() == 3);
		for (String project : new String[] {"年度理财推广", "两融业务推广"}) {
			// Rows are clicked at the position found from their view, since the search changes
			// which rows are shown.
			list.performItemClick(CrmScreens.row(list, project), list.getPositionForView(CrmScreens.row(list, project)), 0);
		}
		TestSupport.findByText(screen.getWindow().getDecorView(), "确定").performClick();
		Intent result = shadowOf(screen).getResultIntent();
		// "value" wraps each picked code in commas with no doubling. "text" lists the names in the
		// same order, each followed by a space.
		assertEquals(",P01,P04,", result.getStringExtra("value"));
		assertEquals("年度理财推广 两融业务推广 ", result.getStringExtra("text"));
	}

	@Test
	public void aSecondSelectionOverTheFirstLeavesTheFirstsTicksAlone() {
		ProjectSelActivity first = Robolectric.setupActivity(ProjectSelActivity.class);
		ProjectSelActivity second = Robolectric.setupActivity(ProjectSelActivity.class);
		// Two screens are open at once and the later one picks first. Each must return only its
		// own tick, so the selection is kept per screen.
		for (ProjectSelActivity screen : new ProjectSelActivity[] {second, first}) {
			ListView list = (ListView) screen.findViewById(R.id.m_schedule_list);
			waitFor(() -> list.getCount() == 5);
			String project = screen == second ? "年度理财推广" : "两融业务推广";
			list.performItemClick(CrmScreens.row(list, project), list.getPositionForView(CrmScreens.row(list, project)), 0);
			TestSupport.findByText(screen.getWindow().getDecorView(), "确定").performClick();
		}
		assertEquals(",P01,", shadowOf(second).getResultIntent().getStringExtra("value"));
		assertEquals(",P04,", shadowOf(first).getResultIntent().getStringExtra("value"));
	}
}
