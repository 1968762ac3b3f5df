package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.widget.base.WorkFlowButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests of the approval detail screen, run against the test server's workflow instances and
 * recorded actions.
 */
public class ApprovalDetailActivityTest extends ServerTestCase {

	@Before
	public void setUp() throws Exception {
		// the form layouts, which the login stores
		ApiManager.getLayoutData(RuntimeEnvironment.getApplication());
	}

	/**
	 * Opens the instance as if started from ScheduleActivity. It returns once a toast shows (the
	 * failure path) or the main layout has children, so a caller can check either outcome.
	 */
	private static ApprovalDetailActivity open(String id) {
		ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class,
				new Intent().putExtra("id", id).putExtra("from", "ScheduleActivity")).setup().get();
		// && binds tighter than ||, so this reads: a toast, or (a ViewGroup that has children).
		waitFor(() -> ShadowToast.getLatestToast() != null || detail.findViewById(R.id.test_main_layout_id) instanceof ViewGroup
				&& ((ViewGroup) detail.findViewById(R.id.test_main_layout_id)).getChildCount() > 0);
		return detail;
	}

	private static View shown(ApprovalDetailActivity detail, String text) {
		View view = TestSupport.findByText(detail.findViewById(R.id.test_main_layout_id), text);
		assertNotNull(text, view);
		return view;
	}

	private static WorkFlowButton button(ApprovalDetailActivity detail, String title) {
		// The button row is taken as the parent of "驳回", so every lookup needs that button shown.
		// Each sibling is cast to WorkFlowButton.
		ViewGroup buttons = (ViewGroup) shown(detail, "驳回").getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (title.equals(((WorkFlowButton) buttons.getChildAt(i)).getText().toString())) {
				return (WorkFlowButton) buttons.getChildAt(i);
			}
		}
		// If no button has the title, the test fails with the title as the message.
		throw new AssertionError(title);
	}

	/**
	 * Waits for the first recorded action and returns entry 0, not the newest one.
	 */
	private JSONObject lastAction() throws Exception {
		waitFor(() -> server.table("workflowActions").length() > 0);
		return server.table("workflowActions").getJSONObject(0);
	}

	@Test
	public void theInstanceIsDrawnFromItsLayoutsAndAnActionReachesTheServer() throws Exception {
		ApprovalDetailActivity detail = open("INS001");
		shown(detail, "李四");
		shown(detail, "稳健1号");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_gotoFileLst).getVisibility());

		((EditText) shown(detail, "请输入审批意见")).setText("材料齐全");
		// shown returns the first view found with "同意", which need not be the row's button. The
		// button itself is clicked next and sends the action.
		shown(detail, "同意").performClick();
		button(detail, "同意").performClick();
		JSONObject action = lastAction();
		assertEquals("INS001", action.getString("insId"));
		assertEquals("agree", action.getString("action"));
		assertEquals("材料齐全", action.getString("opinion"));
		// The test sets neither result nor notify, so these two values come from the screen.
		assertEquals("1", action.getString("result"));
		assertEquals("sms", action.getString("notify"));
		// The success toast is checked only once the screen is finishing.
		waitFor(detail::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aButtonWithOptionsSendsTheChosenOne() throws Exception {
		ApprovalDetailActivity detail = open("INS001");
		button(detail, "转办").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the second option; in the test data it carries the id 1004.
		dialog.getListView().performItemClick(null, 1, 1);
		assertEquals("1004", lastAction().getString("optionId"));
	}

	@Test
	public void aClosedSectionOpensOnItsTitle() {
		ApprovalDetailActivity detail = open("INS002");
		// INS002's section starts closed, so "王五" is not in the view tree until "申请信息" is clicked.
		assertNull(TestSupport.findByText(detail.findViewById(R.id.test_main_layout_id), "王五"));
		shown(detail, "申请信息").performClick();
		shown(detail, "王五");
	}

	@Test
	public void anUnknownInstanceShowsTheServersMessage() {
		// open returns as soon as any toast exists; here it is the server's message for an unknown
		// id.
		open("INS404");
		assertEquals("流程实例不存在", ShadowToast.getTextOfLatestToast());
	}
}
