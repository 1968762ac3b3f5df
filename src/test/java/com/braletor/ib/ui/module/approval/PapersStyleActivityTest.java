package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PapersStyleActivityTest extends ServerTestCase {

	@Test
	public void aDocumentTypeIsChosen() {
		PapersStyleActivity papers = Robolectric.setupActivity(PapersStyleActivity.class);
		ListView list = (ListView) papers.findViewById(R.id.papers_list);
		waitFor(() -> list.getCount() == 6);

		// Picking a row finishes the screen and returns result code 3, with the type's code in
		// "papers" and its label in "papers_show".
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(papers.isFinishing());
		Intent chosen = shadowOf(papers).getResultIntent();
		assertEquals(3, shadowOf(papers).getResultCode());
		assertEquals("1", chosen.getStringExtra("papers"));
		assertEquals("护照", chosen.getStringExtra("papers_show"));
	}
}
