package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends ServerTestCase {

	/** opens About and waits until its check for updates has answered */
	private static AboutActivity openAbout() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		// The update check answers asynchronously, and until it does the label shows the checking
		// text.
		waitFor(() -> !update(about).equals("正在检查更新..."));
		return about;
	}

	private static String update(AboutActivity about) {
		return ((TextView) about.findViewById(R.id.tv_update)).getText().toString();
	}

	@Test
	public void showsTheVersionFindsTheNewerOneAndDownloadsIt() throws Exception {
		AboutActivity about = openAbout();
		assertEquals("经纪人助手 版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		// The server offers a newer version than the installed 1.0, so the label shows its notes.
		assertEquals("发现新版本 1.1：修改密码、检查更新与邀请好友", update(about));

		about.findViewById(R.id.btn_update).performClick();
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		// The download ends with an install intent typed as an Android package and pointing at the
		// saved file.
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("stand-in apk of 经纪人助手 1.1",
				new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void noNewerVersionOrNoServerOffersNoDownload() throws Exception {
		// With versionCode 1 on the server nothing newer is found, and the download button is
		// hidden.
		server.table("versions").getJSONObject(0).put("versionCode", 1);
		AboutActivity about = openAbout();
		assertEquals("已是最新版本", update(about));
		assertEquals(View.GONE, about.findViewById(R.id.btn_update).getVisibility());

		// A stopped server must give the failure text rather than the earlier result.
		server.stop();
		assertEquals("检查更新失败，请稍后再试", update(openAbout()));
	}
}
