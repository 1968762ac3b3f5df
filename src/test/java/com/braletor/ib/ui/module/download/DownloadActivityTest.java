package com.braletor.ib.ui.module.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DownloadActivityTest extends ServerTestCase {
	/**
	 * One file; it is saved as fileId-fileName, here D002-风险揭示书.txt.
	 */
	private static final String FILES = "[{\"fileId\":\"D002\",\"fileName\":\"风险揭示书.txt\",\"creator\":\"管理员\",\"createDate\":\"2026-12-02\"}]";
	private ActivityController<DownloadActivity> controller;
	private Button button;

	@Before
	public void setUp() throws Exception {
		controller = Robolectric.buildActivity(DownloadActivity.class, new Intent().putExtra("files", FILES));
		DownloadActivity files = controller.setup().get();
		button = (Button) files.findViewById(R.id.download_bt);
	}

	@Test
	public void anAttachmentDownloadsFromTheServer() throws Exception {
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// While the download runs, the same button cancels it.
		assertEquals("取消", button.getText().toString());

		// Exactly one pending download is expected and completed.
		assertEquals(1, TestSupport.completeDownloads(0));
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "D002-风险揭示书.txt");
		assertEquals("理财非存款，产品有风险，投资须谨慎。", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// The completion broadcast reaches the screen on the main looper, which turns the button
		// to 打开.
		TestSupport.idleMainLooper();
		assertEquals("打开", button.getText().toString());
	}

	@Test
	public void aDownloadCanBeCancelled() {
		button.performClick();
		// A second click while downloading cancels, and the button goes back to 下载.
		button.performClick();
		assertEquals("下载", button.getText().toString());
	}

	@Test
	public void closingTheScreenStopsListeningForDownloads() {
		controller.destroy();
		// Destroying the screen must leave no receiver for ACTION_DOWNLOAD_COMPLETE.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
	}
}
