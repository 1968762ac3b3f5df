package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.footer;
import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

public class AgentOptionActivityTest extends ServerTestCase {

	@Test
	public void anAgentFoundIsChosen() {
		AgentOptionActivity agents = Robolectric.setupActivity(AgentOptionActivity.class);
		ListView list = (ListView) agents.findViewById(R.id.agent_list);
		waitFor(() -> rows(list) == 20);

		EditText search = (EditText) agents.findViewById(R.id.m_search_agent);
		search.setText("13900000005");
		// Enter in the search box starts the search, and this phone number matches exactly one
		// agent.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(list) == 1);

		// Position 1 is the first agent in the list.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(agents.isFinishing());
		Intent chosen = shadowOf(agents).getResultIntent();
		// The caller receives result code 2 along with the chosen agent's name, ryid and phone.
		assertEquals(2, shadowOf(agents).getResultCode());
		assertEquals("杨磊", chosen.getStringExtra("agentName"));
		assertEquals(2005L, chosen.getLongExtra("ryid", 0));
		assertEquals("13900000005", chosen.getStringExtra("phone"));
	}

	@Test
	public void aPageIsAskedOnceWhileItLoadsAndAgainWhenItOrARefreshFailed() {
		// Touch mode is set before the activity is created, ahead of the scroll and pull helpers
		// used below.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		AgentOptionActivity agents = Robolectric.setupActivity(AgentOptionActivity.class);
		ListView list = (ListView) agents.findViewById(R.id.agent_list);
		waitFor(() -> rows(list) == 20);
		// Copies of the first 20 agents are appended, bringing the total to the 42 that the list
		// is paged through.
		for (int i = 0; i < 20; i++) {
			server.table("agents").put(server.table("agents").opt(i));
		}
		TestSupport.pageToTheEnd(server, list, 42);
		TestSupport.refreshAfterAFailure(server, list);
	}

	@Test
	public void aPullOrASearchWhileAPageLoadsStartsFromTheFirstPage() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		AgentOptionActivity agents = Robolectric.setupActivity(AgentOptionActivity.class);
		ListView list = (ListView) agents.findViewById(R.id.agent_list);
		waitFor(() -> rows(list) == 20);
		// A pull made while a page loads must restart from the first page.
		TestSupport.pullWhileLoading(list);

		TestSupport.searchWhileLoading(list, (EditText) agents.findViewById(R.id.m_search_agent), "13900000005");
		assertEquals(1, rows(list));
	}
}
