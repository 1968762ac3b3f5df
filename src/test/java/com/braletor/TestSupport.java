package com.braletor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.common.ConfigManager;
import com.braletor.server.StandInServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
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
		setUpDevice();
		return server;
	}

	/**
	 * the device: the phone's IMEI, which the app reads with READ_PHONE_STATE granted at
	 * install, and its download manager, which numbers downloads from 1 (Robolectric's from 0)
	 */
	public static void setUpDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
	}

	/** the network down, the server out of the app's reach, or up again */
	public static void network(StandInServer server, boolean up) {
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).getSP().edit()
				.putString("port", up ? String.valueOf(server.port()) : "1").commit();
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
		shadowOf(controller.get()).setParent(parent);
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

	/**
	 * the device's download manager at work: fetches each download the app enqueued from its
	 * URI into its destination, then broadcasts that it completed; returns how many it did
	 */
	public static int completeDownloads(int done) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		for (long id = done + 1; id <= downloads.getRequestCount(); id++, done++) {
			ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
			File file = new File(request.getDestination().getPath());
			file.getParentFile().mkdirs();
			try (InputStream in = new URL(request.getUri().toString()).openStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		return done;
	}

	/** the first shown view under root that shows the text, or the hint of an empty field */
	public static View findByText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && (text.equals(((TextView) root).getText().toString())
				|| ((TextView) root).getText().length() == 0 && text.equals(String.valueOf(((TextView) root).getHint())))) {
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

	/** the rows a pull-to-refresh list shows, without its header and footer */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/** scrolls a list to the position as a user's fling would, and lets it come to rest */
	public static void scrollTo(ListView list, int position) {
		if (list.isInTouchMode()) {
			// in touch mode a list whose rows changed keeps its first row on its next layout: lay them out first
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		}
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** scrolls a list to its top, pulls it down and lets go */
	public static void pullDown(ListView list) {
		scrollTo(list, 0);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** scrolls a list of more than two pages (of 20 rows) to its end twice, the second time while the page loads, until it shows two pages */
	public static void pageWhileLoading(ListView list) {
		scrollTo(list, list.getCount() - 1);
		scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 40);
	}

	/** pages a list as pageWhileLoading does, then to its end with the network down and again with it up, until it shows all its rows */
	public static void pageToTheEnd(StandInServer server, ListView list, int all) {
		pageWhileLoading(list);
		network(server, false);
		scrollTo(list, list.getCount() - 1);
		waitFor(() -> "加载失败".equals(footer(list)));
		network(server, true);
		scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == all);
	}

	/** pulls a list down while its next page loads, until it shows its first page again */
	public static void pullWhileLoading(ListView list) {
		scrollTo(list, list.getCount() - 1);
		pullDown(list);
		waitFor(() -> "更多".equals(footer(list)));
		assertEquals(20, rows(list));
	}

	/** searches a list for the text with the field's enter key while its next page loads, until it shows all it found */
	public static void searchWhileLoading(ListView list, EditText field, String text) {
		scrollTo(list, list.getCount() - 1);
		field.setText(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> "已加载全部".equals(footer(list)));
	}

	/** pulls a list down with the network down, then again with it up, until it shows its first page again */
	public static void refreshAfterAFailure(StandInServer server, ListView list) {
		network(server, false);
		pullDown(list);
		waitFor(() -> "加载失败".equals(footer(list)));
		network(server, true);
		pullDown(list);
		waitFor(() -> rows(list) == 20);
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

	/** the message under a pull-to-refresh list: more, loading, all loaded, none, failed */
	public static String footer(ListView list) {
		return ((TextView) list.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	/** picks a date (month from 1) in the dialog that the date field opens, as a user does */
	public static void pickDate(Activity screen, int field, int year, int month, int day) {
		screen.findViewById(field).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.year)).setText(String.valueOf(year));
		((EditText) dialog.findViewById(R.id.month)).setText(String.valueOf(month));
		((EditText) dialog.findViewById(R.id.day)).setText(String.valueOf(day));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
	}
}
