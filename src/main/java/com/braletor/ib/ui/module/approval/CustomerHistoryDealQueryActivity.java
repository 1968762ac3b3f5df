/*
 * Shows a paged list of a customer's past transactions within a start and end date, fetching each
 * page on a background task. On creation the date fields default to the six days before today
 * through today, and the first page is requested at once. getApi starts a CustomerHistoryDealTask
 * with the page offset, page size and dates. Its listener passes the outcome to onSuccess, which
 * appends rows to mData and sets the footer text, or to onFail, which steps the page number back.
 * Scrolling the footer into view loads the next page, while pull-to-refresh, the confirm button
 * and an observer notification first reset mData and pageCount, which every path shares.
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
import com.braletor.adapter.CustomerHistoryDealQueryAdapter;
import com.braletor.bean.CustomerHistoryDealQueryMes;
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
 * 
 *客户历史交易界面
 */
public class CustomerHistoryDealQueryActivity extends BaseActivity implements
		View.OnClickListener, Observer {
	/**
	 * Also the end-of-data threshold: a response with fewer rows than this means no further page
	 * exists.
	 */
	private static final int LIMIT = 20;// 每页显示信息条数

	private GenericTask CustomerHistoryDealTask;// 获取信息

	/**
	 * When true, the progress feedback is attached to getParent() instead of this activity; it
	 * defaults to false if the intent lacks the extra.
	 */
	private static boolean isParent;// 判断启动的activity
	private Intent it;

	private TextView title;
	private TextView mStart;//开始时间
	private TextView mEnd;//结束时间
	private Button btnsure;//确定
	private CustomerHistoryDealQueryAdapter adapter;
	private PullToRefreshListView customerhistorydeal_list;// 下拉刷新

	private ImageView left_image;
	private TextView left_text;

	/**
	 * Rows gathered across all loaded pages; onSuccess appends to it, and a refresh or a new query
	 * clears it.
	 */
	private List<CustomerHistoryDealQueryMes> mData = new ArrayList<CustomerHistoryDealQueryMes>();// 翻页存储数据
	private View footer;
	private TextView foot_more;// 加载更多
	private ProgressBar foot_progress;
	
	/**
	 * Captured when the activity is created; it supplies today's date for the default end field.
	 */
	private Calendar calendar = Calendar.getInstance();
	private WheelMain wheelMain = null;
	/**
	 * Parses the field text and formats it again, so a month or day written without padding, such
	 * as 3, is sent as 03.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Date startDate;//开始
	private Date endDate;//结束
	private String startTime;
	private String endTime;
	private int totalCount;
	

	/**
	 * Zero-based page index; the request offset is pageCount * LIMIT, so page 2 starts at row 40.
	 */
	private int pageCount = 0;
	private int listSelectIndex = -1;

	private static final String customer_history_deal_name = "客户历史交易查询";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_history_deal_query);
		it = getIntent();
		isParent = it.getBooleanExtra("isParent", false);
		prepareView();
	}
	private void prepareView() {
		customerhistorydeal_list = (PullToRefreshListView) findViewById(R.id.customerhistorydeal_list);
		title = (TextView) findViewById(R.id.layout_title);
		left_image = (ImageView) findViewById(R.id.left_image);
		title.setText(customer_history_deal_name);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setVisibility(View.VISIBLE);
		left_text.setOnClickListener(this);
		left_image.setOnClickListener(this);

		adapter = new CustomerHistoryDealQueryAdapter(this, mData);
		customerhistorydeal_list.setAdapter(adapter);
		
		mStart = (TextView) findViewById(R.id.start_query_time);
		mEnd = (TextView) findViewById(R.id.end_query_time);
		btnsure = (Button) findViewById(R.id.deal_sure);
		mStart.setOnClickListener(this);
		mEnd.setOnClickListener(this);
		btnsure.setOnClickListener(this);
		
		// The footer is inflated once and added below the list; the scroll listener compares its
		// position with the last visible row to decide when to load more.
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		customerhistorydeal_list.addFooterView(footer);
		customerhistorydeal_list.setOnScrollListener(mOnScrollListener);
		// 下拉刷新
		customerhistorydeal_list
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						refresh();
					}
				});
		
		// Going back 6 days from today gives a seven-day window that includes today.
		Calendar calendarS = Calendar.getInstance();//最近七天
		calendarS.setTime(new Date());
		calendarS.add(Calendar.DATE, -6);
		// Calendar.MONTH is zero-based, hence the +1; the text is built without zero padding.
		mStart.setText(calendarS.get(Calendar.YEAR) + "-" + (calendarS.get(Calendar.MONTH)+1)+ "-" + calendarS.get(Calendar.DAY_OF_MONTH));
		mEnd.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1)+ "-" + calendar.get(Calendar.DAY_OF_MONTH));
		
		startTime = mStart.getText().toString();
		endTime = mEnd.getText().toString();
		try {
			startDate = dateFormat.parse(startTime);
			endDate = dateFormat.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Formatting the parsed dates gives the padded yyyy-MM-dd strings that every later request
		// sends.
		startTime=dateFormat.format(startDate);
		endTime=dateFormat.format(endDate);

		getApi(startTime,endTime);
	}

	/**
	 * Restarts at page 0 with the last confirmed dates held in startTime and endTime, not the
	 * current field text; the feedback is dismissed only when a running task was actually
	 * cancelled.
	 */
	private void refresh() {
		mData.clear();
		pageCount = 0;
		customerhistorydeal_list.setRefreshingStatus();
		if (CustomerHistoryDealTask != null && CustomerHistoryDealTask.cancel(true))
			TaskFeedback.getInstance(1, this).cancel();
		getApi(startTime,endTime);
	}

	// 查询交易列表
	private void getApi(String sTime,String eTime) {
		// A new task starts only if none exists, the previous one is no longer running, or it was
		// cancelled; a call made while a live request runs does nothing.
		if (CustomerHistoryDealTask == null
				|| CustomerHistoryDealTask.getStatus() != AsyncTask.Status.RUNNING || CustomerHistoryDealTask.isCancelled()) {
			CustomerHistoryDealTask = new CustomerHistoryDealTask();
			CustomerHistoryDealTask
					.setListener(customerHistoryDealTaskListener);
			TaskParams taskParams = new TaskParams();
			// Row offset of the requested page, e.g. pageCount 1 gives 20.
			taskParams.put("start", pageCount * LIMIT);
			taskParams.put("limit", LIMIT);
			taskParams.put("startTime", sTime);
			taskParams.put("endTime", eTime);
			CustomerHistoryDealTask.execute(taskParams);
		}
	}

	/**
	 * Shows a loading indicator before each request and sends the result to onSuccess or onFail
	 * afterwards.
	 */
	private TaskListener customerHistoryDealTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				TaskFeedback.getInstance(1,
						CustomerHistoryDealQueryActivity.this.getParent()).start(
						"客户历史交易详细加载中...");
			} else {

				TaskFeedback.getInstance(1,
						CustomerHistoryDealQueryActivity.this).start(
						"客户历史交易详细加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// The cast holds because getApi sets this listener only on CustomerHistoryDealTask
				// instances.
				onSuccess(((CustomerHistoryDealTask) task).getResult());
			} else {
				onFail(((CustomerHistoryDealTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

		@Override
		public String getName() {
			return null;
		}
	};

	/**
	 * Appends the page to mData, hands the whole list to the adapter and sets the footer from the
	 * page size.
	 */
	private void onSuccess(List<CustomerHistoryDealQueryMes> result) {
		int count = result.size();
		for (int j = 0; j < count; j++) {
			mData.add(result.get(j));
		}
		adapter.refresh(mData);
		customerhistorydeal_list.onRefreshComplete(this
				.getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());

		// 首页时回到列表顶部
		if (pageCount == 0) {
			customerhistorydeal_list.setSelection(0);
		}

		// With LIMIT 20, a page of 20 rows shows "load more", 7 rows shows "full", and 0 rows on
		// page 0 shows "empty".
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

	/**
	 * Steps pageCount back so the next scroll retries the page that failed; page 0 stays 0.
	 */
	private void onFail(String msg) {
		if (pageCount > 0)
			pageCount = pageCount - 1;
		if (isParent) {
			TaskFeedback.getInstance(1, this.getParent()).failed(msg);
		} else {
			TaskFeedback.getInstance(1, this).failed(
					msg);
		}
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
		customerhistorydeal_list.onRefreshComplete(this
				.getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());

	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			customerhistorydeal_list.onScrollStateChanged(view, scrollState);
			// Paging only starts once at least one full page has been loaded; with fewer rows
			// there is nothing more to fetch.
			if (mData.isEmpty())
				return;
			if (mData.size() < LIMIT) {
				return;
			}
			boolean loadMore = false;
			// Any exception from the position lookup is ignored, which leaves loadMore false and
			// skips this scroll event.
			try {
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition()) {
					loadMore = true;
				}
			} catch (Exception e) {

			}
			// pageCount is raised before getApi reads it, so the request asks for the next offset.
			if (loadMore && (CustomerHistoryDealTask == null || CustomerHistoryDealTask.getStatus() != AsyncTask.Status.RUNNING)) {
				pageCount = pageCount + 1;

				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(startTime,endTime);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			customerhistorydeal_list.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_query_time:
				showTime(mStart);
				break;
			case R.id.end_query_time:
				showTime(mEnd);
				break;
			case R.id.deal_sure:
				// Starting a new query drops all loaded rows and goes back to page 0 before the
				// dates are read from the fields.
				mData.clear();
				adapter.clear();
				pageCount = 0;
				startTime = mStart.getText().toString();
				endTime = mEnd.getText().toString();
				try {
					startDate = dateFormat.parse(startTime);
					endDate = dateFormat.parse(endTime);
					// If the start is after the end, a toast is shown and break leaves the switch,
					// so no request is sent and the list stays empty.
					if(startDate.getTime()>endDate.getTime())
					{
						Toast.makeText(this, "开始时间大于结束时间，请重新选择", Toast.LENGTH_SHORT).show();
						break;
					}
				
				} catch (ParseException e) {
					e.printStackTrace();
				}
				startTime=dateFormat.format(startDate);
				endTime=dateFormat.format(endDate);
				Log.i("交易参数", startTime+"/"+endTime);
				// A running request is cancelled first so that getApi will start a new task for
				// the new range.
				if (CustomerHistoryDealTask != null && CustomerHistoryDealTask.cancel(true))
					TaskFeedback.getInstance(1, this).cancel();
				getApi(startTime,endTime);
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

	@Override
	public void update(Observable observable, Object data) {
		// Only the value 4096 triggers a refresh; data must be an Integer, or the cast throws.
		if (4096 == (Integer) data) {
			refresh();
		}
	}

	
	/**
	 * Holds the fetched rows and the failure message in fields that the listener reads through the
	 * getters after the task ends.
	 */
	private class CustomerHistoryDealTask extends GenericTask {
		private List<CustomerHistoryDealQueryMes> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<CustomerHistoryDealQueryMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// Without a network connection it fails at once with the not-connected message and
				// makes no API call.
				if (!LmspApplication.getInstance()
						.isNetworkConnected(CustomerHistoryDealQueryActivity.this)) {
					msg = CustomerHistoryDealQueryActivity.this
							.getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				// getParam() supplies the start, limit, startTime and endTime entries set in
				// getApi.
				result = ApiManager.getCustomerHistoryDealList(
						CustomerHistoryDealQueryActivity.this,
						param.getParam());
			} catch (AppException e) {
				// An AppException becomes the text that onFail shows through TaskFeedback.
				msg = e.getToastString(CustomerHistoryDealQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	// 选择日期对话框
    private void showTime(final TextView selectTime) {
		// Opens a wheel date picker that starts at the field's date if it parses as yyyy-MM-dd,
		// and at today otherwise.
		LayoutInflater li = LayoutInflater.from(this);
		final View timepickerview = li.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = selectTime.getText().toString();
		Calendar cal = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				cal.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("选择时间");
		builder.setContentView(timepickerview);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						// Only the field text changes here; the query runs again only when the
						// confirm button is pressed.
						selectTime.setText(wheelMain
								.getTime());
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	
	
}
