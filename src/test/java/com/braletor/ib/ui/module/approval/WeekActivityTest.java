package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WeekActivityTest extends ServerTestCase {

	/** lays the list out on the screen, and tells whether a row shows the text */
	private static boolean shows(ListView list, String text) {
		// findByText only sees rows the list has laid out, so the list is measured and laid out at
		// a fixed 480 by 800 first.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return TestSupport.findByText(list, text) != null;
	}

	/** a finger down on the list's row at the position, lifted dx pixels to its left (a tap when 0) */
	private static void touch(ListView list, int position, int dx) {
		// Called for its layout only, so the rows exist before one is looked up.
		shows(list, "");
		// getChildAt counts only laid-out rows, so the list position is offset by the first
		// visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = (row.getTop() + row.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		// Down and up share the time t; with dx 100 the finger goes down at x 300 and lifts at
		// 200.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300 - dx, y, 0));
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.m_schedule_list);
	}

	@Test
	public void reportsLoadPageByPageAndRefresh() {
		WeekActivity weeks = Robolectric.buildActivity(WeekActivity.class).setup().get();
		ListView list = list(weeks);
		// The first page holds 20 of the 22 reports.
		waitFor(() -> rows(list) == 20);
		assertEquals("周报(22)", ((TextView) weeks.findViewById(R.id.schedule_title_text)).getText().toString());
		// 2026-11-30 is report 1's date, which its entries screen shows too.
		assertTrue(shows(list, "2026-11-30"));

		TestSupport.scrollTo(list, list.getCount() - 1);
		// Scrolling to the end loads the last 2 rows, 20 + 2 = 22, and the footer says all are
		// loaded.
		waitFor(() -> rows(list) == 22);
		assertEquals("已加载全部", TestSupport.footer(list));

		TestSupport.pullDown(list);
		// A pull-down reloads from the first page, so the list drops back to 20.
		waitFor(() -> rows(list) == 20);
		back(weeks);
	}

	/** the back key pressed on a screen opened alone, which closes it */
	private static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aNewReportIsSavedWithItsFirstEntryAndListedFirst() throws Exception {
		WeekAddActivity add = Robolectric.buildActivity(WeekAddActivity.class).setup().get();
		Spinner days = (Spinner) add.findViewById(R.id.spinner2);
		// Both spinners get their items from the server; setSelection before that would have
		// nothing to select.
		waitFor(() -> days.getAdapter() != null && ((Spinner) add.findViewById(R.id.spinner1)).getAdapter() != null);
		// Index 2 is saved as 星期三.
		days.setSelection(2);
		((EditText) add.findViewById(R.id.editText2)).setText("新客户开户三户");
		((EditText) add.findViewById(R.id.editText5)).setText("拜访客户");
		add.findViewById(R.id.m_week_new).performClick();
		waitFor(add::isFinishing);
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

		// The new report is the table's first row; its reportTime 2026-12-21 is not typed by the
		// test.
		JSONObject report = server.table("weeks").getJSONObject(0);
		assertEquals("2026-12-21", report.getString("reportTime"));
		assertEquals("新客户开户三户", report.getString("preWeekView"));
		JSONObject entry = server.find("weekDays", "reportId", report.getString("reportId"));
		assertEquals("拜访客户", entry.getString("dayOverview"));
		assertEquals("星期三", entry.getString("dayOfWeek"));
	}

	@Test
	public void aSwipedReportIsDeletedWithItsEntries() throws Exception {
		WeekActivity weeks = Robolectric.buildActivity(WeekActivity.class).setup().get();
		ListView list = list(weeks);
		waitFor(() -> rows(list) == 20);
		// Position 1 is report 1; position 0 is held by the list's header.
		touch(list, 1, 100);
		assertTrue(shows(list, "删除"));
		TestSupport.findByText(list, "删除").performClick();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(19, rows(list));
		assertNull(server.find("weeks", "reportId", "1"));
		assertNull(server.find("weekDays", "reportId", "1"));
		// Deleting report 1 takes its entries with it and leaves report 2's.
		assertNotNull(server.find("weekDays", "reportId", "2"));

		touch(list, 1, 100);
		assertTrue(shows(list, "删除"));
		// With the server stopped the second delete fails and the 19 rows stay.
		server.stop();
		TestSupport.findByText(list, "删除").performClick();
		assertEquals("删除失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(19, rows(list));
	}

	/**
	 * The controller is kept so a test can take the entries screen through its lifecycle.
	 */
	private ActivityController<WeekListActivity> shownEntries;

	/** the entries of the first report, opened by a tap on its row */
	private WeekListActivity entries() {
		WeekActivity weeks = Robolectric.buildActivity(WeekActivity.class).setup().get();
		waitFor(() -> rows(list(weeks)) == 20);
		touch(list(weeks), 1, 0);
		Intent open = shadowOf(weeks).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("reportId"));
		shownEntries = Robolectric.buildActivity(WeekListActivity.class, open).setup();
		WeekListActivity entries = shownEntries.get();
		// Report 1 starts with 2 entries.
		waitFor(() -> list(entries).getCount() == 2);
		return entries;
	}

	@Test
	public void anEntryAddedToAReportGoesIntoIt() throws Exception {
		WeekListActivity entries = entries();
		assertEquals("2026-11-30", ((TextView) entries.findViewById(R.id.textView1)).getText().toString());
		entries.findViewById(R.id.m_week_new).performClick();
		// The add form gets the report's date and summary from the intent.
		WeekDayAddActivity add = Robolectric.buildActivity(WeekDayAddActivity.class, shadowOf(entries).getNextStartedActivity()).setup().get();
		assertEquals("2026-11-30", ((TextView) add.findViewById(R.id.editText1)).getText().toString());
		assertEquals("客户回访与开户跟进", ((EditText) add.findViewById(R.id.editText2)).getText().toString());
		waitFor(() -> ((Spinner) add.findViewById(R.id.spinner2)).getAdapter() != null);
		((EditText) add.findViewById(R.id.editText5)).setText("整理客户资料");
		add.findViewById(R.id.m_week_new).performClick();
		waitFor(add::isFinishing);

		// Adding an entry adds no report: there are still 22.
		assertEquals(22, server.table("weeks").length());
		assertEquals("1", server.find("weekDays", "dayOverview", "整理客户资料").getString("reportId"));
		// Going through stop and restart, as on a return from the add form, makes the list load
		// again and show the third entry.
		shownEntries.pause().stop().restart().start().resume();
		waitFor(() -> list(entries).getCount() == 3);
	}

	@Test
	public void aTappedEntryOpensWithItsValuesAndIsChanged() throws Exception {
		WeekListActivity entries = entries();
		touch(list(entries), 0, 0);
		WeekDayUpdateActivity update = Robolectric.buildActivity(WeekDayUpdateActivity.class, shadowOf(entries).getNextStartedActivity()).setup().get();
		EditText overview = (EditText) update.findViewById(R.id.editText5);
		assertEquals("回访存量客户三户", overview.getText().toString());
		assertEquals("营业部", ((EditText) update.findViewById(R.id.editText4)).getText().toString());
		waitFor(() -> ((Spinner) update.findViewById(R.id.spinner2)).getAdapter() != null);
		overview.setText("回访存量客户五户");
		update.findViewById(R.id.m_week_new).performClick();
		waitFor(update::isFinishing);

		JSONObject entry = server.find("weekDays", "detailId", "101");
		assertEquals("回访存量客户五户", entry.getString("dayOverview"));
		// The day was not touched and stays 星期一.
		assertEquals("星期一", entry.getString("dayOfWeek"));
	}

	@Test
	public void aSwipedEntryIsDeletedAloneFromItsReport() {
		WeekListActivity entries = entries();
		touch(list(entries), 0, 100);
		assertTrue(shows(list(entries), "删除"));
		TestSupport.findByText(list(entries), "删除").performClick();
		assertEquals(1, list(entries).getCount());
		assertNull(server.find("weekDays", "detailId", "101"));
		assertNotNull(server.find("weekDays", "detailId", "102"));
		// Only entry 101 goes; entry 102 and report 1 stay.
		assertNotNull(server.find("weeks", "reportId", "1"));

		touch(list(entries), 0, 100);
		assertTrue(shows(list(entries), "删除"));
		server.stop();
		TestSupport.findByText(list(entries), "删除").performClick();
		assertEquals("删除失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(entries).getCount());
		back(entries);
	}

	@Test
	public void anEntryWithoutItsOverviewIsRefused() {
		WeekListActivity entries = entries();
		entries.findViewById(R.id.m_week_new).performClick();
		// getNextStartedActivity takes intents in order, so the add intent is taken before the tap
		// records the update one.
		Intent toAdd = shadowOf(entries).getNextStartedActivity();
		touch(list(entries), 0, 0);
		Activity[] forms = {Robolectric.buildActivity(WeekAddActivity.class).setup().get(),
				Robolectric.buildActivity(WeekDayAddActivity.class, toAdd).setup().get(),
				Robolectric.buildActivity(WeekDayUpdateActivity.class, shadowOf(entries).getNextStartedActivity()).setup().get()};
		((EditText) forms[2].findViewById(R.id.editText5)).setText("");
		for (Activity form : forms) {
			ShadowToast.reset();
			form.findViewById(R.id.m_week_new).performClick();
			// Idling lets the refusal toast post before it is read.
			TestSupport.idleMainLooper();
			assertEquals("请填写工作内容概述!", ShadowToast.getTextOfLatestToast());
			assertFalse(form.isFinishing());
		}
		// None of the three forms saved: still 3 entries, and entry 101 keeps its text.
		assertEquals(3, server.table("weekDays").length());
		assertEquals("回访存量客户三户", server.find("weekDays", "detailId", "101").optString("dayOverview"));
	}

	@Test
	public void withoutTheServerTheListAndTheFormSayTheyFailed() {
		server.stop();
		WeekActivity weeks = Robolectric.buildActivity(WeekActivity.class).setup().get();
		// A failed first load shows 加载失败 in the footer and the network toast.
		waitFor(() -> "加载失败".equals(TestSupport.footer(list(weeks))));
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		TestSupport.pullDown(list(weeks));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// After the failed refresh the header is hidden again by a negative top padding.
		assertTrue(list(weeks).getAdapter().getView(0, null, list(weeks)).getPaddingTop() < 0);

		WeekAddActivity add = Robolectric.buildActivity(WeekAddActivity.class).setup().get();
		// The form still opens when its dictionary fails, and its save then fails while the form
		// stays open.
		waitFor(() -> "数据字典获取失败!".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) add.findViewById(R.id.editText5)).setText("拜访客户");
		add.findViewById(R.id.m_week_new).performClick();
		waitFor(() -> "保存失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}
}
