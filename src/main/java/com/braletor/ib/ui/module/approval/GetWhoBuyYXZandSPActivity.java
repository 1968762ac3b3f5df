/*
 * Shows a paged list of purchase query results for a start and end date, with an optional keyword.
 * On create, prepareView fills the date fields with six days ago and today and stores them as
 * yyyy-MM-dd strings, then getApi starts a background query for page 0. The task listener shows a
 * progress dialog, then sends the result to onSuccess, which appends rows and sets the footer
 * text, or to onFail. Reaching the footer while scrolling loads the next page. The query button,
 * pull-to-refresh and the Enter key restart from page 0, first cancelling any running task,
 * because getApi will not start a second task while one runs.
 */
package com.braletor.ib.ui.module.approval;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braletor.R;
import com.braletor.adapter.GetWhoBoSYXZandSPAdapter;
import com.braletor.bean.GetWhoBoSYXZandSPBean;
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

/**
 * 购买查询列表界面
 */
public class GetWhoBuyYXZandSPActivity extends BaseActivity implements
		View.OnClickListener, View.OnKeyListener {
	private static final String TITLE = "购买查询";
	/**
	 * Page size, used both as the limit and in the start offset; a page shorter than this means
	 * there is no more data.
	 */
	private static final int LIMIT = 20;
	/**
	 * Read from the intent; chooses whether the feedback dialog is attached to the parent activity
	 * or to this one.
	 */
	private boolean isParent;
	private Intent intent;

	private Button btnquery;
	private TextView mStart;
	private TextView mEnd;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Parses the unpadded date text and formats it back padded, so query parameters always look
	 * like 2016-05-03 even when the field shows 2016-5-3.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The same list instance is handed to the adapter; each loaded page is appended to it.
	 */
	private List<GetWhoBoSYXZandSPBean> mData = new ArrayList<GetWhoBoSYXZandSPBean>();
	private PullToRefreshListView ptrl_resultlist; // 拖动刷新
	private ImageView iv_leftImg;
	private TextView tv_title;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private GetWhoBoSYXZandSPAdapter adapter;
	/**
	 * Zero-based page index. It is reset to 0 by a new query, a refresh or the Enter key, and
	 * incremented when the list is scrolled to its end.
	 */
	private int pageCount = 0;
	private View footer;
	private WheelMain wheelMain = null;

	private EditText et_searchbar;

	private int totalCount;
	private Date startDate;
	private Date endDate; 
	private String startTime;
	private String endTime; 
	private String keyword = "";
	private boolean isSearch = false;
	
	/**
	 * The single query in flight; getApi checks its status so only one load runs at a time.
	 */
	private GenericTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getwhobosyxzandsp);
		intent = this.getIntent();
		this.isParent = intent.getBooleanExtra("isParent", false);
		prepareView();

		// Must run after prepareView, which sets startTime and endTime.
		getApi(startTime, endTime, keyword); // 获取买的数据
	}

	private void prepareView() {
		tv_title = (TextView) findViewById(R.id.layout_title);
		tv_title.setText(TITLE);

		iv_leftImg = (ImageView) findViewById(R.id.left_image);// 返回

		iv_leftImg.setImageResource(R.drawable.back);
		iv_leftImg.setVisibility(View.VISIBLE);
		iv_leftImg.setOnClickListener(this);
		
		mStart = (TextView) findViewById(R.id.start_query_time);
		mEnd = (TextView) findViewById(R.id.end_query_time);
		btnquery = (Button) findViewById(R.id.btn_query);
		mStart.setOnClickListener(this);	 
		mEnd.setOnClickListener(this);	 
		btnquery.setOnClickListener(this);
		ptrl_resultlist = (PullToRefreshListView) findViewById(R.id.ptfl_resultlist);
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		ptrl_resultlist.addFooterView(footer);

		adapter = new GetWhoBoSYXZandSPAdapter(this, mData);
		ptrl_resultlist.setAdapter(adapter);
		ptrl_resultlist.setOnScrollListener(mOnScrollListener);
		ptrl_resultlist
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						refresh();
					}
				});
		// 默认开始日期为6天前，按日历计算以跨越月份
		Calendar weekAgo = (Calendar) calendar.clone();
		// Calendar arithmetic rolls the month back, e.g. March 3 minus 6 days gives February 25 in
		// a non-leap year.
		weekAgo.add(Calendar.DAY_OF_MONTH, -6);
		mStart.setText(new StringBuilder().append(weekAgo.get(Calendar.YEAR))
				.append("-").append((weekAgo.get(Calendar.MONTH) + 1))
				.append("-").append(weekAgo.get(Calendar.DAY_OF_MONTH)));
		mEnd.setText(new StringBuilder().append(calendar.get(Calendar.YEAR))
				.append("-").append((calendar.get(Calendar.MONTH) + 1))
				.append("-").append(calendar.get(Calendar.DAY_OF_MONTH)));
		startTime = mStart.getText().toString();
		endTime = mEnd.getText().toString();
		try {
			startDate = dateFormat.parse(startTime);
			endDate = dateFormat.parse(endTime);
		} catch (ParseException e1) {
            e1.printStackTrace();
		}
		// Re-formatting pads month and day, e.g. 2016-5-3 becomes 2016-05-03.
		startTime = dateFormat.format(startDate);
		endTime = dateFormat.format(endDate);	}

	/**
	 * Pull-to-refresh handler; reloads page 0 with the stored dates, not the current text of the
	 * date fields.
	 */
	private void refresh() {
		this.isSearch = false;
		mData.clear();
		adapter.clear();
		pageCount = 0;
		ptrl_resultlist.setRefreshingStatus();
		// After a successful cancel, getApi passes its isCancelled check and starts a new task;
		// the dialog is closed only when the cancel succeeded.
		if (task != null && task.cancel(true))
			TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		getApi(startTime, endTime, keyword);
	}

	// 使用API获取数据
	private void getApi(String  startTime, String endTime,
			String keyword) {

		// A new task starts only if none exists, the last one has finished or it was cancelled;
		// otherwise the call does nothing.
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING || task.isCancelled()) {
			task = new GetWhoBYXZandSPQueryTask();
			task.setListener(taskListener);
			TaskParams params = new TaskParams();
			 params.put("startTime", startTime);
	         params.put("endTime", endTime);
			params.put("flag", "B");
			params.put("keyword", keyword);
			// Row offset of the requested page, e.g. pageCount 2 gives start 40 with limit 20.
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			task.execute(params);
		}
	}

	// 加载成功以后的处理
	private void onSuccess(List<GetWhoBoSYXZandSPBean> result) {
		// 加载成功
		if (pageCount == 0) {
			// Page 0 replaces the list; later pages are appended.
			mData.clear();
		}
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}
		adapter.refresh(mData);
		// 刷新页面
		ptrl_resultlist.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		if (pageCount == 0) {
			ptrl_resultlist.setSelection(0);
		}
		// For example, 20 rows shows load_more, 7 rows shows load_full, and 0 rows on page 0 shows
		// load_empty.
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

		// 取消加载对话框
		if (isParent) {
			TaskFeedback.getInstance(1,
					this.getParent()).success();
		} else {
			TaskFeedback.getInstance(1,
					this).success();
		}
	}

	/**
	 * Keeps the rows already loaded; only the footer shows the error and the refresh header is
	 * closed.
	 */
	private void onFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(
					1, this.getParent())
					.failed(msg);
		} else {
			TaskFeedback.getInstance(
					1, this).failed(msg);
		}
		ptrl_resultlist.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {// 滚动的时候加载数据
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			ptrl_resultlist.onScrollStateChanged(view, scrollState);
			// Paging stays off until at least one full page is loaded.
			if (mData.isEmpty())
				return;
			if (mData.size() < LIMIT) {
				return;
			}
			boolean scrollEnd = false;
			try {
				// At the bottom when the footer is the last visible row; any exception here counts
				// as not at the bottom.
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition())
					scrollEnd = true;
				isSearch = false;
			} catch (Exception e) {
				scrollEnd = false;
			}

			// The page number goes up before getApi, so the request asks for the next offset.
			if (scrollEnd && (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
				pageCount++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(startTime, endTime, keyword);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			ptrl_resultlist.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	/**
	 * Ties the task lifecycle to the UI: it shows the "查询中..." dialog before the query and sends
	 * the result to onSuccess or onFail afterwards.
	 */
	private TaskListener taskListener = new TaskAdapter() {

		public String getName() {
			return null;
		}

		@SuppressWarnings("deprecation")
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				TaskFeedback.getInstance(
						1, getParent())
						.start("查询中...");
			} else {
				TaskFeedback.getInstance(
						1,
						GetWhoBuyYXZandSPActivity.this).start("查询中...");
			}
			super.onPreExecute(task);
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// The cast holds because this listener is set only on tasks created in getApi.
			if (result == TaskResult.OK) { 
				onSuccess(((GetWhoBYXZandSPQueryTask) task).getResult()); 
			} else {
				onFail(((GetWhoBYXZandSPQueryTask) task).getMsg());
			}
		}

		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private int listSelectIndex = -1;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_query:

			// Unlike refresh, the query button reads the dates again from the text fields.
			mData.clear();
			adapter.clear(); 
			pageCount = 0;
			
			startTime = mStart.getText().toString();
			endTime = mEnd.getText().toString();
			 
			try {
				startDate = dateFormat.parse(startTime);
				endDate = dateFormat.parse(endTime); 
				// When the start is later than the end, a toast is shown and nothing is loaded,
				// but the list has already been cleared above.
				if (startDate.getTime() > endDate.getTime()) {
					 // 判断开始日期是否大于结束日期
					Toast.makeText(this, "开始时间大于结束时间，请重新选择",
							Toast.LENGTH_SHORT).show();
					return;

				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			startTime = dateFormat.format(startDate);
			endTime = dateFormat.format(endDate);
			Log.i("交易参数", startTime + "/" + endTime);
			if (task != null && task.cancel(true))
				TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
			getApi(startTime, endTime, keyword);
			break;
			
		case R.id.start_query_time:
			showTime(mStart);//左侧时间的查
			break;
			
		case R.id.end_query_time:
			showTime(mEnd);//右侧时间的查
			break;

		case R.id.left_image://返回按钮
			finish();
			break;
		}

	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

		// onKey is called for both key down and key up. Only key down cancels, and the second
		// getApi call is ignored while the new task still runs.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(view.getContext().INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
			isSearch = true;// 用于判断查询完成之后 不需要获取下一页数据
			pageCount = 0;
			listSelectIndex = -1;
			keyword = et_searchbar.getText().toString();
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && task != null && task.cancel(true))
				TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
			getApi(startTime, endTime, keyword);
			return true;
		}
		return false;
	}

	/**
	 * 弹出时间选择对话框，确定后把时间设置到控件上
	 */
	private void showTime(TextView selectTime) {

		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(GetWhoBuyYXZandSPActivity.this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		// 获取控件上的时间
		String time = selectTime.getText().toString();
		Calendar cal = Calendar.getInstance();
		// 判断时间格式
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				// 获取控件上的时间格式2016-05-31
				cal.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// The month is zero-based, as Calendar returns it.
		wheelMain.initDateTimePicker(year, month, day);

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("选择时间");
		builder.setContentView(timepickerview);// 添加时间选择的布局
		// 设置PositiveButton
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点击确定后设置时间
						selectTime.setText(wheelMain.getTime());
						dialog.dismiss();
					}
				});
		// 设置NegativeButton
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Runs the query in the background and keeps the rows or the error text for the listener to
	 * read in onPostExecute.
	 */
	private class GetWhoBYXZandSPQueryTask extends GenericTask {

		private List<GetWhoBoSYXZandSPBean> result;
		private String msg = "";
		public String getMsg() {
			return msg;
		}

		public List<GetWhoBoSYXZandSPBean> getResult() {
			return result;
		}

		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// The network check comes before the API call, so with no connection the task
				// fails at once with a message from the string resources.
				if (!LmspApplication.getInstance().isNetworkConnected(
						GetWhoBuyYXZandSPActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getWhoBoSYXZandSPQueryMes(GetWhoBuyYXZandSPActivity.this,param.getParam());
			} catch (AppException e) {
				// The exception is turned into the text that onFail shows.
				msg = e.getToastString(GetWhoBuyYXZandSPActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
