package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.footer;
import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.ib.common.ApiManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests of the customer list and its add and update forms. The list loads pages of 20 from 23
 * customers.
 */
public class CustActivityTest extends ServerTestCase {

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void customersPageSearchAndAreDeletedBySwipe() {
		CustActivity screen = Robolectric.setupActivity(CustActivity.class);
		ListView list = CrmScreens.list(screen);
		assertEquals(20, rows(list));
		assertEquals("客户(23)", text(screen, R.id.schedule_title_text));
		TestSupport.scrollTo(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 23);

		CrmScreens.search(screen, "电子");
		waitFor(() -> rows(list) == 5);
		// Swiping the row 100 px to the left shows its "删除" button.
		CrmScreens.touch(list, "东方电子有限公司", -100, 0);
		TestSupport.findByText(list, "删除").performClick();
		// The row leaves the list and the server record is gone with no wait in between.
		assertEquals(4, rows(list));
		assertNull(server.find("custs", "custName", "东方电子有限公司"));

		// After the delete, 22 customers remain, so a refresh shows the first page of 20.
		TestSupport.pullDown(list);
		waitFor(() -> rows(list) == 20);

		CrmScreens.touch(list, "华信机械有限公司", -100, 0);
		// The server is stopped between the swipe and the click, so the delete fails and all 20
		// rows stay.
		server.stop();
		TestSupport.findByText(list, "删除").performClick();
		assertEquals("删除失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(20, rows(list));
	}

	@Test
	public void aNewCustomerIsSavedWithThePeopleAndDepartmentPicked() throws Exception {
		Map<String, Object> login = new HashMap<String, Object>();
		login.put("userName", "zhangsan");
		login.put("password", "e14fcd72fc01736928c70c08a0328de5");
		// The login runs first because the form fills editText6 with the logged-in user's name.
		ApiManager.checkLogin(RuntimeEnvironment.getApplication(), login);
		CustAddActivity form = Robolectric.setupActivity(CustAddActivity.class);
		// Waits for both the user's name and spinner2's items before the first save.
		waitFor(() -> text(form, R.id.editText6).equals("张三") && ((Spinner) form.findViewById(R.id.spinner2)).getCount() > 0);
		// Validation runs in order: the name, then the "负责人". Neither attempt reaches the server,
		// which still holds 23 customers.
		assertEquals("请填写客户名称!", CrmScreens.save(form));
		((EditText) form.findViewById(R.id.editText1)).setText("海川物流有限公司");
		assertEquals("请选择客户负责人!", CrmScreens.save(form));
		assertEquals(23, server.table("custs").length());

		// button5 opens the person selection. Picking "王五" also fills the department, "上海营业部".
		form.findViewById(R.id.button5).performClick();
		CrmScreens.pick(form, "王五");
		waitFor(() -> text(form, R.id.editText7).equals("上海营业部"));
		((Spinner) form.findViewById(R.id.spinner1)).setSelection(2);
		waitFor(() -> ((Spinner) form.findViewById(R.id.spinner2)).getSelectedItem().toString().equals("软件开发"));
		assertEquals("保存成功!", CrmScreens.save(form));
		JSONObject saved = server.find("custs", "custName", "海川物流有限公司");
		// The expected values are joined with spaces, in the same order as the fields.
		assertEquals("JJR0003 D02 10001 C C01", saved.getString("khfzr") + " " + saved.getString("custOrgId") + " "
				+ saved.getString("xxgzr") + " " + saved.getString("custIndustryFlag") + " " + saved.getString("industryType1"));

		// A fresh list screen is built to check that a search finds the new customer.
		CustActivity screen = Robolectric.setupActivity(CustActivity.class);
		CrmScreens.search(screen, "海川");
		waitFor(() -> text(screen, R.id.schedule_title_text).equals("客户(1)"));
	}

	@Test
	public void aTappedCustomerOpensItsFormAndTheChangeIsSaved() throws Exception {
		CustActivity screen = Robolectric.setupActivity(CustActivity.class);
		CrmScreens.touch(CrmScreens.list(screen), "东方电子有限公司", 0, 0);
		// The tap starts the form asynchronously, so the test waits for the intent.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		CustUpdateActivity form = Robolectric.buildActivity(CustUpdateActivity.class, next).setup().get();
		assertEquals("李四", text(form, R.id.editText5));
		waitFor(() -> "电子设备制造".equals(String.valueOf(((Spinner) form.findViewById(R.id.spinner2)).getSelectedItem())));

		((EditText) form.findViewById(R.id.editText1)).setText("东方电子集团");
		// button7 opens the department selection; "深圳营业部" is saved as D03.
		form.findViewById(R.id.button7).performClick();
		CrmScreens.pick(form, "深圳营业部");
		assertEquals("保存成功!", CrmScreens.save(form));
		JSONObject changed = server.find("custs", "custId", "66000002");
		assertEquals("东方电子集团 D03 10002 A02", changed.getString("custName") + " " + changed.getString("custOrgId") + " "
				+ changed.getString("khfzr") + " " + changed.getString("industryType1"));
	}

	@Test
	public void aPageIsAskedOnceWhileItLoadsAndAgainWhenItOrARefreshFailed() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		CustActivity screen = Robolectric.setupActivity(CustActivity.class);
		ListView list = CrmScreens.list(screen);
		// 23 + 20 = 43 rows to page through.
		for (int i = 0; i < 20; i++) {
			server.table("custs").put(server.table("custs").opt(i));
		}
		TestSupport.pageToTheEnd(server, list, 43);
		TestSupport.refreshAfterAFailure(server, list);
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPullOrASearchWhileAPageLoadsStartsFromTheFirstPage() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		CustActivity screen = Robolectric.setupActivity(CustActivity.class);
		ListView list = CrmScreens.list(screen);
		TestSupport.pullWhileLoading(list);

		// Scrolling starts a page load, and the search made during it must end with 5 rows and the
		// footer "已加载全部".
		TestSupport.scrollTo(list, list.getCount() - 1);
		CrmScreens.search(screen, "电子");
		waitFor(() -> "已加载全部".equals(footer(list)));
		assertEquals("客户(5)", text(screen, R.id.schedule_title_text));
	}

	@Test
	public void theBackKeyLeavesTheScreenOpenedAlone() {
		CustActivity screen = Robolectric.setupActivity(CustActivity.class);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}
}
