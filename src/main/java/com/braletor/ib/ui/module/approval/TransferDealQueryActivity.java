/*
 * Lists a customer's transfer deals for a date range in a pull-to-refresh list, 20 rows per page.
 * The customer id "khid" and the "isParent" flag come from the Intent; the flag chooses whether
 * loading feedback shows on the parent Activity or on this one. Loads start from prepareView, the
 * confirm button, pull to refresh, the scroll listener reaching the footer, and an Observer
 * notification. Each load runs TransferTask with offset pageCount * LIMIT and appends the rows to
 * mData, which the adapter shows. Starting a new query clears mData, resets pageCount to 0 and
 * cancels any load still running.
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
import com.braletor.adapter.TransferDealAdapter;
import com.braletor.bean.TransferDealMes;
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

public class TransferDealQueryActivity extends BaseActivity implements
View.OnClickListener, Observer{
    private Button btnsure;
    private Intent it;
    private TextView title, mStart, mEnd,
			foot_more;
	private ImageView left_image;
    /**
     * Page size, and also the threshold that the footer text and the scroll listener compare
     * against.
     */
    private static final int LIMIT = 20;// 每次加载数据20条
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Last parsed bounds. The Strings below hold them reformatted as yyyy-MM-dd, and every load
	 * sends those Strings, including pages fetched by scrolling.
	 */
	private Date startDate, endDate;
	private WheelMain wheelMain = null;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String startTime, endTime;
	private List<TransferDealMes> mData = new ArrayList<TransferDealMes>();
	private PullToRefreshListView transfer_list;
	private TransferDealAdapter adapter;
	private View footer;
	private ProgressBar foot_progress;
	private int totalCount;// 总共数据数目
	/**
	 * Zero-based page index; the request offset is pageCount * LIMIT, so page 2 starts at row 40.
	 */
	private int pageCount = 0;// 首次加载数据clicount=0;
	private int listSelectIndex = -1;
	private GenericTask TransferTask;
	private Long khid;
	static private final String transfer_name = "转让查询";
	/**
	 * Static, so it holds the value from the latest launch of this Activity; every feedback call
	 * reads it.
	 */
	static private boolean isParent;//判断是从父类的Activity中调用还是从当前activity调用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_deal_query);
		it = getIntent();
		khid = it.getLongExtra("khid", 0);
		isParent = it.getBooleanExtra("isParent", false);
		prepareView();
	}

	/**
	 * 初始化控件
	 */
	private void prepareView() {
		title = (TextView) findViewById(R.id.layout_title);
		title.setText(transfer_name);
		left_image = (ImageView) findViewById(R.id.left_image);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(this);
		transfer_list = (PullToRefreshListView) findViewById(R.id.transferquery_list);
		adapter = new TransferDealAdapter(this, mData);
		transfer_list.setAdapter(adapter);
		mStart = (TextView) findViewById(R.id.start_transferquery_time);
		mEnd = (TextView) findViewById(R.id.end_transferquery_time);
		btnsure = (Button) findViewById(R.id.transfer_sure);
		
		mStart.setOnClickListener(this);
		mEnd.setOnClickListener(this);
		btnsure.setOnClickListener(this);
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		transfer_list.addFooterView(footer);
		transfer_list.setOnScrollListener(mOnScrollListener);
		transfer_list
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refresh();
					}
				});
		// 默认显示最近一周
		Calendar weekAgo = (Calendar) calendar.clone();
		// Going back 6 days gives a seven-day range that includes today; if today is the 10th, the
		// start day is the 4th.
		weekAgo.add(Calendar.DAY_OF_MONTH, -6);
		// The text is built without zero padding, so month 3 day 5 shows as -3-5. Parsing with the
		// yyyy-MM-dd format and formatting again below turns it into -03-05 for the request.
		mStart.setText(weekAgo.get(Calendar.YEAR) + "-"
				+ (weekAgo.get(Calendar.MONTH) + 1)+"-"+weekAgo.get(Calendar.DAY_OF_MONTH));
		mEnd.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));		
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

		// The first page for the default week is requested as soon as the views are ready.
		getApi(khid, startTime, endTime);
	}

	private void refresh() {
		// Clears the list and returns to the first page, then cancels any load still in flight and
		// clears its feedback so a stale page cannot be appended. The reload reuses the stored
		// startTime and endTime, not the text fields.
		mData.clear();
		adapter.clear();
		pageCount = 0;
		transfer_list.setRefreshingStatus();
		if (TransferTask != null && TransferTask.cancel(true))
			TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		getApi(khid, startTime, endTime);
	}

	private void getApi(Long khid, String startTime, String endTime) {
		if (TransferTask == null
				|| TransferTask.getStatus() != AsyncTask.Status.RUNNING || TransferTask.isCancelled()) {
			TransferTask = new TransferTask();
			TransferTask.setListener(TransferTaskListener);
			TaskParams params = new TaskParams();
			// Offset and page size for server paging: page 0 asks for rows 0-19, and page 1 for
			// rows 20-39.
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			params.put("khid", khid);
			params.put("startTime", startTime);
			params.put("endTime", endTime);
			TransferTask.execute(params);

		}
	}

	/**
	 * 请求网络，获得返回数据
	 */
	private class TransferTask extends GenericTask {

		private List<TransferDealMes> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<TransferDealMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams myparam = params[0];
			// Being offline or getting an AppException yields FAILED with a message for onFail.
			// Otherwise result holds the page and the task returns OK.
			try {
				if (LmspApplication.getInstance().isNetworkConnected(
						TransferDealQueryActivity.this)) {
					result = ApiManager.getTransferDealMes(
							TransferDealQueryActivity.this, myparam.getParam());
				} else {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
			} catch (AppException e) {
				msg = e.getToastString(TransferDealQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private TaskListener TransferTaskListener = new TaskAdapter() {

		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// Feedback goes to the parent Activity when the screen was launched with isParent, so
			// the host screen shows the progress.
			if(isParent){
			TaskFeedback.getInstance(1,
					getParent()).start("客户转让交易详细加载中...");
			}else{
				TaskFeedback.getInstance(1,
						TransferDealQueryActivity.this).start("客户转让交易详细加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(  ((TransferTask) task).getResult());
			} else {
				onFail( ((TransferTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private void onSuccess(List<TransferDealMes> result) {
			// Rows are appended, not replaced, so each scrolled page extends the list. Callers
			// that start a new query clear mData first.
			int count = result.size();
			for (int i = 0; i < count; i++) {
				mData.add(result.get(i));
			}
			adapter.refresh(mData);
			transfer_list
					.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
			// Only a first page scrolls the list back to the top; later pages keep the current
			// position.
			if (pageCount == 0) {
				transfer_list.setSelection(0);
			}
			// The footer text follows the page size. Zero rows on page 0 gives load_empty, 1 to 19
			// rows gives load_full, and a full page of 20 gives load_more because more rows may
			// exist.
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
			if(isParent){
				TaskFeedback.getInstance(1,
					getParent()).success();
			}else{
				TaskFeedback.getInstance(1,
						this).success();
			}
		}
	

	private void onFail(String msg) {
		if(isParent){
		TaskFeedback.getInstance(1,
				getParent()).failed(msg);
		}else{
			TaskFeedback.getInstance(1,
					this).failed(msg);
		}
		transfer_list
				.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
		foot_progress.setVisibility(View.GONE);
		// Rows already shown stay in place; only the footer changes, to the error text, and the
		// progress is hidden.
		foot_more.setText(R.string.load_error);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.start_transferquery_time:
			showTime(mStart);
			break;
		case R.id.end_transferquery_time:
			showTime(mEnd);
			break;
		case R.id.transfer_sure:
    		// Clears the list and paging state before the dates are validated, so a rejected range
    		// still leaves an empty list.
    		mData.clear();
			pageCount = 0;
			adapter.clear();
    		startTime = mStart.getText().toString();
			endTime = mEnd.getText().toString();
			try {
				startDate = dateFormat.parse(startTime);
				endDate = dateFormat.parse(endTime);
				// A start later than the end shows a toast and leaves the switch without loading.
				// Equal dates pass, giving a one-day range.
				if(startDate.getTime() > endDate.getTime()){
					Toast.makeText(this, "开始时间大于结束时间，请重新选择", Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			startTime = dateFormat.format(startDate);
			endTime = dateFormat.format(endDate);
			Log.i("转让参数", String.valueOf(khid) + "-" + startTime + "-"
					+ endTime);
			// Cancels an older load so that its page is not added to the new query's results.
			if (TransferTask != null && TransferTask.cancel(true))
				TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
    		getApi(khid, startTime, endTime);
    		break;
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 时间日期选择
	 */
	private void showTime(final TextView selectTime) {
		// Opens a wheel date picker preset to the date in the given field. If the text is not a
		// yyyy-MM-dd date, the picker starts at today.
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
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
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button writes the chosen date into the field. A query uses that
				// date once the confirm button is pressed.
				selectTime.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** ListView滚动时，判断是否下拉加载 **/
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The list's own scroll handling runs first so pull-to-refresh keeps working, even
			// when paging is skipped. Paging is considered only once at least LIMIT rows are
			// loaded.
			transfer_list.onScrollStateChanged(view, scrollState);
			// 数据为空--不用继续下面代码了
			if (mData.isEmpty()||mData.size() < LIMIT) {
				return;
			}
			// 判断是否滚动到底部
			boolean scrollEnd = false;
			try {
				// The footer being at the last visible position means the user has reached the
				// bottom. Any exception from this check counts as not being at the end.
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}
			// With 20 rows loaded, the footer in view and no load running, pageCount goes to 1 and
			// the next request asks for offset 20.
			if (scrollEnd && (TransferTask == null
					|| TransferTask.getStatus() != AsyncTask.Status.RUNNING)) {
				pageCount++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(khid, startTime, endTime);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			transfer_list.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// Only the value 4096 triggers a refresh. The data must be a non-null Integer, since the
		// cast and the unboxing run before the comparison.
		if (4096 == (Integer) data) {
			refresh();
		}
	}
}
