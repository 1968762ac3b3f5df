/*
 * Shows a paged, pull-to-refresh list of records fetched from the server for a date range and
 * keyword, 20 rows per request. onCreate fills both date fields with six days ago and today, then
 * starts the first query. The query button, pull-to-refresh, Enter in the search bar and scrolling
 * to the list footer all reach getApi, which starts a background task only when none is running.
 * The task's outcome comes back through the shared listener to onSuccess or onFail, which update
 * mData, the footer text and the progress feedback. Every request reads the shared pageCount,
 * startTime, endTime and keyword fields.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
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

public class GetWhoSaleYXZandSPActivity extends BaseActivity implements View.OnClickListener ,View.OnKeyListener{
	
	private static final String TITLE="产品兑付查询";
	/**
	 * Page size: each request asks for this many rows starting at pageCount*LIMIT, and a page
	 * shorter than this marks the end of the data.
	 */
	private static final int LIMIT = 20;
	private ImageView iv_leftImg;
	private TextView tv_title;
	private ProgressBar foot_progress;
	private TextView foot_more;
	private Button btnQuery;
	private EditText et_searchbar;
	/**
	 * 开始查询
	 */
	private TextView mStart;
	/**
	 * 结束查询
	 */
	private TextView mEnd;
	/**
	 * 日历
	 */
	private Calendar calendar=Calendar.getInstance();
	/**
	 * 日期格式
	 */
	private DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	
	private Intent intent;
	private GetWhoBoSYXZandSPAdapter adapter;
	private PullToRefreshListView ptrl_resultlist;
	/**
	 * Rows from all pages loaded so far; the adapter is built on this list, and it is emptied
	 * whenever a query restarts at page zero.
	 */
	private List<GetWhoBoSYXZandSPBean> mData=new ArrayList<GetWhoBoSYXZandSPBean>();
	private View footer;
	//父类共享
	private boolean isParent;
	/**
	 * Zero-based index of the most recent page requested; it is reset to 0 by every new query and
	 * incremented only by the scroll listener.
	 */
	private int pageCount=0;
	/**
	 * 自定义日期
	 */
	private WheelMain wheelMain=null;
	private Date startDate,endDate;
	/**
	 * 起始时间
	 */
	private String startTime;
	/**
	 * 结束时间
	 */
	private String endTime;
	/**
	 * 执行任务
	 */
	private GenericTask task;
	/**
	 * 关键字搜索
	 */
	private String keyword = "";
	
	private boolean isSearch = false;
	private int totalCount;
	
	private int listSelectIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getwhobosyxzandsp);
		intent=getIntent();
		// When true, progress and result feedback goes to the parent activity instead of this one.
		isParent=intent.getBooleanExtra("isParent", false);
		prepareView();
		// The first load uses the dates prepareView just wrote and an empty keyword.
		getApi(startTime, endTime, keyword);
	}
	/**
	 * 初始化界面
	 */
	private void prepareView(){
		tv_title=(TextView)findViewById(R.id.layout_title);
		tv_title.setText(TITLE);
		iv_leftImg=(ImageView)findViewById(R.id.left_image);
		iv_leftImg.setImageResource(R.drawable.back);
		iv_leftImg.setVisibility(View.VISIBLE);
		iv_leftImg.setOnClickListener(this);
		mStart=(TextView)findViewById(R.id.start_query_time);
		mEnd=(TextView)findViewById(R.id.end_query_time);
		btnQuery=(Button)findViewById(R.id.btn_query);
		mStart.setOnClickListener(this);
		mEnd.setOnClickListener(this);
		btnQuery.setOnClickListener(this);

		ptrl_resultlist = (PullToRefreshListView) findViewById(R.id.ptfl_resultlist);
		footer=getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more=(TextView)footer.findViewById(R.id.listview_foot_more);
		foot_progress=(ProgressBar)footer.findViewById(R.id.listview_foot_progress);
		ptrl_resultlist.addFooterView(footer);
		adapter = new GetWhoBoSYXZandSPAdapter(this, mData);
		ptrl_resultlist.setAdapter(adapter);
		ptrl_resultlist.setOnScrollListener(mOnScrollListener);
		//下拉刷新设置监听
		ptrl_resultlist.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		
		// 默认开始日期为6天前，按日历计算以跨越月份
		Calendar weekAgo = (Calendar) calendar.clone();
		// Subtracting on a Calendar rolls over month and year boundaries, so day 3 of a month goes
		// back to a day near the end of the previous month.
		weekAgo.add(Calendar.DATE, -6);
		// Calendar.MONTH is zero-based, hence the +1; the month and day are written without zero
		// padding.
		mStart.setText(weekAgo.get(Calendar.YEAR)+"-"+(weekAgo.get(Calendar.MONTH)+1)+"-"+(weekAgo.get(Calendar.DATE)));
		mEnd.setText(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+(calendar.get(Calendar.DATE)));
		startTime=mStart.getText().toString();
		endTime=mEnd.getText().toString();
		// Parsing and reformatting turns the unpadded field text into yyyy-MM-dd, e.g. month 3 and
		// day 5 become 03 and 05, which is the form sent as startTime and endTime.
		try {
			startDate = dateFormat.parse(startTime);
			endDate = dateFormat.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		startTime=dateFormat.format(startDate);
		endTime=dateFormat.format(endDate);
	}
	/**
	 * 刷新数据
	 */
private void refresh() {
	// Clearing the rows and pageCount makes the reload start again at row offset 0.
	isSearch = false;
		mData.clear();
		adapter.clear();
		pageCount = 0;
		ptrl_resultlist.setRefreshingStatus();
		// The running load must be cancelled first, because getApi ignores a request while a task
		// is running and not cancelled.
		if (null != task && task.cancel(true))
			TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		// Reuses the stored startTime and endTime, so date fields edited but not yet applied with
		// the query button are not used here.
		getApi(startTime,endTime,keyword);
	}
	
	/**
	 * 获取数据
	 * @param startTime
	 * @param endTime
	 * @param searchContent
	 */
	private void getApi(String startTime,String endTime,String searchContent){
		// A new task starts only if there is none, it is not running, or it was cancelled;
		// otherwise the request is dropped.
		if(null == task || task.getStatus() != AsyncTask.Status.RUNNING || task.isCancelled()){
			task=new GetWhoSaleYXZandSPQueryTask();
			task.setListener(listener);
			TaskParams params = new TaskParams();
			params.put("startTime",startTime);
			params.put("endTime", endTime);
			params.put("flag", "S");
			params.put("keyword",searchContent);
			// Row offset of the requested page, e.g. pageCount 2 gives start 40 with limit 20.
			params.put("start", pageCount*LIMIT);
			params.put("limit", LIMIT);
			task.execute(params);
		}
	}
	private class GetWhoSaleYXZandSPQueryTask extends GenericTask{
		private List<GetWhoBoSYXZandSPBean> result;
		private String msg = "";
		
		/**
		 * 获取错误信息
		 * @return
		 */
		@Override
		public String getMsg() {
			return msg;
		}
		/**
		 * 获取任务结果集
		 * @return
		 */
		@Override
		public List<GetWhoBoSYXZandSPBean> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... param) {
			// getApi passes exactly one TaskParams.
			TaskParams params = param[0];
			try {
				// Without a network the task fails at once, and onFail shows this message.
				if(!LmspApplication.getInstance().isNetworkConnected(GetWhoSaleYXZandSPActivity.this)){
					msg=getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				
				// The rows are kept in the field and read on the UI thread in onPostExecute
				// through getResult.
				result=ApiManager.getWhoBoSYXZandSPQueryMes(GetWhoSaleYXZandSPActivity.this,params.getParam());
			} catch (AppException e) {
				msg=e.getToastString(GetWhoSaleYXZandSPActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}		
	}
	/**
	 * 设置后台任务监听
	 */
	private TaskListener listener=new TaskAdapter(){
		
		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if(isParent){
				TaskFeedback.getInstance(1, getParent()).start("查询中...");
			}else{
				TaskFeedback.getInstance(1, GetWhoSaleYXZandSPActivity.this).start("查询中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if(result==TaskResult.OK){
				// The cast holds because getApi attaches this listener only to
				// GetWhoSaleYXZandSPQueryTask instances.
				onSuccess(((GetWhoSaleYXZandSPQueryTask) task).getResult());
			}else {
				onFail(((GetWhoSaleYXZandSPQueryTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	/**
	 * 成功回调
	 * @param result
	 */
	private void onSuccess(List<GetWhoBoSYXZandSPBean> result) {
		// A first-page result replaces any rows still held, so a reload never appends to old data.
		if (pageCount == 0) {
			mData.clear();
		}
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}
		adapter.refresh(mData);
		// 告诉控件动作执行完毕,在头部显示刷新时间
		ptrl_resultlist.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		if(pageCount == 0){
			ptrl_resultlist.setSelection(0);
		}
		// Footer text from the page size: 0 rows on page 0 shows the empty text, e.g. 15 rows
		// shows the all-loaded text, and a full 20 rows offers more.
		if(count<LIMIT){
			if(pageCount==0&&count==0){
				foot_more.setText(R.string.load_empty);
			}else{
				foot_more.setText(R.string.load_full);
			}
		}else{
			foot_more.setText(R.string.load_more);
		}
		// Hides the spinner that the scroll listener shows while a next page loads.
		foot_progress.setVisibility(View.GONE);
        if(isParent){
        	TaskFeedback.getInstance(1, getParent()).success();
		}else{
			TaskFeedback.getInstance(1, GetWhoSaleYXZandSPActivity.this).success();
		}
	}
	/**
	 * 查询失败
	 * @param msg
	 */
	private void onFail(String msg) {
        if(isParent){
        	TaskFeedback.getInstance(1, getParent()).failed(msg);
		}else{
			TaskFeedback.getInstance(1, GetWhoSaleYXZandSPActivity.this).failed(msg);
		}
		ptrl_resultlist.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		// A failure keeps the rows already shown and only switches the footer to the error text.
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);

	}
	/**
	 * 滚动监听
	 */
	private AbsListView.OnScrollListener mOnScrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			ptrl_resultlist.onScrollStateChanged(view, scrollState);
			// 数据为空--不用继续下面代码了
			if (mData.isEmpty()){
				return;
			}
			// 判断是否滚动到底部
			boolean scrollEnd = false;
			
			
			// Paging is tried only once at least one full page is held; a shorter first page means
			// there is nothing further to fetch.
			if(mData.size() >= LIMIT){
				try {
					// The footer being the last visible item means the list is scrolled to its
					// bottom; if the lookup throws, it counts as not at the bottom.
					if (view.getPositionForView(footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
					isSearch = false;
				} catch (Exception e) {
					scrollEnd = false;
				}
				// pageCount is raised before the request, so the next offset moves forward by
				// LIMIT rows.
				if (scrollEnd && (null == task || task.getStatus() != AsyncTask.Status.RUNNING)) {
					pageCount ++;
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.load_ing);
					getApi(startTime,endTime,keyword);
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			ptrl_resultlist.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_query://查询
			// The list is emptied before the dates are checked, so a start date later than the end
			// date leaves the list empty and sends no request.
			mData.clear();
			adapter.clear();
			pageCount = 0;
			startTime=mStart.getText().toString();
			endTime=mEnd.getText().toString();
			try {
				startDate = dateFormat.parse(startTime);
				endDate = dateFormat.parse(endTime);
				// Compares the two dates in milliseconds since the epoch; equal dates are
				// accepted.
				if(startDate.getTime()>endDate.getTime()){
					Toast.makeText(this,"开始时间大于结束时间，请重新选择", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			startTime=dateFormat.format(startDate);
			endTime=dateFormat.format(endDate);
			Log.i("交易参数", startTime+"/"+endTime);
			// Cancelling clears the way for getApi, which would otherwise skip the new query while
			// the old load runs.
			if (null != task && task.cancel(true))
				TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
			getApi(startTime,endTime,keyword);
			break;
		case R.id.start_query_time://时间选择
			showTime(mStart);
			break;
		case R.id.end_query_time://时间选择
			showTime(mEnd);
			break;
		case R.id.left_image:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter restarts the query at page zero with the search bar text as the keyword and hides
		// the soft keyboard first.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(im.isActive()){
				im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			isSearch = true;
			pageCount = 0;
			listSelectIndex = -1;
			keyword = et_searchbar.getText().toString();
			// The running task is cancelled only on the key-down event.
			if (event.getAction() == KeyEvent.ACTION_DOWN && null != task && task.cancel(true))
				TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
			getApi(startTime,endTime,keyword);
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 快速选择时间
	 * @param selectTime
	 */
	private void showTime(final TextView selectTime){
		View timepickerview=LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = selectTime.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// The picker opens on the date already in the field, or on today when the text does not
		// pass the yyyy-MM-dd check.
		if(JudgeDate.isDate(time, "yyyy-MM-dd")){
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Passed zero-based, as Calendar returns it.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		wheelMain.initDateTimePicker(year, month, day);
		CustomDialog.Builder customBuilder=new CustomDialog.Builder(this);
		customBuilder.setTitle("选择时间");
		customBuilder.setContentView(timepickerview);
		customBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the field text changes; the new date takes effect when the query button is
				// pressed, since only onClick reads the fields back into startTime and endTime.
				selectTime.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});
		customBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		customBuilder.create().show();
	}
}
