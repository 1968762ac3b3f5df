package com.braletor.ib.ui;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.ib.ui.base.BaseCustomActivity;
import com.braletor.ib.ui.base.BaseGridActivity;
import com.braletor.ib.ui.module.approval.HandPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppTabActivityTest extends ServerTestCase {

	/** logs in, draws the gesture twice, and opens the main tabs LoginActivity starts */
	private AppTabActivity loginToTabs() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.i_user)).setText("zhangsan");
		((EditText) login.findViewById(R.id.i_pass)).setText("123456");
		login.findViewById(R.id.i_submit).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent toGesture = shadowOf(login).getNextStartedActivityForResult().intent;
		HandPasswordActivity gesture = Robolectric.buildActivity(HandPasswordActivity.class, toGesture).setup().get();
		// The same pattern through dots 0, 1, 2 and 5 is drawn twice before the result is read.
		TestSupport.drawGesture(gesture.findViewById(R.id.hp_lock), 0, 1, 2, 5);
		TestSupport.drawGesture(gesture.findViewById(R.id.hp_lock), 0, 1, 2, 5);
		// The gesture screen was started for a result, so its code and intent are handed back to
		// LoginActivity by hand; only then does LoginActivity start the tabs.
		shadowOf(login).receiveResult(toGesture, shadowOf(gesture).getResultCode(), shadowOf(gesture).getResultIntent());
		Intent toTabs = shadowOf(login).getNextStartedActivity();
		assertEquals(AppTabActivity.class.getName(), toTabs.getComponent().getClassName());
		return Robolectric.buildActivity(AppTabActivity.class, toTabs).setup().get();
	}

	@Test
	public void tabsAreBuiltFromTheServersConfigAndOpenedByBroadcast() {
		AppTabActivity tabs = loginToTabs();
		TabHost host = tabs.getTabHost();
		// Titles and tags are checked in tab order, and they must match the ui_config the server
		// sent at login.
		String[] titles = {"客户", "工作", "产品", "应用", "我的"};
		String[] tags = {"tabOne", "tabTwo", "tabThree", "tabFour", "tabFive"};
		for (int i = 0; i < tags.length; i++) {
			assertEquals(titles[i], shadowOf(shadowOf(host).getSpecByTag(tags[i])).getIndicatorLabel());
		}
		// The fifth tab hosts BaseCustomActivity, and the class it shows is named in the url
		// extra.
		Intent me = shadowOf(shadowOf(host).getSpecByTag("tabFive")).getContentAsIntent();
		assertEquals(BaseCustomActivity.class.getName(), me.getComponent().getClassName());
		assertEquals("com.braletor.ib.ui.module.approval.MeActivity", me.getStringExtra("url"));

		// Any screen can switch tabs by an OPEN_TAB broadcast naming the tag in TAB_TO_OPEN.
		// Delivery is not immediate, so the test waits for it.
		tabs.sendBroadcast(new Intent("OPEN_TAB").putExtra("TAB_TO_OPEN", "tabFour"));
		waitFor(() -> "tabFour".equals(host.getCurrentTabTag()));
		Intent grid = shadowOf(shadowOf(host).getSpecByTag("tabFour")).getContentAsIntent();
		BaseGridActivity modules = Robolectric.buildActivity(BaseGridActivity.class, grid).setup().get();
		assertEquals("应用", ((TextView) modules.findViewById(R.id.title_text)).getText().toString());
		assertNotNull(TestSupport.findByText(modules.getWindow().getDecorView(), "周报"));
	}
}
