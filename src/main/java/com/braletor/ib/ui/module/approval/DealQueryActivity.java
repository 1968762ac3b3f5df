/*
 * Shows one customer's transactions between two dates as a paged list with pull-to-refresh and
 * load-more. onCreate reads the customer id and the isParent flag from the intent, and prepareView
 * wires the views and runs a first query over the last seven days. getApi starts a DealTask for
 * the current pageCount, startTime and endTime, and dealTaskListener passes its outcome to
 * onSuccess or onFail, which append to mData, set the footer text and close the TaskFeedback. The
 * query button, pull-to-refresh and update() reset to page 0 before loading, while scrolling onto
 * the footer advances pageCount and loads the next page with the same dates.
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
import com.braletor.adapter.DealAdapter;
import com.braletor.bean.DealMes;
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
 * 功能:客户交易查询页面
 */
public class DealQueryActivity extends BaseActivity implements
		View.OnClickListener, Observer {

	private final static String deal_name="交易查询";

	/**
	 * Page size sent as "limit"; it is also the threshold that decides whether another page may
	 * exist.
	 */
	private static final int LIMIT = 20;

	/**
	 * Chooses whether TaskFeedback attaches to getParent() or to this activity; being static, it
	 * holds the value from the last onCreate.
	 */
	private static boolean isParent = false;

	private TextView title;
	private Intent intent;

	private ImageView left_image; 	  // 返回

	
	private Long khid;  //客户ID
	private TextView mStart;//开始时间
	private TextView mEnd ; //截止时间
	private Button btnsure;
	
	private Date startDate;
	private Date endDate;
	
	private String startTime;
	private String endTime;
	
    private PullToRefreshListView dealquery_list;	// 客户交易查询列表
	private DealAdapter adapter;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private View footer; 
	
	private GenericTask DealTask; 			   //客户交易查询列表
	/**
	 * Captured when the activity is built and used in prepareView as "today" for the default
	 * range.
	 */
	private Calendar calendar = Calendar.getInstance();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //设置时间格式
	
	private List<DealMes> mData = new ArrayList<DealMes>();
	
	private WheelMain wheelMain = null;
	
	/**
	 * Zero-based page index; getApi turns it into the row offset sent to the server.
	 */
	private int pageCount = 0;	// 当前页数
	private int totalCount;		// 总数量
	private int listSelectIndex = -1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_deal_query);
		
		intent = this.getIntent();
		// Falls back to 0 when the caller put no "khid" extra.
		khid=intent.getLongExtra("khid", 0);//获取所要详细显示的客户ID
		isParent = intent.getBooleanExtra("isParent", false);
		
		prepareView();
		
	}

	/**
	 * 准备view
	 */
	private void prepareView() {
		title = (TextView) findViewById(R.id.layout_title);
		title.setText(deal_name);
		
		left_image = (ImageView) findViewById(R.id.left_image);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(this);
		
		dealquery_list = (PullToRefreshListView) this.findViewById(R.id.dealquery_list);
		adapter = new DealAdapter(this, mData);
		dealquery_list.setAdapter(adapter);
		
		mStart = (TextView)this.findViewById(R.id.start_query_time);
		mEnd = (TextView)this.findViewById(R.id.end_query_time);
		btnsure = (Button)this.findViewById(R.id.deal_sure);
		mStart.setOnClickListener(this);
		mEnd.setOnClickListener(this);
		btnsure.setOnClickListener(this);
		
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar)footer.findViewById(R.id.listview_foot_progress);
		
		dealquery_list.addFooterView(footer);
		dealquery_list.setOnScrollListener(mOnScrollListener);
		dealquery_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		
		//时间的控件初始化，开始日期为6天前，按日历计算以跨越月份
		Calendar weekAgo = (Calendar) calendar.clone();
		// The clone keeps calendar at today for the end field; six days back plus today gives a
		// seven-day inclusive range.
		weekAgo.add(Calendar.DAY_OF_MONTH, -6);
		// Calendar.MONTH is zero-based, hence the +1; the fields are not zero-padded, so a month
		// of 3 appears as "3".
		mStart.setText(new StringBuilder().append(weekAgo.get(Calendar.YEAR)).append("-")
				.append(weekAgo.get(Calendar.MONTH)+1).append("-")
				.append(weekAgo.get(Calendar.DAY_OF_MONTH)));
		mEnd.setText(new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-")
				.append(calendar.get(Calendar.MONTH)+1).append("-")
				.append(calendar.get(Calendar.DAY_OF_MONTH)));
		startTime = mStart.getText().toString();
		endTime = mEnd.getText().toString();
		
		//给startTime和endTime重新赋值，统一成标准格式
		try {
			// Parsing the unpadded text and formatting it again below turns a "3" month or day
			// into "03", the form sent to the server.
			startDate = dateFormat.parse(startTime);
			endDate = dateFormat.parse(endTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		startTime = dateFormat.format(startDate);
		endTime = dateFormat.format(endDate);
		getApi(khid, startTime, endTime);	
	}

	/**
	 * 刷新
	 */
	@SuppressWarnings("unchecked")
	private void refresh() {
		// Both the backing list and the adapter are emptied and the offset reset so the reload
		// starts again from row 0.
		mData.clear();
		adapter.clear();
		pageCount = 0;
		dealquery_list.setRefreshingStatus();
		// cancel(true) returns true only if the task could still be cancelled, and only then is
		// the loading feedback dismissed; getApi then accepts the new task because the old one
		// reports isCancelled().
		if (DealTask != null && DealTask.cancel(true))
			TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		getApi(khid,startTime,endTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_query_time://起始时间
			showTime(mStart);
			break;
		case R.id.end_query_time://截止时间
			showTime(mEnd);
			break;
		case R.id.deal_sure://确定按钮
			// The list is cleared before the dates are checked, so a rejected range leaves an
			// empty list and sends no request.
			mData.clear();
			pageCount = 0;
			adapter.clear();
			startTime = mStart.getText().toString();
			endTime = mEnd.getText().toString();
			try {
				startDate = dateFormat.parse(startTime);
				endDate = dateFormat.parse(endTime);
				// Compares epoch milliseconds, so equal start and end dates pass and query a
				// single day.
				if(startDate.getTime()>endDate.getTime()){
					Toast.makeText(this, "开始时间大于结束时间，请重新选择", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			startTime = dateFormat.format(startDate);
			endTime = dateFormat.format(endDate);
			Log.i("交易参数", new StringBuilder(startTime).append("/").append(endTime).toString());
			if (DealTask != null && DealTask.cancel(true))
				TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
			getApi(khid, startTime, endTime);
			break;
		case R.id.left_image:
			this.finish();
			break;
		case R.id.left_text:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 从服务器获取数据
	 */
	@SuppressWarnings("unchecked")
	private void getApi(Long khid,String startTime,String endTime) {
		 // Starts a new task when none exists, the last one has finished, or it was cancelled; a
		 // call while one is still running does nothing.
		 if(DealTask == null || DealTask.getStatus() != AsyncTask.Status.RUNNING || DealTask.isCancelled()){
			DealTask = new DealTask();
			DealTask.setListener(dealTaskListener);
			TaskParams params = new TaskParams();
			// Row offset: with pageCount 2 and LIMIT 20 the server is asked for rows from 40,
			// twenty at most.
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			params.put("khid", khid);
			params.put("startTime", startTime);
			params.put("endTime", endTime);
			DealTask.execute(params);
		 }
	}

	/**
	 * 成功后的回调函数
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	private void onSuccess(List<DealMes>  result) {
		// Results are appended to mData, so each later page extends what is already shown.
		int size = result.size();
		for (int i = 0; i < size; i++) {
			mData.add(result.get(i));
		}
		adapter.refresh(mData);
		dealquery_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		if (0 == pageCount)//如果是第一页，则向上滚动到第一
			dealquery_list.setSelection(0);
		// A short page means no more data: an empty first page shows load_empty, any other short
		// page load_full, and a full page of 20 shows load_more.
		if (size < LIMIT) {
			if (0 == pageCount && size == 0) {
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
		}else{
			TaskFeedback.getInstance(1, this).success();
		}
	}

	/**
	 * Reports the message through TaskFeedback and sets the footer to load_error; mData and
	 * pageCount are left as they were.
	 */
	private void onFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(1, getParent()).failed(msg);
		}else{
			TaskFeedback.getInstance(1, this).failed(msg);
		}
		dealquery_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	/**
	 * 客户的连接类
	 */
	private class DealTask extends GenericTask{
		private List<DealMes> result;
		private String msg="";
		public String getMsg(){
			return this.msg;
		}
		public List<DealMes> getResult() {
			return result;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// Without a network connection the task fails with a localized message and the API
				// is not called.
				if (!LmspApplication.getInstance()
						.isNetworkConnected(DealQueryActivity.this)) {
					msg=getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getDealMes(
						DealQueryActivity.this,param.getParam());
			} catch (AppException e) {
				// Turns the AppException into the text the listener hands to onFail.
				msg=e.getToastString(DealQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}		
	}
	
	/**
	 * Bridges task lifecycle events to this activity: a loading message on start, then onSuccess
	 * or onFail on completion.
	 */
	private TaskListener dealTaskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return null;
		}
		@SuppressWarnings("rawtypes")
		@Override
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				TaskFeedback.getInstance(1, getParent())
						.start("客户交易详细加载中...");
			}else{
				TaskFeedback.getInstance(1, DealQueryActivity.this)
                		.start("客户交易详细加载中...");
			}
			super.onPreExecute(task);
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// The casts hold because getApi attaches this listener only to DealTask instances.
				onSuccess(((DealTask)task).getResult());
			} else {
				onFail(((DealTask)task).getMsg());
			}
		}
		@SuppressWarnings("rawtypes")
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Forwarded so the pull-to-refresh list can track its header state.
			dealquery_list.onScrollStateChanged(view, scrollState);
			// Fewer than LIMIT rows in total means only a short first page was returned, so there
			// is nothing more to load.
			if (mData.isEmpty() || mData.size() < LIMIT) // size小于LIMIT数据加载已到底部，不再加载
				return;

			// 判断是否滚动到底部
			boolean scrollEnd = false;
			try {
				// The footer's position equals the last visible position once the footer is on
				// screen; any exception here just leaves scrollEnd false.
				if (view.getPositionForView(footer) == view.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
			}
			// pageCount is advanced before getApi so the request uses the next offset; the
			// running-task check keeps one scroll from requesting the same page twice.
			if (scrollEnd && (DealTask == null || DealTask.getStatus() != AsyncTask.Status.RUNNING)) {
				pageCount++;   // 下一页
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(khid,startTime,endTime);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			dealquery_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// The notification value must be an Integer; only 4096 triggers a reload from page 0, and
		// other values are ignored.
		if (4096 == ((Integer) data).intValue()) {	// 监听消息
			refresh();
		}
	}
	
	/**
	 * 显示时间
	 * @param selectTime
	 */
	private void showTime(final TextView selectTime) {

		// Builds a wheel date picker in a dialog; the chosen date only changes the TextView, and a
		// new query runs only when the query button is pressed.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(DealQueryActivity.this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = selectTime.getText().toString();
		Calendar cal = Calendar.getInstance();
		// The picker starts at the field's current date when its text parses as yyyy-MM-dd,
		// otherwise at today.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				Date date = dateFormat.parse(time);
				cal.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();

			}
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// month stays zero-based as Calendar returns it.
		wheelMain.initDateTimePicker(year, month, day);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("选择时间");
		builder.setContentView(timepickerview);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectTime.setText(wheelMain.getTime());
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	
	
}
