package com.braletor.ib.ui.module.approval;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.TestSupport;

import org.robolectric.shadows.ShadowDialog;

/** What the tests of the statistics share: the footer's message, and a date range picked as a user does. */
final class StatisticsSupport {

	private StatisticsSupport() {
	}

	static String footer(ListView list) {
		return ((TextView) list.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	/** picks the range (yyyy-M-d) in the date dialogs of its two fields, then clicks the query button */
	static void query(Activity screen, String from, String to, int button) {
		pick(screen, R.id.start_query_time, from);
		pick(screen, R.id.end_query_time, to);
		screen.findViewById(button).performClick();
	}

	private static void pick(Activity screen, int field, String date) {
		screen.findViewById(field).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String[] ymd = date.split("-");
		((EditText) dialog.findViewById(R.id.year)).setText(ymd[0]);
		((EditText) dialog.findViewById(R.id.month)).setText(ymd[1]);
		((EditText) dialog.findViewById(R.id.day)).setText(ymd[2]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleMainLooper();
	}
}
