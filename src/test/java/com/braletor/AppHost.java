package com.braletor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.braletor.ib.ui.base.BaseCustomActivity;

import cn.jpush.android.api.JPushInterface;
import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host for trying it by hand, a stand-in for the device: Robolectric runs the
 * manifest's launcher Activity against the server the app is set to (127.0.0.1:8080 by default),
 * follows the Activities it starts, and prints what each screen shows.
 * Steps, given in -Dsteps and separated by ';':
 * type <view id> <text> | click <view id or shown text> | draw <view id> <cells 0-8> | tab <tag> | back
 * | push <notification text> (opened by the user) | away <seconds> (the app in the background)
 * | start <Activity class> [<extra>=<value> ...] (an Activity that the app does not start itself, started as Android can)
 * | enter <view id> (the keyboard's enter key) | touch <dx>,<dy> <view id or shown text> (a finger put on the view,
 * moved and lifted: 0,0 is a tap, -100,0 a swipe to the left, 0,300 a pull down);
 * a shown dialog or popup takes the touches before the screen
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<Activity> stack = new ArrayDeque<Activity>();
	/** the activities started for a result, with the intent that started them */
	private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();
	private final Map<String, Activity> tabContents = new HashMap<String, Activity>();
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	private final Set<Activity> stopped = new HashSet<Activity>();
	private int toastsShown;
	private int downloadsDone;

	@Test
	public void run() throws Exception {
		TestSupport.setUpDevice();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), false);
		settle();
		print();
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step.trim().isEmpty()) {
				System.out.println("> " + step.trim());
				perform(step.trim().split(" ", 3));
				settle();
				print();
			}
		}
	}

	private Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return started(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the module a BaseCustomActivity tab shows, embedded in the tabs; the container itself when there is none */
	private Activity embedModule(String module, Activity tabs, Intent container) {
		try {
			return started(TestSupport.embedded(Class.forName(module).asSubclass(Activity.class), tabs).setup());
		} catch (ClassNotFoundException e) {
			return start(container);
		}
	}

	private Activity started(ActivityController<? extends Activity> controller) {
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** the open Activity that an intent brings back, when its launchMode is singleTask */
	private Activity singleTaskOpen(Intent intent) throws PackageManager.NameNotFoundException {
		if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (Activity open : stack) {
				if (open.getClass().getName().equals(intent.getComponent().getClassName())) {
					return open;
				}
			}
		}
		return null;
	}

	/** a dialog shown over the screen, if any */
	private static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** a popup window shown over the screen, if any */
	private PopupWindow popup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** opens a screen over the top one, which pauses before it starts and stops after it, as on a device */
	private void open(Intent intent, boolean forResult) {
		Set<Activity> below = stack.isEmpty() ? new LinkedHashSet<Activity>() : shown();
		for (Activity a : below) {
			controllers.get(a).pause();
		}
		Activity activity = start(intent);
		if (forResult) {
			requests.put(activity, intent);
		}
		for (Activity a : below) {
			controllers.get(a).stop();
			stopped.add(a);
		}
		stack.push(activity);
	}

	/**
	 * the top screens go down to the one kept: the top pauses, the kept one comes back with its tab content,
	 * gets the result the top gives it if it asked for one, resumes, and the ones gone stop
	 */
	private void closeTo(Activity kept) {
		Activity top = stack.peek();
		controllers.get(top).pause();
		List<Activity> gone = new ArrayList<Activity>();
		while (stack.peek() != kept) {
			gone.add(stack.pop());
		}
		Set<Activity> shown = shown();
		for (Activity a : shown) {
			if (stopped.remove(a)) {
				controllers.get(a).restart();
			}
		}
		if (requests.containsKey(top)) {
			shadowOf(kept).receiveResult(requests.remove(top), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		}
		for (Activity a : shown) {
			controllers.get(a).resume();
		}
		for (Activity a : gone) {
			if (!stopped.remove(a)) {
				controllers.get(a).stop();
			}
			controllers.remove(a).destroy();
		}
	}

	/** the top screen, and the tab content it shows */
	private Set<Activity> shown() {
		return new LinkedHashSet<Activity>(Arrays.asList(stack.peek(), focus()));
	}

	/** the activity a user's touches go to: the top one, or the open tab's content */
	private Activity focus() {
		Activity top = stack.peek();
		if (top instanceof TabActivity) {
			String tag = ((TabActivity) top).getTabHost().getCurrentTabTag();
			if (!tabContents.containsKey(tag)) {
				Intent content = shadowOf(shadowOf(((TabActivity) top).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
				tabContents.put(tag, content.getComponent().getClassName().equals(BaseCustomActivity.class.getName())
						? embedModule(content.getStringExtra("url"), top, content) : start(content));
			}
			return tabContents.get(tag);
		}
		return top;
	}

	private View find(String idOrText) {
		View root = popup() != null ? popup().getContentView() : (dialog() != null ? dialog().getWindow() : focus().getWindow()).getDecorView();
		int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
		View view = id != 0 ? root.findViewById(id) : null;
		view = view != null ? view : TestSupport.findByText(root, idOrText);
		if (view == null) {
			throw new IllegalArgumentException("no view " + idOrText + " on this screen");
		}
		return view;
	}

	private void perform(String[] step) throws InterruptedException {
		switch (step[0]) {
		case "type":
			((EditText) find(step[1])).setText(step.length > 2 ? step[2] : "");
			break;
		case "click":
			click(find(step.length > 2 ? step[1] + " " + step[2] : step[1]));
			break;
		case "draw":
			String[] cells = step[2].split(",");
			int[] points = new int[cells.length];
			for (int i = 0; i < cells.length; i++) {
				points[i] = Integer.parseInt(cells[i].trim());
			}
			TestSupport.drawGesture(find(step[1]), points);
			break;
		case "tab":
			((TabActivity) stack.peek()).getTabHost().setCurrentTabByTag(step[1]);
			break;
		case "push":
			app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_ALERT, step[1]));
			break;
		case "away":
			// the app in the background for some seconds: every Activity stops, the shown ones last as
			// ActivityGroup stops its children after itself; then the shown ones come back
			Set<Activity> shown = shown();
			Set<Activity> all = new LinkedHashSet<Activity>(controllers.keySet());
			all.removeAll(shown);
			all.addAll(shown);
			for (Activity a : all) {
				if (stopped.add(a)) {
					controllers.get(a).pause().stop();
				}
			}
			Thread.sleep(Long.parseLong(step[1]) * 1000);
			for (Activity a : shown) {
				stopped.remove(a);
				controllers.get(a).restart().resume();
			}
			break;
		case "start":
			Intent intent = new Intent().setClassName(app, step[1]);
			for (String extra : step.length > 2 ? step[2].split(" ") : new String[0]) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
			open(intent, false);
			break;
		case "back":
			focus().onBackPressed();
			break;
		case "enter":
			View field = find(step[1]);
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			break;
		case "touch":
			touch(find(step[2]), step[1].split(","));
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step[0]);
		}
	}

	/** a touch is the click of the nearest clickable view it is in; on a list's row, its item click */
	private static void click(View view) {
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.isClickable()) {
				row.performClick();
				return;
			}
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** a finger put on the middle of the view (of its row in a list), scrolled into sight, moved by dx,dy and lifted, as its window dispatches it */
	private static void touch(View view, String[] by) {
		View shown = view;
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			shown = row.getParent() instanceof AdapterView ? row : shown;
		}
		if (shown == view) {
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		}
		view = shown;
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			float dx = action == MotionEvent.ACTION_DOWN ? 0 : Float.parseFloat(by[0]);
			float dy = action == MotionEvent.ACTION_DOWN ? 0 : Float.parseFloat(by[1]);
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + dx, y + dy, 0));
		}
	}

	/** follows started and finished activities until the screen has been still for a second, with no progress shown */
	private void settle() throws Exception {
		String last = "";
		long stillSince = System.currentTimeMillis();
		long end = stillSince + 30000;
		while (System.currentTimeMillis() < end && (System.currentTimeMillis() - stillSince < 1000 || dialog() instanceof ProgressDialog)) {
			TestSupport.idleMainLooper();
			downloadsDone = TestSupport.completeDownloads(downloadsDone);
			Activity top = stack.peek();
			ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			Activity running = started == null || started.intent.getComponent() == null ? null : singleTaskOpen(started.intent);
			if (started != null && started.intent.getComponent() == null) {
				// another app's screen (share, install): shown as the intent that asks for it
				System.out.println("-> " + started.intent + (started.intent.hasExtra(Intent.EXTRA_INTENT)
						? " " + started.intent.getParcelableExtra(Intent.EXTRA_INTENT) + " " + ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getExtras() : ""));
			} else if (running != null) {
				closeTo(running);
			} else if (started != null) {
				open(started.intent, started.requestCode >= 0);
			} else if (top.isFinishing() && stack.size() > 1) {
				closeTo((Activity) stack.toArray()[1]);
			}
			String now = stack.peek().getClass().getName() + screen(focus().getWindow().getDecorView()) + ShadowToast.shownToastCount()
					+ (dialog() != null ? screen(dialog().getWindow().getDecorView()) : "");
			if (!now.equals(last)) {
				last = now;
				stillSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
	}

	private void print() {
		if (toastsShown < ShadowToast.shownToastCount()) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Activity top = stack.peek();
		System.out.println("== " + top.getClass().getSimpleName());
		if (top instanceof TabActivity) {
			TabHost host = ((TabActivity) top).getTabHost();
			List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
			for (TabHost.TabSpec spec : specs) {
				String mark = spec.getTag().equals(host.getCurrentTabTag()) ? "*" : " ";
				System.out.println(" " + mark + "tab " + spec.getTag() + ": " + shadowOf(spec).getIndicatorLabel());
			}
			System.out.println("-- " + focus().getClass().getSimpleName());
		}
		System.out.print(screen(focus().getWindow().getDecorView()));
		if (dialog() != null) {
			System.out.println("-- dialog");
			System.out.print(screen(dialog().getWindow().getDecorView()));
		}
		if (popup() != null) {
			System.out.println("-- popup");
			System.out.print(screen(popup().getContentView()));
		}
	}

	/** the shown views with an id or a text, a line each */
	private String screen(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? "#" + app.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
			String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "(" + text.getHint() + ")";
			if (!id.isEmpty() || !shown.isEmpty()) {
				out.append("  ").append(view.getClass().getSimpleName()).append(id).append(": ").append(checked).append(shown).append('\n');
			}
		} else if (view instanceof PieChart && ((PieChart) view).getData() != null) {
			out.append("  PieChart").append(id).append(": ").append(((PieChart) view).getData().getXVals()).append('\n');
		} else if (!id.isEmpty() && !(view instanceof ViewGroup)) {
			out.append("  ").append(view.getClass().getSimpleName()).append(id).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(screen(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
