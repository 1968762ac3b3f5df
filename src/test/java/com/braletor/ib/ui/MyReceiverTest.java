package com.braletor.ib.ui;

import static com.braletor.TestSupport.idleMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braletor.ib.common.ConfigManager;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppTabActivity tabs;

	@Before
	public void setUp() {
		// The tab screen is built from this four-tab ui_config, so no login or server is needed.
		ConfigManager.getInstance(app).set("ui_config", "[{\"tag\":\"tabOne\",\"title\":\"客户\"},{\"tag\":\"tabTwo\",\"title\":\"工作\"},"
				+ "{\"tag\":\"tabThree\",\"title\":\"产品\"},{\"tag\":\"tabFour\",\"title\":\"应用\"}]");
		tabs = Robolectric.setupActivity(AppTabActivity.class);
	}

	/** the push client's broadcast when the user opens a notification with this text */
	private void open(String alert) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_ALERT, alert));
		idleMainLooper();
	}

	@Test
	public void anOpenedNotificationOpensTheTabItsTextNames() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Opening any notification must cancel every notification shown, and this one is there to
		// be cleared.
		notifications.notify(1, new Notification());
		// The text before the dash picks the tab, and this name maps to tabThree.
		open("产品-新品上线");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AppTabActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("tabThree", tabs.getTabHost().getCurrentTabTag());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void eachNameHasItsTabAndOthersLeaveTheTabsAsTheyAre() {
		open("待阅-周报");
		assertEquals("tabTwo", tabs.getTabHost().getCurrentTabTag());
		open("赎回提醒-产品到期");
		assertEquals("tabFour", tabs.getTabHost().getCurrentTabTag());
		// This name maps to no tab, so tabFour stays current.
		open("公告-放假通知");
		assertEquals("tabFour", tabs.getTabHost().getCurrentTabTag());
		open("客户-生日");
		assertEquals("tabOne", tabs.getTabHost().getCurrentTabTag());
		// Starts queued by the earlier opens are cleared so the check below sees only what an
		// empty text starts, which must be nothing.
		shadowOf(app).clearNextStartedActivities();
		open("");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
