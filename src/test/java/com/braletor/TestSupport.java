package com.braletor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.ib.common.ConfigManager;
import com.braletor.server.StandInServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the stand-in server on a free port with the app pointed at it,
 * the device's phone identity, waiting for the app's background tasks, and finding
 * and touching views as a user would.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** starts the stand-in server and saves its address as ServerSettingActivity does */
	public static StandInServer startServer() throws Exception {
		StandInServer server = new StandInServer(0, "lmsp");
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		ConfigManager.getInstance(app).getSP().edit()
				.putString("ip_address", "127.0.0.1")
				.putString("port", String.valueOf(server.port()))
				.putString("project_id", "lmsp")
				.putString("protocol", "http://")
				.commit();
		givePhoneIdentity();
		return server;
	}

	/** the phone's IMEI, which the app reads with READ_PHONE_STATE granted at install */
	public static void givePhoneIdentity() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	public static void idleMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * builds a module Activity as BaseCustomActivity hosts it on a device, with isParent and
	 * its parent set; Robolectric's ActivityThread cannot run LocalActivityManager itself
	 */
	public static <T extends Activity> T embed(Class<T> cls, Activity parent) {
		return embedded(cls, parent).setup().get();
	}

	/** the controller of such an embedded module, not created yet */
	public static <T extends Activity> ActivityController<T> embedded(Class<T> cls, Activity parent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent(parent, cls).putExtra("isParent", true));
		ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
		shadowOf(controller.get()).setParent(parent); // Robolectric answers getParent() from its shadow
		return controller;
	}

	/** runs the main looper until the condition holds, while background tasks finish */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** the first view under root that shows the text */
	public static View findByText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** draws a gesture through the cells (0-8, rows of three) of a square lock view */
	public static void drawGesture(View lock, int... cells) {
		lock.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = (cells[i] % 3 + 0.5f) * 100;
			float y = (cells[i] / 3 + 0.5f) * 100;
			lock.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
