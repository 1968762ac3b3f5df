package com.braletor.ib.ui.module.approval;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.TestSupport;

/** What the tests of the statistics share: a date range picked as a user does. */
final class StatisticsSupport {

	private StatisticsSupport() {
	}

	/** picks the range (yyyy-M-d) in the date dialogs of its two fields, then clicks the query button */
	static void query(Activity screen, String from, String to, int button) {
		// "2026-3-1" splits into 2026, 3 and 1, so months and days need no leading zero.
		pick(screen, R.id.start_query_time, from.split("-"));
		pick(screen, R.id.end_query_time, to.split("-"));
		screen.findViewById(button).performClick();
	}

	/** queries March, then again from the 20th while March loads, until the list shows all the later range holds */
	static void queryAgainWhileLoading(Activity screen, ListView list, int button) {
		query(screen, "2026-3-1", "2026-3-31", button);
		((TextView) screen.findViewById(R.id.start_query_time)).setText("2026-3-20");
		screen.findViewById(button).performClick();
		TestSupport.waitFor(() -> "已加载全部".equals(TestSupport.footer(list)));
	}

	private static void pick(Activity screen, int field, String[] ymd) {
		TestSupport.pickDate(screen, field, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
	}
}
