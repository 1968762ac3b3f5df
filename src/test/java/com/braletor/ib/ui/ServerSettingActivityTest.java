package com.braletor.ib.ui;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ServerSettingActivityTest extends ServerTestCase {

	/**
	 * Saving must confirm with a toast and close the settings screen.
	 */
	private void saveSettings(String host, String port, String projectId) {
		ServerSettingActivity settings = Robolectric.setupActivity(ServerSettingActivity.class);
		((EditText) settings.findViewById(R.id.i_ip_address)).setText(host);
		((EditText) settings.findViewById(R.id.i_port)).setText(port);
		((EditText) settings.findViewById(R.id.i_project_id)).setText(projectId);
		TestSupport.findByText(settings.getWindow().getDecorView(), "保存").performClick();
		assertEquals("服务器设置保存成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
	}

	private String loginToast() {
		// The toast from saving settings is reset so it is not read as the login's answer.
		ShadowToast.reset();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.i_user)).setText("zhangsan");
		((EditText) login.findViewById(R.id.i_pass)).setText("123456");
		login.findViewById(R.id.i_submit).performClick();
		// A login ends either in a toast or in the gesture screen. A successful one shows no
		// toast, so the result is null.
		waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivityForResult() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void savedSettingsAreWhereTheLoginGoes() {
		// An unknown project id still reaches this server and gets a 404, which shows that the
		// saved host and port were used.
		saveSettings(" 127.0.0.1 ", String.valueOf(server.port()), "other");
		assertEquals("网络异常，错误码：404", loginToast());

		saveSettings("127.0.0.1", String.valueOf(server.port()), "lmsp");
		ServerSettingActivity reopened = Robolectric.setupActivity(ServerSettingActivity.class);
		assertEquals("127.0.0.1", ((EditText) reopened.findViewById(R.id.i_ip_address)).getText().toString());
		assertEquals(null, loginToast());
	}

	@Test
	public void aServerThatIsNotThereIsANetworkFailure() {
		// With the server stopped, the connection itself fails, so the toast has the
		// network-failure text and no HTTP code.
		server.stop();
		saveSettings("127.0.0.1", String.valueOf(server.port()), "lmsp");
		assertEquals("网络连接失败，请检查网络设置", loginToast());
	}
}
