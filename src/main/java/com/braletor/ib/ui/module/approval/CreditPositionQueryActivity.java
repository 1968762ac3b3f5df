/*
 * Shows a paged list of credit position records for the customer whose khid arrives in the
 * launching Intent, filtered by a query date the user picks in a wheel dialog. prepareView wires
 * the views, sets today's date and fires the first request. getApi starts a CrePositonGenericTask
 * with an offset of pageCount*LIMIT; the task listener then routes the outcome to onSuccess or
 * onFail, which append rows or roll back the page counter. Pull-to-refresh, the confirm button and
 * an observer value of 4096 all clear mData and restart from page 0. Scrolling the footer into
 * view requests the next page.
 */
package com.braletor.ib.ui.module.approval;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.CreditPositionAdapter;
import com.braletor.bean.CreditStockMes;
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
 * 信贷持仓查询界面
 * */
public class CreditPositionQueryActivity extends BaseActivity  implements View.OnClickListener,Observer{
	
	private Intent it;
	/**
	 * Page size, used both as the request limit and as the threshold for deciding whether more
	 * pages may exist.
	 */
	private static final int LIMIT=20;  //每次加载的条目数
	private static final String Credit_name="信贷持仓";
	private ImageView left_image;
	private Button btnsure;             //信贷持仓日期选择确认
	private TextView title, foot_more,cre_select_time;
	private ProgressBar foot_progress;
	private View footer;
	private PullToRefreshListView listView;
	private CreditPositionAdapter adapter;
	private List<CreditStockMes> mData = new ArrayList<CreditStockMes>() ;// 数据源
	private GenericTask CrePositonGenericTask;   //承载异步任务
	/**
	 * Static, so every instance of this activity shares the last value read from an Intent; when
	 * true, progress feedback is shown on getParent() instead of on this activity.
	 */
	private static boolean isParent = false;
	private WheelMain wheelMain;
	private Calendar calendar = Calendar.getInstance();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Date queryDate;            //查询日期
	private String queryTime;            //查询日期
	private Long khid; 
	private int totalCount;
	
