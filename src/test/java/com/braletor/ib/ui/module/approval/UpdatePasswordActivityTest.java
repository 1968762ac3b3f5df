package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.ib.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdatePasswordActivityTest extends ServerTestCase {

	/** types into LoginActivity and tells whether it went on to the gesture password (screens started before do not count) */
	private static boolean logsIn(String password) {
		// Both toasts and recorded starts are cleared, so an earlier refusal or screen is not read
		// as this login's outcome.
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.i_user)).setText("zhangsan");
		((EditText) login.findViewById(R.id.i_pass)).setText(password);
		login.findViewById(R.id.i_submit).performClick();
		// A login ends either with a toast (refused) or with a screen started for a result (the
		// gesture password).
		waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivityForResult() != null);
		return ShadowToast.getLatestToast() == null;
	}

	private static void submit(UpdatePasswordActivity screen, String old, String new1, String new2) {
		// Cleared so that the toast read after the click is this submit's.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.et_oldpassword)).setText(old);
		((EditText) screen.findViewById(R.id.et_newpassword)).setText(new1);
		((EditText) screen.findViewById(R.id.et_newpassword2)).setText(new2);
		screen.findViewById(R.id.btn_submit).performClick();
	}

	/** submits and confirms "确认更改密码？", then waits for the server's answer */
	private static String change(UpdatePasswordActivity screen, String old, String new1) {
		submit(screen, old, new1, new1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aWrongOldPasswordIsRefusedAndARightOneChangesIt() {
		// The result is ignored; logging in gives the change a user, zhangsan, whose password is
		// 123456.
		logsIn("123456");
		UpdatePasswordActivity screen = Robolectric.setupActivity(UpdatePasswordActivity.class);
		assertEquals("原密码输入不正确，请重新输入", change(screen, "111111", "654321"));
		// A wrong old password also empties the old password field.
		assertEquals("", ((EditText) screen.findViewById(R.id.et_oldpassword)).getText().toString());

		assertEquals("密码修改成功，请重新登录", change(screen, "123456", "654321"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// After the change the old password is refused with 用户名或密码错误, and the new one logs in.
		assertFalse(logsIn("123456"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logsIn("654321"));
	}

	@Test
	public void theFormIsCheckedBeforeAnythingIsSent() {
		UpdatePasswordActivity screen = Robolectric.setupActivity(UpdatePasswordActivity.class);
		// The checks run in order: old password empty, confirmation empty, then a mismatch.
		submit(screen, "", "654321", "654321");
		assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
		submit(screen, "123456", "654321", "");
		assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
		submit(screen, "123456", "654321", "654322");
		assertEquals("新密码输入不一致请重新输入", ShadowToast.getTextOfLatestToast());
		// A mismatch empties the confirmation field.
		assertEquals("", ((EditText) screen.findViewById(R.id.et_newpassword2)).getText().toString());
		// No confirmation dialog ever opened, so nothing reached the server.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
