/*
 * Shows the query menu: seven clickable rows, each opening a separate query screen. prepareView
 * finds the rows and gives all of them this activity as the click listener, and onClick picks the
 * screen to start from the clicked view's id. Each screen is started with an explicit Intent
 * carrying no extras, and no result is expected back.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.ui.base.BaseActivity;

/**
 * 查询统计
 * 
 */
public class ReportListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TITLE = "查询";
	private TextView title, tv_jjrtctj;

	// 各查询入口
	private RelativeLayout rl_xstcQuery, rl_bookQuery, rl_wbyxzsuccQuery,
			rl_wsyxzsuccQuery, rl_jhyxhQuery, rl_khbylQuery, rl_khlsjyQuery;

	/**
	 * Read from the intent in onCreate.
	 */
	private boolean isParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_list);
		isParent = getIntent().getBooleanExtra("isParent", false);
		prepareView();
	}

	private void prepareView() {
		title = (TextView) findViewById(R.id.layout_title);

		title.setText(TITLE);

		rl_xstcQuery = (RelativeLayout) findViewById(R.id.rl_query_xstc);

		rl_bookQuery = (RelativeLayout) findViewById(R.id.rl_query_book);
		rl_wbyxzsuccQuery = (RelativeLayout) findViewById(R.id.rl_query_wbyxzsucc);
		rl_wsyxzsuccQuery = (RelativeLayout) findViewById(R.id.rl_query_wsyxzsucc);
		rl_jhyxhQuery = (RelativeLayout) findViewById(R.id.rl_query_jhyxh);
		rl_khbylQuery = (RelativeLayout) findViewById(R.id.rl_query_khbyl);
		rl_khlsjyQuery = (RelativeLayout) findViewById(R.id.rl_query_khlsjy);

		// All seven rows share one listener, so the id switch in onClick is the only place that
		// maps a row to its screen.
		rl_jhyxhQuery.setOnClickListener(this);
		rl_khbylQuery.setOnClickListener(this);
		rl_khlsjyQuery.setOnClickListener(this);
		rl_xstcQuery.setOnClickListener(this);
		rl_bookQuery.setOnClickListener(this);
		rl_wbyxzsuccQuery.setOnClickListener(this);
		rl_wsyxzsuccQuery.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// An id that has no case falls through the switch and nothing is started.
		switch (v.getId()) {
		// 销售提成查询
		case R.id.rl_query_xstc:
			Intent intent = new Intent(ReportListActivity.this,
					RIJJRTCTJActivity.class);
			startActivity(intent);
			break;

		// 客户予定查询
		case R.id.rl_query_book:
			Intent intentQB = new Intent(ReportListActivity.this,
					BookQueryActivity.class);
			startActivity(intentQB);
			break;

		// The remaining cases follow the same pattern: one plain Intent to the matching activity,
		// started without extras.
		case R.id.rl_query_wbyxzsucc:
			Intent intentQUBYXZS = new Intent(ReportListActivity.this,
					GetWhoBuyYXZandSPActivity.class);
			startActivity(intentQUBYXZS);
			break;

		case R.id.rl_query_wsyxzsucc:
			Intent intentQUSYXZS = new Intent(ReportListActivity.this,
					GetWhoSaleYXZandSPActivity.class);
			startActivity(intentQUSYXZS);
			break;

		case R.id.rl_query_khbyl:
			Intent intentKHBYL = new Intent(ReportListActivity.this,
					CustomerNumQueryActivity.class);
			startActivity(intentKHBYL);
			break;

		// 激活有效户
		case R.id.rl_query_jhyxh:
			Intent intentJHYXH = new Intent(ReportListActivity.this,
					CustomerEffectiveQueryActivity.class);
			startActivity(intentJHYXH);
			break;

		// 客户历史交易查询
		case R.id.rl_query_khlsjy:
			Intent intentKHLSJY = new Intent(ReportListActivity.this,
					CustomerHistoryDealQueryActivity.class);
			startActivity(intentKHLSJY);
			break;

		}
	}
}
