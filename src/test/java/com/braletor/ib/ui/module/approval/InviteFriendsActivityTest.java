package com.braletor.ib.ui.module.approval;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.braletor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shared text has to repeat exactly the download address shown on screen, so changing either
 * one alone fails this test.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

	@Test
	public void sharesTheAppsDownloadAddress() {
		InviteFriendsActivity invite = Robolectric.setupActivity(InviteFriendsActivity.class);
		String url = "http://127.0.0.1:8080/lmsp/apkinstall/lmsp-ib-android.apk";
		assertEquals(url, ((TextView) invite.findViewById(R.id.tv_download_url)).getText().toString());

		invite.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The started activity is the chooser, and the message itself travels inside it as
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("我在用经纪人助手，下载地址：" + url, share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
