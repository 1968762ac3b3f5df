package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braletor.R;
import com.braletor.TestSupport;
import com.braletor.ib.common.ConfigManager;
import com.braletor.ib.common.HandPasswordUtil;
import com.braletor.ib.ui.LoginActivity;
import com.braletor.ib.util.XDecoderUtil;
import com.braletor.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * This class starts no server for the whole class; only the first test starts one itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {
	private final ConfigManager config = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
	private Activity tabs;

	@Before
	public void setUp() {
		// what the login saved
		config.saveShare("username", "zhangsan");
		// The stored password is a hash of user name and password, and the confirm dialog checks
		// what is typed against it.
		config.saveShare("password", XDecoderUtil.hash("zhangsan", "123456"));
		// A bare Activity hosts the screen as the tabs would. Activities the screen starts are
		// recorded on this host.
		tabs = Robolectric.setupActivity(Activity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** clicks the view and answers the dialog that asks for the login password */
	private static void confirm(MeActivity me, int clicked, String password) {
		me.findViewById(clicked).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.et_pwd)).setText(password);
		ask.findViewById(R.id.tv_confirm).performClick();
	}

	@Test
	public void showsTheBrokerFromTheServerAndLogsOut() throws Exception {
		StandInServer server = TestSupport.startServer();
		MeActivity me = TestSupport.embed(MeActivity.class, tabs);
		waitFor(() -> text(me, R.id.tv_jjrxm_am).length() > 0);
		// The server is stopped once the name shows, so the checks below read only what was
		// already loaded.
		server.stop();
		assertEquals("张三", text(me, R.id.tv_jjrxm_am));
		assertEquals("10001", text(me, R.id.tv_jjrbh_am));
		assertEquals("13800000001", config.getStringShare("jjrsjh"));

		me.findViewById(R.id.btn_logout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		// Logout's first broadcast is CLEAR_UN_AND_PASS with cuandp set to true.
		Intent clear = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("CLEAR_UN_AND_PASS", clear.getAction());
		assertTrue(clear.getBooleanExtra("cuandp", false));
		assertTrue(me.isFinishing());
	}

	@Test
	public void theGestureIsSwitchedOnlyAfterTheLoginPasswordIsConfirmed() {
		config.saveShare("jjrxm", "张三");
		config.saveShare("jjrid", "JJR0001");
		config.saveShare("jjrsjh", "13800000001");
		MeActivity me = TestSupport.embed(MeActivity.class, tabs);
		ToggleButton toggle = (ToggleButton) me.findViewById(R.id.tbtn_switchhp);
		assertFalse(toggle.isChecked());
		assertEquals(View.GONE, me.findViewById(R.id.rl_updatehandpassword).getVisibility());

		// A wrong password leaves the toggle off.
		confirm(me, R.id.tbtn_switchhp, "654321");
		assertEquals("密码输入不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(toggle.isChecked());

		// The right password opens gesture setup instead of turning the toggle on directly.
		confirm(me, R.id.tbtn_switchhp, "123456");
		assertEquals(HandPasswordActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		// With a gesture saved, as setup would leave it, a newly embedded screen shows the entry
		// for changing the gesture.
		HandPasswordUtil.instance().savePassword("0125");
		me = TestSupport.embed(MeActivity.class, tabs);
		assertEquals(View.VISIBLE, me.findViewById(R.id.rl_updatehandpassword).getVisibility());
		confirm(me, R.id.rl_updatehandpassword, "123456");
		assertTrue(shadowOf(tabs).getNextStartedActivity().getBooleanExtra("modifyPwd", false));
		// Switching off with the right password clears the saved gesture and hides the change
		// entry straight away.
		confirm(me, R.id.tbtn_switchhp, "123456");
		assertFalse(HandPasswordUtil.instance().whetherSetHandpwd());
		assertEquals(View.GONE, me.findViewById(R.id.rl_updatehandpassword).getVisibility());
	}

	@Test
	public void openedAloneItAsksForThePasswordOverItself() {
		config.saveShare("jjrxm", "张三");
		config.saveShare("jjrid", "JJR0001");
		config.saveShare("jjrsjh", "13800000001");
		HandPasswordUtil.instance().savePassword("0125");
		// With no host, the dialogs and started activities belong to the screen itself.
		MeActivity me = Robolectric.setupActivity(MeActivity.class);
		confirm(me, R.id.tbtn_switchhp, "654321");
		assertEquals("密码输入不正确", ShadowToast.getTextOfLatestToast());
		confirm(me, R.id.rl_updatehandpassword, "123456");
		assertTrue(shadowOf(me).getNextStartedActivity().getBooleanExtra("modifyPwd", false));
	}
}
