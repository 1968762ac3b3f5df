package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LinkSelActivityTest extends ServerTestCase {

	@Test
	public void onlyTheCustomersContactsAreShownAndSearchedByName() {
		// Only the two contacts of customer 66000002 are listed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkSelActivity.class).putExtra("custid", "66000002");
		LinkSelActivity screen = Robolectric.buildActivity(LinkSelActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.m_schedule_list);
		waitFor(() -> list.getCount() == 2);
		CrmScreens.search(screen, "秦");
		waitFor(() -> list.getCount() == 1);
		// A name that belongs to a contact of another customer finds nothing here.
		CrmScreens.search(screen, "周建国");
		waitFor(() -> list.getCount() == 0);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutTheServerItSaysTheContactsFailed() {
		server.stop();
		Robolectric.buildActivity(LinkSelActivity.class, new Intent().putExtra("custid", "66000002")).setup();
		waitFor(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
	}
}
