package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SeeActivityTest extends ServerTestCase {

	@Test
	public void visitsSearchAndAreDeletedBySwipe() {
		// The title counts every visit the server holds, 23, the same number the save test finds
		// in the sees table before anything is saved.
		SeeActivity screen = Robolectric.setupActivity(SeeActivity.class);
		ListView list = CrmScreens.list(screen);
		assertEquals("拜访(23)", ((TextView) screen.findViewById(R.id.schedule_title_text)).getText().toString());
		CrmScreens.search(screen, "开户跟进");
		waitFor(() -> rows(list) == 5);
		// A swipe of -100 pixels on the row brings out its 删除 button, which the next line clicks.
		CrmScreens.touch(list, "开户跟进（长城汽车）", -100, 0);
		TestSupport.findByText(list, "删除").performClick();
		assertEquals(4, rows(list));
		// The visit with mbid 68000003 must be gone from the server as well as from the list, so
		// the delete reached it.
		assertNull(server.find("sees", "mbid", "68000003"));

		CrmScreens.touch(list, "开户跟进（华信机械）", -100, 0);
		// The server is stopped after the swipe and before the click, so only the delete request
		// fails: a toast, and the row count stays at 4.
		server.stop();
		TestSupport.findByText(list, "删除").performClick();
		assertEquals("删除失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows(list));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutTheServerThePeopleToPickSayTheyFailed() {
		server.stop();
		PeopleSelActivity people = Robolectric.setupActivity(PeopleSelActivity.class);
		// The people list loads in the background, so the failure toast only shows up after a
		// wait.
		waitFor(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		people.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		people.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(people.isFinishing());
	}

	@Test
	public void aNewVisitIsSavedWithItsCustomerContactPeopleAndStartDate() throws Exception {
		SeeAddActivity form = Robolectric.setupActivity(SeeAddActivity.class);
		// The theme is checked before the customer, and a refused save writes nothing: the table
		// still holds 23 visits.
		assertEquals("请填写主题!", CrmScreens.save(form));
		((EditText) form.findViewById(R.id.editText1)).setText("新产品路演");
		assertEquals("请选择服务客户!", CrmScreens.save(form));
		assertEquals(23, server.table("sees").length());

		form.findViewById(R.id.button3).performClick();
		CrmScreens.pick(form, "华信机械有限公司");
		form.findViewById(R.id.button1).performClick();
		ListView contacts = (ListView) CrmScreens.pick(form, "周建国").findViewById(R.id.m_schedule_list);
		assertEquals(2, contacts.getCount());
		form.findViewById(R.id.button2).performClick();
		CrmScreens.pick(form, "张三", "李四");
		assertEquals("张三 李四 ", ((TextView) form.findViewById(R.id.editText10)).getText().toString());

		long t = SystemClock.uptimeMillis();
		// The date field opens its dialog on a touch down, not on a click, so a raw ACTION_DOWN is
		// sent.
		form.findViewById(R.id.editText4).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2026, 10, 3);
		// updateDate takes a zero-based month, so 10 is November and the visit is saved as
		// 2026-11-03.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's date reach the field before the save reads it.
		TestSupport.idleMainLooper();
		// The condition calls save each time it is checked, so save is clicked until one returns
		// 保存成功!.
		waitFor(() -> "保存成功!".equals(CrmScreens.save(form)));
		JSONObject saved = server.find("sees", "theme", "新产品路演");
		// The test never sets the last two fields, so their 1s come from the form as it opens.
		assertEquals("66000001 67000001 10001 10002 2026-11-03 1 1", saved.getString("mbcustId") + " " + saved.getString("conctId") + " "
				+ saved.getString("value") + " " + saved.getString("mbvisitStartDate") + " " + saved.getString("mbvisitForm") + " "
				+ saved.getString("mbpreliminaryConclusion"));
	}

	@Test
	public void aTappedVisitOpensItsFormAndTheChangeIsSaved() throws Exception {
		SeeActivity screen = Robolectric.setupActivity(SeeActivity.class);
		CrmScreens.touch(CrmScreens.list(screen), "产品介绍（东方电子）", 0, 0);
		// The tap starts the form later, so the test waits until an intent is recorded.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		SeeUpdateActivity form = Robolectric.buildActivity(SeeUpdateActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("吴丽华", ((TextView) form.findViewById(R.id.editText9)).getText().toString());
		((EditText) form.findViewById(R.id.editText8)).setText("客户决定追加投资");
		waitFor(() -> "保存成功!".equals(CrmScreens.save(form)));
		JSONObject changed = server.find("sees", "mbid", "68000002");
		// Only the result was edited; the theme and customer are sent back unchanged.
		assertEquals("客户决定追加投资 产品介绍（东方电子） 66000002", changed.getString("visitResult") + " " + changed.getString("theme") + " " + changed.getString("mbcustId"));
	}
}
