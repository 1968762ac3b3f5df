/*
 * Lets the user pick a start and end date and pages through customer-effective records loaded by a
 * background task into a pull-to-refresh list. prepareView sets a seven-day range ending today and
 * calls getApi, which runs a CustomerEffectiveTask at offset pageCount * LIMIT; the task listener
 * hands the outcome to onSuccess or onFail, which update mData and the footer. mData, pageCount,
 * startTime/endTime and the current task are shared by every load path. Scrolling to the footer
 * loads the next page, while pull-to-refresh, the confirm button and observer code 4096 restart
 * from page 0.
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

import com.braletor.R;
import com.braletor.adapter.CustomerEffectiveQueryAdapter;
import com.braletor.bean.CustomerEffectiveQueryMes;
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

public class CustomerEffectiveQueryActivity extends BaseActivity implements
		View.OnClickListener, Observer {
	private ImageView left_image;
	private TextView left_text;
	private Button btnsure;
	private TextView title, mStart, mEnd;
	// 每页API返回数据
	private static final int LIMIT = 20;
	private PullToRefreshListView customereffective_list;
	private List<CustomerEffectiveQueryMes> mData = new ArrayList<CustomerEffectiveQueryMes>();
	private CustomerEffectiveQueryAdapter adapter;
	private Intent it;
	private static final String customer_effective_name = "金汇有效户查询";
	// parent控制 处理父activity下的子activity
	private static boolean isParent = false;
	/**
	 * Captured when the activity is created and used only for today's date in the default end
	 * field.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Date startDate;
	private Date endDate;
	private String startTime;
	private String endTime;
	private WheelMain wheelMain = null;
	/**
	 * Parsing accepts the unpadded month and day that prepareView writes, and format turns them
	 * back into two digits, for example month 3 becomes 03.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private GenericTask CustomerEffectiveTask;
	/**
	 * Zero-based page index: raised before a next-page load and lowered again if that load fails.
	 */
	private int pageCount = 0;// 分批加载计数器
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private int totalCount;
	private int listSelectIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_effective_query);
		it = getIntent();
		isParent = it.getBooleanExtra("isParent", false);
		prepareView();

	}

	private void prepareView() {
		customereffective_list = (PullToRefreshListView) findViewById(R.id.customereffective_list);
		// 获取标题栏
		title = (TextView) findViewById(R.id.layout_title);
		left_image = (ImageView) findViewById(R.id.left_image);
		title.setText(customer_effective_name);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setVisibility(View.VISIBLE);
		// 绑定单击回退
		left_text.setOnClickListener(this);
		left_image.setOnClickListener(this);

		// 配置adapter
		adapter = new CustomerEffectiveQueryAdapter(this, mData);
		customereffective_list.setAdapter(adapter);
		// 查询时间段
		mStart = (TextView) findViewById(R.id.start_query_time);
		mEnd = (TextView) findViewById(R.id.end_query_time);
		btnsure = (Button) findViewById(R.id.deal_sure);

		// 绑定点击事件
		mStart.setOnClickListener(this);
		mEnd.setOnClickListener(this);
		btnsure.setOnClickListener(this);
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		customereffective_list.addFooterView(footer);
		customereffective_list.setOnScrollListener(mOnScrollListener);

		customereffective_list
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// 开始刷新
						refresh();

					}

				});

		Calendar calendarS = Calendar.getInstance();
		calendarS.setTime(new Date());
		// Going back six days makes the default range cover seven days, today included.
		calendarS.add(Calendar.DATE, -6);// 当前日期减去6天
		mStart.setText(calendarS.get(Calendar.YEAR) + "-"
				+ (calendarS.get(Calendar.MONTH) + 1) + "-"
				+ calendarS.get(Calendar.DAY_OF_MONTH));
		mEnd.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		// 选择时间段起始动态日期
		startTime = mStart.getText().toString();
		endTime = mEnd.getText().toString();
		try {
			startDate = dateFormat.parse(startTime);
			endDate = dateFormat.parse(endTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The request always receives the zero-padded yyyy-MM-dd form, whatever form the text was
		// in.
		startTime = dateFormat.format(startDate);
		endTime = dateFormat.format(endDate);
		// 加载初始数据
		getApi(startTime, endTime);

	}

	/**
	 * Drops all loaded rows and restarts from page 0; the feedback is cancelled only if
	 * cancel(true) reports that a task was actually stopped.
	 */
	private void refresh() {
		mData.clear();// 清除原有数据
		pageCount = 0;// 清除页数
		customereffective_list.setRefreshingStatus();// 更新刷新状态
		if (CustomerEffectiveTask != null && CustomerEffectiveTask.cancel(true))
			TaskFeedback.getInstance(1, this).cancel();// 取消未完成的加载
		getApi(startTime, endTime);// 重新获取API数据

	}

	/** 获取API数据 **/
	private void getApi(String sTime, String eTime) {
		// Blocks a second request while one runs, but replaces a cancelled task; a new task object
		// is made every time because an AsyncTask can be executed only once.
		if (CustomerEffectiveTask == null
				|| CustomerEffectiveTask.getStatus() != AsyncTask.Status.RUNNING || CustomerEffectiveTask.isCancelled()) {
			CustomerEffectiveTask = new CustomerEffectiveTask();
			CustomerEffectiveTask.setListener(customerEffectiveTaskListener);
			TaskParams params = new TaskParams();
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			params.put("startTime", sTime);
			params.put("endTime", eTime);
			CustomerEffectiveTask.execute(params);
		}

	}

	/** 处理API成功返回的数据 **/
	private void onSuccess(List<CustomerEffectiveQueryMes> result) {
		// Rows are appended rather than replaced, so pages build up until refresh or confirm
		// clears mData.
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}
		adapter.refresh(mData);
		customereffective_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		// Only a first-page load jumps back to the top; later pages keep the scroll position.
		if (pageCount == 0) {
			customereffective_list.setSelection(0);
		}
		// A short page means there is nothing more to load: 0 rows on page 0 shows the empty text,
		// 7 rows on page 1 shows "full", and a full 20 shows "load more".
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
			TaskFeedback.getInstance(1, getParent()).success();
		} else {
			TaskFeedback.getInstance(1, this).success();
		}
	}

	/** 处理API失败返回的数据 **/
	private void onFail(String msg){
		// Rolls back the increment made by the scroll listener, so the next scroll retries the
		// same offset; page 0 stays 0.
		if (pageCount > 0)
			pageCount--;
		if (isParent) {
			TaskFeedback.getInstance(1, getParent()).failed(msg);
		} else {
			TaskFeedback.getInstance(1, this).failed(msg);
		}
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
		customereffective_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
	}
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
			// Same reset as refresh, but first re-reads the dates the user chose in both fields.
			mData.clear();// 点击确定按钮之前首先清空原来的适配器
			pageCount = 0;
			startTime = mStart.getText().toString();
			endTime = mEnd.getText().toString();
			try {
				startDate = dateFormat.parse(startTime);
				endDate = dateFormat.parse(endTime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			startTime = dateFormat.format(startDate);
			endTime = dateFormat.format(endDate);
			Log.i("交易参数", startTime+"/"+endTime);
			// Cancels any load still running for the old range before starting the new query.
			if (CustomerEffectiveTask != null && CustomerEffectiveTask.cancel(true))
				TaskFeedback.getInstance(1, this).cancel();
			getApi(startTime, endTime);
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

	/** 滚动屏幕监听事件 **/
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			customereffective_list.onScrollStateChanged(view, scrollState);
			// Paging starts only once at least LIMIT rows are loaded, so a short first page never
			// triggers a next-page request.
			if (mData.isEmpty())
				return;
			// 判断是否滚到最后一行
			if (mData.size() >= LIMIT) {
				boolean loadMore = false;
				try {
					// The footer being the last visible position means the user has reached the
					// bottom; getPositionForView can throw when the footer is not attached, and
					// that counts as not reached.
					loadMore = (view.getPositionForView(footer) == view
							.getLastVisiblePosition());
				} catch (Exception e) {
					loadMore = false;
				}
				if (loadMore && (CustomerEffectiveTask == null || CustomerEffectiveTask.getStatus() != AsyncTask.Status.RUNNING)) {
					// Incremented before getApi so the request offset points at the next page.
					pageCount++;
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.load_ing);
					getApi(startTime, endTime);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			customereffective_list.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// The notification data must be an Integer; only code 4096 reloads the list, and any other
		// code is ignored.
		int code = ((Integer) data).intValue();
		if (4096 == code) {
			refresh();
		}
	}

	/** API加载监听事件 **/
	private TaskListener customerEffectiveTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			// Progress feedback goes to the same target that onSuccess and onFail later report to.
			if (isParent) {
				TaskFeedback.getInstance(1, getParent()).start("金汇有效户加载中...");
			} else {
				TaskFeedback.getInstance(1, CustomerEffectiveQueryActivity.this).start("金汇有效户加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// The listener serves only CustomerEffectiveTask, so the cast recovers the rows or the
			// error text stored on the task.
			if (result == TaskResult.OK) {
				List<CustomerEffectiveQueryMes> datas = ((CustomerEffectiveTask) task).getResult();
				onSuccess(datas);
			} else {
				String msg = ((CustomerEffectiveTask) task).getMsg();
				onFail(msg);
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
	/** API任务类 **/
	private class CustomerEffectiveTask extends GenericTask {
		private List<CustomerEffectiveQueryMes> result;
		private String msg = "";
		
		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public List<CustomerEffectiveQueryMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Only the first parameter set is used; it carries start, limit, startTime and endTime
			// from getApi.
			TaskParams param = params[0];
			try {
				// With no network, fails at once with a ready message and makes no API call.
				if (!LmspApplication.getInstance().isNetworkConnected(CustomerEffectiveQueryActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getCustomerEffectiveList(CustomerEffectiveQueryActivity.this, param.getParam());
			} catch (AppException e) {
				// Turns the AppException into user-facing text that onFail passes to TaskFeedback.
				msg = e.getToastString(CustomerEffectiveQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}


	/**
	 * 时间选择器
	 */
	private void showTime(final TextView selectTime) {

		// Shows a wheel date picker for one of the two date fields; confirming writes
		// wheelMain.getTime() into that field, but the query runs again only when deal_sure is
		// pressed.
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = selectTime.getText().toString();
		Calendar cal = Calendar.getInstance();
		// Starts the wheel on the field's current date when it reads as yyyy-MM-dd, otherwise on
		// today.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				cal.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to initDateTimePicker unchanged.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		// 创建自定义对话框
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("选择时间");
		builder.setContentView(timepickerview);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectTime.setText(wheelMain.getTime());
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
