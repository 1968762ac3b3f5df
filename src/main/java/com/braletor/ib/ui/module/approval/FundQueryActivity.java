/*
 * Queries a customer's fund records for a date range and pages them into a pull-to-refresh list.
 * onCreate reads the customer id "khid" and the "isParent" flag, and prepareView fills both date
 * fields with a default range ending today, then loads the first page. getApi builds the paging
 * and date parameters for FundGenericTask, which calls ApiManager.getFundMes in the background;
 * fundTaskListener routes the result to onSuccess, which appends to mData, or to onFail. The
 * confirm button, pull-to-refresh and an Observer notification each clear the list and restart at
 * page zero, while reaching the footer loads the next page with the same range.
 */
package com.braletor.ib.ui.module.approval;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braletor.R;
import com.braletor.adapter.FundAdapter;
import com.braletor.bean.FundMes;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.widget.PullToRefreshListView;
import com.braletor.other.CustomDialog;
import com.braletor.other.JudgeDate;
import com.braletor.other.ScreenInfo;
import com.braletor.other.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 资金查询
 *
 */
public class FundQueryActivity extends BaseActivity implements View.OnClickListener, Observer {

	private final static String fund_name = "资金查询";
		
	// 页面标题和返回按钮
	private TextView title;
	private ImageView left_image;
	
	private PullToRefreshListView listView;
	private FundAdapter adapter;
	private List<FundMes> mData = new ArrayList<FundMes>();
	
	private TextView foot_more;
	private ProgressBar foot_progress;
	private View footer;

	private GenericTask  fundGenericTask;

	private TextView tvQTStart, tvQTEnd;
	private Button btnsure;
	/**
	 * These hold the range actually sent, in yyyy-MM-dd form. They change only in prepareView or
	 * when the confirm button passes validation, so paging and refresh reuse the last confirmed
	 * range.
	 */
	private String sQTStart, sQTEnd;							// 开始查询   、 结束查询 -- 时间的按钮
	private Date dQTStart, dQTEnd;								// 设置开始时间、结束时间
	private Calendar calendar = Calendar.getInstance();			// 获取当前时间， 日期
	private WheelMain wheelMain = null;							// 选择时间
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Zero-based page index; getApi turns it into the start offset.
	 */
	private int pageCount = 0;
	private int listSelectIndex = -1;
	private int totalCount;
	private Intent it;

