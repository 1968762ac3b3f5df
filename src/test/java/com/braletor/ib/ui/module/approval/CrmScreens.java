package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests of the customer, contact and visit screens do as a user: search a list, swipe or tap
 * its rows, tick rows on a selection screen and come back with them, save a form.
 */
final class CrmScreens {

	private CrmScreens() {
	}

	/** the screen's list, once it shows a row */
	static ListView list(Activity screen) {
		// Waits for at least one row, not a given count.
		ListView list = (ListView) screen.findViewById(R.id.m_schedule_list);
		waitFor(() -> TestSupport.rows(list) > 0);
		return list;
	}

	/** types the keyword in the search field and presses enter (the screens search as the key goes down) */
	static void search(Activity screen, String keyword) {
		EditText field = (EditText) screen.findViewById(R.id.m_search_EditText);
		field.setText(keyword);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** the list's row that shows the text */
	static View row(ListView list, String text) {
		View row = TestSupport.findByText(list, text);
		// Climbs from the view showing the text to the list's direct child. If no view shows the
		// text, findByText gives null and this throws.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** a finger put on the row showing the text, moved by dx,dy and lifted: 0,0 is a tap */
	static void touch(ListView list, String text, float dx, float dy) {
		View row = row(list, text);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// The centre of the row in window coordinates, because the events go to the root view and
		// pass down the tree like a real touch.
		float x = at[0] + row.getWidth() / 2f;
		float y = at[1] + row.getHeight() / 2f;
		// All three events carry the same time. A dx of -100 is the left swipe that shows "删除".
		long t = SystemClock.uptimeMillis();
		View root = list.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Runs the handlers the touch posted, so the caller sees their effect.
		TestSupport.idleMainLooper();
	}

	/** opens the selection screen the form started, ticks the rows showing the texts and comes back with 确定 */
	static Activity pick(Activity form, String... texts) throws Exception {
		// The form must have started the selection screen for a result. Its class is read from the
		// intent, so one helper serves every selection screen.
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		Activity sel = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
		ListView list = (ListView) sel.findViewById(R.id.m_schedule_list);
		for (String text : texts) {
			// Rows load asynchronously, so each text is waited for before its row is ticked.
			waitFor(() -> TestSupport.findByText(list, text) != null);
			View row = row(list, text);
			// getPositionForView gives the adapter position, counting any header.
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		TestSupport.findByText(sel.getWindow().getDecorView(), "确定").performClick();
		// The selection screen's result is handed back to the form by hand.
		shadowOf(form).receiveResult(started.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		return sel;
	}

	/** clicks 保存 and gives the toast that answers */
	static String save(Activity form) {
		// The toasts are cleared so that the wait sees only the answer to this click.
		ShadowToast.reset();
		TestSupport.findByText(form.getWindow().getDecorView(), "保存").performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
