package com.braletor.ib.ui;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.ib.common.ConfigManager;
import com.braletor.ib.common.HttpHelper;
import com.braletor.ib.ui.module.approval.HandPasswordActivity;
import com.braletor.ib.util.XDecoderUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestCase {
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.setupActivity(LoginActivity.class);
	}

	private void login(String user, String password) {
		((EditText) activity.findViewById(R.id.i_user)).setText(user);
		((EditText) activity.findViewById(R.id.i_pass)).setText(password);
		activity.findViewById(R.id.i_submit).performClick();
	}

	@Test
	public void rightPasswordGoesThroughToTheGesturePassword() throws Exception {
		login("zhangsan", "123456");
		// The login answer comes back asynchronously, so the test waits for the next screen
		// instead of checking it at once.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(HandPasswordActivity.class.getName(), next.getComponent().getClassName());
		ConfigManager config = ConfigManager.getInstance(activity);
		assertEquals("张三", config.getStringShare("jjrxm"));
		assertEquals("zhangsan", config.getStringShare("username"));
		// The stored password must not decode back to the typed text under the key "password".
		assertNotEquals("123456", XDecoderUtil.decode("password", config.getStringShare("password")));
		// The cookie must carry the session id that the server recorded for this login.
		assertEquals("sid=" + server.table("sessions").getJSONObject(0).getString("sid"), HttpHelper.getCookie());
		// Logging in also registers the device with the server under this serial.
		assertEquals("860000000000001", server.table("devices").getJSONObject(0).getString("driverSno"));
		// The server's tab layout is cached as JSON under ui_config, and its first entry must be
		// tabOne.
		assertEquals("tabOne", com.braletor.ib.util.ParserUtil.jsonStrToList(config.getStringShare("ui_config")).get(0).get("tag"));
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() {
		login("zhangsan", "654321");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login must start no screen.
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreAskedFor() {
		// Empty fields are caught before any request is made, so the toast is checked without
		// waiting.
		login("", "123456");
		assertEquals("您未输入用户名，请输入", ShadowToast.getTextOfLatestToast());
		login("zhangsan", "");
		assertEquals("您未输入密码，请输入", ShadowToast.getTextOfLatestToast());
	}
}