	private static final int LIMIT = 20; // 每页显示的记录数量
	private Long khid;
	/**
	 * When true, every TaskFeedback call is bound to getParent() instead of this activity.
	 */
	private Boolean isParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_query);

		it = getIntent();
		khid = it.getLongExtra("khid", 0);
		isParent = it.getBooleanExtra("isParent", false);

		prepareView();
	}

	private void prepareView() {
		
		title = (TextView) findViewById(R.id.layout_title);
		title.setText(fund_name);

		left_image = (ImageView) findViewById(R.id.left_image);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.fund_query_list);

		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(footer);

		listView.setOnScrollListener(mOnScrollListener);

		adapter = new FundAdapter(this, mData); // prepare data
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});

		tvQTStart = (TextView) findViewById(R.id.start_query_time);
		tvQTEnd = (TextView) findViewById(R.id.end_query_time);

		// 默认开始时间为六天前
		Calendar startDay = (Calendar) calendar.clone();
		// The clone leaves calendar at today, so the end field shows the current date while the
		// start field shows the date six days earlier.
		startDay.add(Calendar.DAY_OF_MONTH, -6);
		tvQTStart.setText(startDay.get(Calendar.YEAR) + "-"
				+ (startDay.get(Calendar.MONTH) + 1) + "-"
				+ startDay.get(Calendar.DAY_OF_MONTH));
		tvQTEnd.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));

		sQTStart = tvQTStart.getText().toString();
		sQTEnd = tvQTEnd.getText().toString();
		
		// The fields were written without zero padding; parsing and then formatting below turns
		// them into yyyy-MM-dd, so a month 3 becomes 03.
		try {
			dQTStart = dateFormat.parse(sQTStart);
			dQTEnd = dateFormat.parse(sQTEnd);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		sQTStart = dateFormat.format(dQTStart);
		sQTEnd = dateFormat.format(dQTEnd);

		tvQTStart.setOnClickListener(this);
		tvQTEnd.setOnClickListener(this);

		btnsure = (Button) findViewById(R.id.fund_sure);
		btnsure.setOnClickListener(this);

		getApi(khid, sQTStart, sQTEnd);

	}
	
	private void refresh() {
		// Both the activity list and the adapter are cleared before resetting to page zero,
		// because onSuccess only appends.
		mData.clear();
		adapter.clear();
		pageCount = 0;
		listView.setRefreshingStatus();
		getApi(khid, sQTStart, sQTEnd);
	}
	
	private void getApi(Long id, String sTime, String eTime) {
		// A new task starts only when none exists or the previous one has stopped running, so
		// overlapping requests are dropped.
		if (fundGenericTask == null
				|| fundGenericTask.getStatus() != AsyncTask.Status.RUNNING) {
			fundGenericTask = new FundGenericTask();
			fundGenericTask.setListener(fundTaskListener);
			TaskParams params = new TaskParams();
			// Offset of the first record: page 2 with LIMIT 20 asks for up to 20 records starting
			// at record 40.
			params.put("start", (pageCount * LIMIT));
			params.put("limit", LIMIT);
			params.put("khid", id);
			params.put("startTime", sTime);
			params.put("endTime", eTime);
			fundGenericTask.execute(params);
		}
	}
	
	/**
	 * 监听 客户资金加载
	 */
	private TaskListener fundTaskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// A hosted activity shows its progress dialog through the parent; start, success and
			// failed all pick the same target from isParent.
			if (isParent) {
				TaskFeedback.getInstance(1,
						FundQueryActivity.this.getParent()).start("客户资金加载中...");
			} else {
				TaskFeedback.getInstance(1,
						FundQueryActivity.this).start("客户资金加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((FundGenericTask) task).getResult());
			} else {
				onFail(((FundGenericTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			listView.onScrollStateChanged(view, scrollState);
			// Every scroll-state change is forwarded to the pull-to-refresh list before the early
			// return; fewer than 20 loaded rows means there is no further page to ask for.
			if (mData.isEmpty() || mData.size() < LIMIT) {
				return;
			}
			// 判断是否滚动到底部，是就获取更多
			boolean scrollEnd = false;
			try {
				// The list is at its end when the footer's position equals the last visible
				// position; an exception from the lookup counts as not at the end.
				if (view.getPositionForView(footer) == view.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}

			if (scrollEnd) {
				// The page index advances before the request so that getApi computes the next
				// offset.
				pageCount++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(khid, sQTStart, sQTEnd);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	private void onSuccess(List<FundMes> response) {
		// Appends without clearing; every path that starts over empties mData first.
		int count = response.size();
		for (int i = 0; i < count; i++) {
			mData.add(response.get(i));
		}
		adapter.refresh(mData);
		listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		if (pageCount == 0)
			listView.setSelection(0);
		// Example: an empty first page shows load_empty, 12 records show load_full, and a full
		// page of 20 shows load_more.
		if (count < LIMIT) {
			if (pageCount == 0 && count == 0) {
				foot_more.setText(R.string.load_empty);
			} else {
				foot_more.setText(R.string.load_full);
			}
		} else {
			foot_more.setText(R.string.load_more);
		}
		foot_progress.setVisibility(View.GONE);

		if (isParent) {
			TaskFeedback.getInstance(1,
					this.getParent()).success();
		} else {
			TaskFeedback.getInstance(1, this)
					.success();
		}
	}

	private void onFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(1,
					this.getParent()).failed(msg);
		} else {
			TaskFeedback.getInstance(1, this)
					.failed(msg);
		}

		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_query_time: 
			showTime(tvQTStart);									// 选择时间
			break;

		case R.id.end_query_time: 	
			showTime(tvQTEnd);										// 选择时间
			break;
			
		case R.id.fund_sure:

			// The list is emptied and paging is reset before the new range is read from the fields
			// and checked.
			mData.clear();
			pageCount = 0;
			adapter.clear();

			sQTStart = tvQTStart.getText().toString();
			sQTEnd = tvQTEnd.getText().toString();

			try {
				dQTStart = dateFormat.parse(sQTStart);
				dQTEnd = dateFormat.parse(sQTEnd);

				// Compares the millisecond values, so equal dates are accepted; a later start
				// shows a toast and returns without a request.
				if (dQTStart.getTime() > dQTEnd.getTime()) {
					Toast.makeText(this, "开始时间大于结束时间，请重新选择",
							Toast.LENGTH_SHORT).show();
					return;
				}

			} catch (ParseException e1) {
				// A date that fails to parse keeps its previous value, which is then formatted and
				// sent.
				e1.printStackTrace();
			}

			sQTStart = dateFormat.format(dQTStart);
			sQTEnd = dateFormat.format(dQTEnd);
			Log.i("资金查询参数", khid.toString() + "  " + sQTStart + "  "
					+ sQTEnd);

			getApi(khid, sQTStart, sQTEnd);
			break;
			
		case R.id.left_image:
			finish();
			break;
			
		case R.id.left_text:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置查询开始时间   、 查询结束时间
	 */
	private void showTime(final TextView selectTime) {

		// Builds a wheel date picker seeded from the field's text, falling back to today when the
		// text is not a yyyy-MM-dd date, and writes the choice back only on confirm.
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);

		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();

		String time_start = selectTime.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time_start, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time_start));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("选择时间");
		builder.setContentView(timepickerview);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the text field changes here; no query runs until the confirm button reads
				// it.
				selectTime.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 监听通知，收到刷新消息时刷新界面
	 */
	@Override
	public void update(Observable arg0, Object data) {
		// data must be an Integer; only 4096 triggers refresh, and any other value is ignored.
		int status = (Integer) data;
		if (4096 == status) {
			refresh();
		}
	}
	
	/**
	 *   返回资金查询结果
	 */
	private class FundGenericTask  extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}
		
		private List<FundMes> result;
		public List<FundMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Only the first TaskParams is used; getApi passes exactly one.
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(FundQueryActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}

				// This runs on the background thread; result is read by onSuccess only after OK is
				// returned.
				result = ApiManager.getFundMes(FundQueryActivity.this, param.getParam());

			} catch (AppException e) {
				msg = e.getToastString(FundQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
