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
import com.braletor.ib.ui.module.download.DownloadActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationDetailActivityTest extends ServerTestCase {

	/**
	 * The notice loads after setup, so this waits until its title has arrived.
	 */
	private static NotificationDetailActivity open(String ggid) {
		NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
				new Intent().putExtra("ggid", ggid)).setup().get();
		waitFor(() -> text(detail, R.id.tv_ggbt).length() > 0);
		return detail;
	}

	private static String text(NotificationDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void aNoticeShowsItsTextAndOpensItsAttachments() throws Exception {
		NotificationDetailActivity detail = open("1001");
		assertEquals("季度业绩通报（第1期）", text(detail, R.id.tv_ggbt));
		assertEquals("系统公告", text(detail, R.id.tv_gglx));
		assertEquals("季度业绩通报的具体内容，请各位经纪人知悉。", text(detail, R.id.et_ggnr));

		// The attachments go to the download screen as a JSON array string in "files", one object
		// per file.
		detail.findViewById(R.id.tv_fj).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent files = shadowOf(detail).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), files.getComponent().getClassName());
		JSONArray list = new JSONArray(files.getStringExtra("files"));
		assertEquals(2, list.length());
		assertEquals("风险揭示书.txt", list.getJSONObject(1).getString("fileName"));
	}

	@Test
	public void aNoticeWithoutAttachmentsOffersNone() {
		// A notice without attachments hides the attachment entry.
		NotificationDetailActivity detail = open("1002");
		assertEquals("渠道公告", text(detail, R.id.tv_gglx));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_fj).getVisibility());
	}
}