	/**
	 * Zero-based index of the page last requested; the request offset is derived from it.
	 */
	private int pageCount = 0;
	private int listSelectIndex=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_position_query);
		it = this.getIntent();
		// Falls back to 0 when the Intent carries no "khid" extra.
		khid = it.getLongExtra("khid", 0);
		isParent = it.getBooleanExtra("isParent", false);
		prepareView();
	}

	private void prepareView() {
		title = (TextView) this.findViewById(R.id.layout_title);
		title.setText(Credit_name);
		left_image = (ImageView) this.findViewById(R.id.left_image);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(this);
		listView = (PullToRefreshListView) this
				.findViewById(R.id.cposition_stock_details);
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(footer);
		listView.setOnScrollListener(mOnScrollListener);
		adapter = new CreditPositionAdapter(this, mData );
		listView.setAdapter(adapter);
		cre_select_time=(TextView) findViewById(R.id.cre_select_time);
		btnsure=(Button) findViewById(R.id.cre_sure);
		cre_select_time.setOnClickListener(this);
		btnsure.setOnClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});
		// The default text is built without zero padding, so a single-digit month or day shows as
		// one digit until it is reformatted below.
		cre_select_time=(TextView) findViewById(R.id.cre_select_time);
		cre_select_time.setText(new StringBuilder().append(calendar.get(Calendar.YEAR))
				.append("-").append(calendar.get(Calendar.MONTH)+1).append("-")
				.append(calendar.get(Calendar.DATE)));
		queryTime=cre_select_time.getText().toString();
		try {
			// The lenient yyyy-MM-dd parser accepts single-digit fields, and formatting the result
			// pads them, so a month of 3 is sent as 03.
			queryDate = dateFormat.parse(queryTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		queryTime = dateFormat.format(queryDate);
		
		getApi(khid, queryTime);
	}

	
	/**
	 * Resets paging before cancelling the in-flight task; the progress feedback is dismissed only
	 * if the cancel actually succeeded.
	 */
	private void refresh(){
		mData.clear();
		pageCount=0;
		listView.setRefreshingStatus();
		if (CrePositonGenericTask != null && CrePositonGenericTask.cancel(true))
			TaskFeedback.getInstance(1, this).cancel();
		getApi(khid, queryTime);
	}
	
	// 发起网络请求
	private void getApi(Long khid, String queryTime) {
		// A new task starts only when no task exists, the current one is not running, or it was
		// cancelled, so repeated triggers during a load are dropped.
		if (CrePositonGenericTask == null
				|| CrePositonGenericTask.getStatus() != AsyncTask.Status.RUNNING || CrePositonGenericTask.isCancelled()) {
			CrePositonGenericTask = new CrePositonGenericTask();
			CrePositonGenericTask.setListener(crePositionTaskListener);
			TaskParams params = new TaskParams();
			// The offset is page times page size; for example, pageCount 2 gives start 40 with
			// limit 20.
			params.put("start", pageCount*LIMIT);
			params.put("limit", LIMIT);
			params.put("khid", khid);
			params.put("Time", queryTime);
			CrePositonGenericTask.execute(params);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		case R.id.left_image:
			finish();
			break;
		// Re-reads and normalizes the chosen date, then restarts from page 0, so results for the
		// old date are never mixed with results for the new one.
		case R.id.cre_sure:
			mData.clear();
			pageCount = 0;
			queryTime=cre_select_time.getText().toString();
			try {
				queryDate = dateFormat.parse(queryTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			queryTime = dateFormat.format(queryDate);
			if (CrePositonGenericTask != null && CrePositonGenericTask.cancel(true))
				TaskFeedback.getInstance(1, this).cancel();
			getApi(khid,queryTime);
			break;
		case R.id.cre_select_time:
			showTime(cre_select_time);
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Only writes the picked date into the text view; the query runs when the confirm button is
	 * pressed.
	 */
	private void showTime(final TextView selectTime) {
		   LayoutInflater layoutInflater =LayoutInflater.from(this);
		   View timepickerview=layoutInflater.inflate(R.layout.timepicker, null);
		   ScreenInfo screenInfo = new ScreenInfo(this);
		   wheelMain = new WheelMain(timepickerview);
		   wheelMain.screenheight = screenInfo.getHeight();				
		   String time = selectTime.getText().toString();
		   Calendar calendar = Calendar.getInstance();
		   // Seeds the wheels from the current text when it is a valid yyyy-MM-dd date; otherwise
		   // they start at today.
		   if(JudgeDate.isDate(time, "yyyy-MM-dd")){
			   try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		   }
		  int year = calendar.get(Calendar.YEAR);
		  // Calendar months are zero-based and are passed to the picker unchanged.
		  int month = calendar.get(Calendar.MONTH);
		  int day = calendar.get(Calendar.DATE);
		  wheelMain.initDateTimePicker(year,month,day);
		  CustomDialog.Builder builder = new CustomDialog.Builder(this);
		  builder.setTitle("选择时间");
		  builder.setContentView(timepickerview);
		   //为对话框设置一个“确定”按钮
			builder.setPositiveButton("确定", 
					new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					selectTime.setText(wheelMain.getTime());
					dialog.dismiss();
				}
			});
			//为对话框设置一个“取消”按钮
			builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			});
			//使用构造器创建一个对话框
			builder.create().show();
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Forwarded first so the pull-to-refresh header keeps tracking scroll state even when
			// no further page is loaded.
			listView.onScrollStateChanged(view, scrollState);

			if (mData.isEmpty()) {
				return;
			}
			// A list holding fewer than LIMIT rows cannot have a further page, so no load-more
			// request is made.
			if(mData.size()<LIMIT){
				return;
			}
			boolean loadMore = false;
			try {
				// Load more is triggered only when the footer is the last visible row; any
				// exception here leaves loadMore false.
				if (view.getPositionForView(footer) == view.getLastVisiblePosition())
                    loadMore = true;
            } catch (Exception e) {
            }
			if (loadMore && (CrePositonGenericTask == null || CrePositonGenericTask.getStatus() != AsyncTask.Status.RUNNING)) {
				// The page is advanced before the request so the offset points at the next page;
				// onFail undoes this step.
				pageCount++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(khid, queryTime);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	
	private TaskListener crePositionTaskListener = new TaskAdapter() {

		@Override
		public String getName() {

			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				// Both branches show the same message and differ only in which activity hosts the
				// feedback.
				TaskFeedback.getInstance(1, getParent()).start("客户信贷持仓加载中...");
			} else {
				TaskFeedback.getInstance(1, CreditPositionQueryActivity.this).start("客户信贷持仓加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// The cast holds because getApi always runs this listener on a
				// CrePositonGenericTask.
				onSuccess(((CrePositonGenericTask) task).getResult());
			} else {
				onFail(((CrePositonGenericTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};

	// 执行异步获取数据操作
		private class CrePositonGenericTask extends GenericTask {
			/**
			 * Starts empty and is set only on failure paths, for display by onFail.
			 */
			private String msg = "";
			private List<CreditStockMes> result;
			public String getMsg() {
				return msg;
			}

			public List<CreditStockMes> getResult() {
				return result;
			}

			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				TaskParams param = params[0];
				try {
					// Without a network connection no call is made and the task reports FAILED
					// with a network message.
					if (LmspApplication.getInstance().isNetworkConnected(CreditPositionQueryActivity.this)){// 判断网络连接是否正常
						result = ApiManager.getCreditStockMes(CreditPositionQueryActivity.this, param.getParam());
					}else {
						msg = getString(R.string.network_not_connected);
						return TaskResult.FAILED;
					}
				} catch (AppException e) {
					// AppException is turned into a user-facing message, and the task reports
					// FAILED.
					msg = e.getToastString(CreditPositionQueryActivity.this);
					e.printStackTrace();
					return TaskResult.FAILED;
				}
				return TaskResult.OK;
			}
		}
		// 异步获取成功
		private void onSuccess(List<CreditStockMes> result) {
			// New rows are appended rather than replacing the list, because each page extends the
			// earlier ones; refresh paths clear mData first.
			int count = result.size();
			for (int i = 0; i < count; i++) {
				mData.add(result.get(i));
			}
			adapter.refresh(mData);
			listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
					+ new Date().toLocaleString());
			// Only a first-page load scrolls back to the top, so loading more does not move the
			// user's position.
			if(pageCount==0){
				listView.setSelection(0);
			}
			// Footer text follows the size of this page: 0 rows on page 0 shows empty, for example
			// 7 rows shows full, and exactly 20 rows shows load more.
			if(count<LIMIT){
				if(pageCount==0&&count==0){
					foot_more.setText(R.string.load_empty);
				}else{
					foot_more.setText(R.string.load_full);
				}
			}else{
				foot_more.setText(R.string.load_more);
			}
			foot_progress.setVisibility(View.GONE);
			
			if (isParent) {
				TaskFeedback.getInstance(1, getParent()).success();
			} else {
				TaskFeedback.getInstance(1, this).success();
			}
		}

		// 异步获取失败
		private void onFail(String msg) {
			// Rolls back the increment made by the scroll listener so a retry asks for the same
			// offset again.
			if (pageCount > 0)
				pageCount--;
			if (isParent) {
				TaskFeedback.getInstance(1, getParent()).failed(msg);
			} else {
				TaskFeedback.getInstance(1, this).failed(msg);
			}
			foot_progress.setVisibility(View.GONE);
			foot_more.setText(R.string.load_error);
			listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
					+ new Date().toLocaleString());
		}
		
	
		@Override
		public void update(Observable observable, Object data) {
			// Only the value 4096 triggers a full reload; any other Integer is ignored.
			if (4096 == ((Integer) data).intValue()) {
				refresh();
			}				
		}
	
}
