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
import com.braletor.ib.bean.Cust;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LinkActivityTest extends ServerTestCase {

	/**
	 * This sets the text directly, without key events, so only what the form reads when it saves
	 * is exercised.
	 */
	private static void type(android.app.Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void contactsSearchAndAreDeletedBySwipe() {
		LinkActivity screen = Robolectric.setupActivity(LinkActivity.class);
		ListView list = CrmScreens.list(screen);
		// The first page holds 20 contacts before any search is made.
		assertEquals(20, rows(list));
		CrmScreens.search(screen, "长城汽车");
		waitFor(() -> rows(list) == 2);
		// A 100 px leftward drag on the row uncovers its delete button.
		CrmScreens.touch(list, "郑志强", -100, 0);
		TestSupport.findByText(list, "删除").performClick();
		assertEquals(1, rows(list));
		// The delete has to remove the row on the server as well as in the list.
		assertNull(server.find("links", "conctName", "郑志强"));

		TestSupport.scrollTo(list, 0);
		CrmScreens.touch(list, "尤思远", -100, 0);
		// With the server stopped, this second delete fails. The row must stay and a failure toast
		// must appear.
		server.stop();
		TestSupport.findByText(list, "删除").performClick();
		assertEquals("删除失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(list));
		// Back is sent as a down and up pair, the way a real key press arrives.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPageAskedForAgainWhileItLoadsOrAfterItFailedIsLoadedOnce() throws Exception {
		// 20 copies of one contact push the list past its first page.
		for (int i = 0; i < 20; i++) {
			server.table("links").put(new JSONObject(server.find("links", "conctName", "周建国").toString()));
		}
		LinkActivity screen = Robolectric.setupActivity(LinkActivity.class);
		ListView list = CrmScreens.list(screen);
		server.table("links").put("");	// a row the server cannot read: the next page fails
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> "加载失败".equals(TestSupport.footer(list)));
		// Removing the unreadable row lets the page that failed load when it is asked for again.
		server.table("links").remove(server.table("links").length() - 1);
		// 43 is every row in the table, so a page loaded twice or skipped would change the count.
		TestSupport.pageWhileLoading(list);
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 43);
	}

	@Test
	public void aFailedRefreshSaysWhyAndPutsItsHeaderAway() {
		LinkActivity screen = Robolectric.setupActivity(LinkActivity.class);
		ListView list = CrmScreens.list(screen);
		server.stop();
		TestSupport.pullDown(list);
		waitFor(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		// A negative top padding on the header row at position 0 means the pull-down header has
		// been hidden again after the failure.
		assertTrue(list.getAdapter().getView(0, null, list).getPaddingTop() < 0);
	}

	@Test
	public void aNewContactIsSavedForThePickedCustomerWithTheBirthdayChosen() throws Exception {
		LinkAddActivity form = Robolectric.setupActivity(LinkAddActivity.class);
		type(form, R.id.editText1, "马文涛");
		type(form, R.id.editText5, "13911112222");
		form.findViewById(R.id.button3).performClick();
		CrmScreens.pick(form, "长城汽车配件有限公司");
		// The picked customer's name is shown with a trailing space.
		assertEquals("长城汽车配件有限公司 ", ((TextView) form.findViewById(R.id.editText2)).getText().toString());
		// The position choices arrive from the server after the pick. Until then, saving only asks
		// for a position, so this waits for the next complaint.
		waitFor(() -> !"请选择职位!".equals(CrmScreens.save(form)));
		assertEquals("请填写邮箱!", CrmScreens.save(form));

		// The date dialog opens on a touch-down on the field, not on a click.
		long t = SystemClock.uptimeMillis();
		form.findViewById(R.id.editText8).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// DatePicker months count from 0, so month 5 is June, and the birthday is saved as
		// 1985-06-15.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(1985, 5, 15);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is run so that the chosen date is in the field before saving.
		TestSupport.idleMainLooper();
		type(form, R.id.editText7, "mawt@kehu");
		assertEquals("保存成功!", CrmScreens.save(form));
		JSONObject saved = server.find("links", "conctName", "马文涛");
		// The saved fields are joined into one string so that a single failure shows all of them.
		// mbcustId is the picked customer's id.
		assertEquals("66000003 1985-06-15 13911112222 01 1 1", saved.getString("mbcustId") + " " + saved.getString("mbbirthday") + " "
				+ saved.getString("mbmobilenum") + " " + saved.getString("conctDutyFlag") + " " + saved.getString("isFrequently") + " " + saved.getString("sex"));
	}

	@Test
	public void aTappedContactOpensItsFormAndTheChangeIsSaved() {
		LinkActivity screen = Robolectric.setupActivity(LinkActivity.class);
		// A touch without a drag opens the contact instead of uncovering delete.
		CrmScreens.touch(CrmScreens.list(screen), "吴丽华", 0, 0);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// The captured intent is fed to a real form, so the form reads exactly the extras the list
		// sent.
		LinkUpdateActivity form = Robolectric.buildActivity(LinkUpdateActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("13900001037", ((TextView) form.findViewById(R.id.editText5)).getText().toString());
		type(form, R.id.editText5, "13622223333");
		waitFor(() -> "保存成功!".equals(CrmScreens.save(form)));
		// Changing the number must leave the rest of the contact, such as the customer name, as it
		// was.
		assertEquals("13622223333", server.find("links", "mbcustConctId", "67000002").optString("mbmobilenum"));
		assertEquals("东方电子有限公司", server.find("links", "mbcustConctId", "67000002").optString("custName"));
	}

	@Test
	public void theCustomersToPickAreThoseOfTheLastSearch() {
		CustSelActivity sel = Robolectric.setupActivity(CustSelActivity.class);
		ListView list = CrmScreens.list(sel);
		// Two searches go out back to back. Only the results of the last one may end up in the
		// list, whatever order the replies come in.
		CrmScreens.search(sel, "电子");
		CrmScreens.search(sel, "机械");
		waitFor(() -> list.getCount() == 3);
		assertEquals("华信机械有限公司", ((Cust) list.getItemAtPosition(0)).getCustName());
	}

	@Test
	public void customersToPickThatCannotBeLoadedSaySo() {
		TestSupport.network(server, false);
		Robolectric.setupActivity(CustSelActivity.class);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBackKeyLeavesTheCustomersToPickOpenedAlone() {
		CustSelActivity sel = Robolectric.setupActivity(CustSelActivity.class);
		sel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(sel.isFinishing());
	}
}
