/*
 * Shows one customer's ordinary stock positions for a chosen day in a pull-to-refresh list, loaded
 * 20 rows per page. onCreate reads the customer id and the isParent flag from the Intent, and
 * prepareView builds the list, footer and date field, then queries today's date. Every load goes
 * through getApi, which builds its start offset from pageCount and runs at most one background
 * task at a time. The task listener passes rows to onSuccess, which appends them to mData and sets
 * the footer text, or passes a message to onFail. Pull-to-refresh, the confirm button and an
 * Observer notification reset pageCount to 0 before loading, while scrolling to the footer
 * advances it.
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
import com.braletor.adapter.NormalPositionAdapter;
import com.braletor.bean.NormalStockMes;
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
 * 客户普通持仓
 */
public class NormalPositionQueryActivity extends BaseActivity 
	implements View.OnClickListener, Observer {

	private final static String nposition_name = "持仓查询";

	private NormalPositionAdapter adapter;
	/**
	 * When true, every TaskFeedback call in this class targets getParent() instead of this
	 * activity.
	 */
	private Boolean isParent;

	/**
	 * Rows from every page loaded so far; cleared before each page-0 reload and appended to by
	 * onSuccess.
	 */
	private List<NormalStockMes> mData = new ArrayList<NormalStockMes>();

	private PullToRefreshListView listView;
	private TextView title;
	private ImageView left_image;
	private Intent it;
	private int totalCount;
	private TextView nor_select_time;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Created anew on each showTime call; the dialog's confirm button reads the picked date from
	 * it.
	 */
	private com.braletor.other.WheelMain wheelMain = null;// 滚动条
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Date queryDate;
	private String queryTime;
	private Button btnsure;

	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	/**
	 * Zero-based page index; getApi sends start = pageCount * LIMIT, so page 2 asks for rows 40 to
	 * 59.
	 */
	private int pageCount = 0;
	private Long khid;
	private static final int LIMIT = 20;

	private  int listSelectIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_position_query);
		it = getIntent();

		// Falls back to 0 when the Intent carries no "khid" extra.
		khid = it.getLongExtra("khid", 0);

		isParent = it.getBooleanExtra("isParent", false);

		prepareView();
	}

	private void prepareView() {

		title = (TextView) findViewById(R.id.layout_title);
		title.setText(nposition_name);

		left_image = (ImageView) findViewById(R.id.left_image);
		left_image.setVisibility(View.VISIBLE);
		left_image.setImageResource(R.drawable.back);
		left_image.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.nposition_stock_details);

		// 加载更多的尾部文件
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		// The footer is added before setAdapter, which older Android ListView releases require for
		// footers to show.
		listView.addFooterView(footer);

		// The scroll listener forwards events to the list's own handlers and also triggers loading
		// the next page.
		listView.setOnScrollListener(mOnScrollListener);

		adapter = new NormalPositionAdapter(this, mData);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});

		nor_select_time = (TextView) findViewById(R.id.nor_select_time);
		// Calendar months are zero-based, hence the +1; the text is built without zero padding.
		nor_select_time.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		queryTime = nor_select_time.getText().toString();
		btnsure = (Button) findViewById(R.id.nor_sure);

		nor_select_time.setOnClickListener(this);
		btnsure.setOnClickListener(this);

		// 时间转换
		try {
			queryDate = dateFormat.parse(queryTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Parsing and reformatting pads month and day to two digits, so month 3 becomes "03",
		// matching the format the server receives.
		queryTime = dateFormat.format(queryDate);
		getApi(khid, queryTime);

	}

	/**
	 * Clears both mData and the adapter's rows and restarts at page 0, then reloads with the last
	 * confirmed queryTime, not a date picked but not yet confirmed.
	 */
	private void refresh() {
		this.mData.clear();
		this.adapter.clear();
		this.pageCount = 0;
		this.listView.setRefreshingStatus();
		this.getApi(khid, queryTime);
	}

	private GenericTask norPosiGenericTask;

	/**
	 * A call made while the previous task is still RUNNING does nothing; otherwise a new task is
	 * built, since an AsyncTask can run only once.
	 */
	private void getApi(Long id, String time) {
		if (norPosiGenericTask == null
				|| norPosiGenericTask.getStatus() != AsyncTask.Status.RUNNING) {
			norPosiGenericTask = new norPositonGenericTask();
			norPosiGenericTask.setListener(norPositionTaskListener);

			TaskParams params = new TaskParams();
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			params.put("khid", id);
			params.put("time", time);

			norPosiGenericTask.execute(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.nor_select_time:
			showTime(nor_select_time);
			break;
		case R.id.nor_sure:
			// 对搜索条件改变之前首先清楚数据
			mData.clear();
			pageCount = 0;
			adapter.clear();
			queryTime = nor_select_time.getText().toString();
			// 时间转换
			try {
				queryDate = dateFormat.parse(queryTime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			queryTime = dateFormat.format(queryDate);
			getApi(khid, queryTime);
			break;
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}

	}

	// 选择时间对话框
	private void showTime(final TextView selectTime) {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = selectTime.getText().toString();
		// This local calendar shadows the field, so the field keeps its original date.
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("选择时间");
		builder.setContentView(timepickerview);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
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

	// 数据读取成功
	private void onSuccess(List<NormalStockMes> result) {

		// 增加新数据到列表
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}

		// The adapter is given the whole accumulated list, not just the new page.
		adapter.refresh(mData);

		// 更新刷新的时间
		listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());

		// Only the first page jumps to the top, so appended pages keep the current scroll
		// position.
		if (pageCount == 0) {
			// 滑动到顶端
			listView.setSelection(0);
		}

		// 设置列表每页返回的条数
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
			TaskFeedback
					.getInstance(1, getParent())
					.success();
		} else {
			TaskFeedback.getInstance(1, this)
					.success();
		}

	}

	// 数据获取失败
	private void onFail(String msg) {

		if (isParent) {
			TaskFeedback.getInstance(1, getParent()).failed(msg);
		} else {
			TaskFeedback.getInstance(1, this).failed(msg);
		}
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	/*************** 任务异步任务 ****************/

	private class norPositonGenericTask extends GenericTask {

		private List<NormalStockMes> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<NormalStockMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskParams param = params[0];
			try {

				if (!LmspApplication.getInstance().isNetworkConnected(
						NormalPositionQueryActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}

				result = ApiManager.getNormalStockMes(
						NormalPositionQueryActivity.this, param.getParam());

			} catch (AppException e) {
				msg = e.getToastString(NormalPositionQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}

	}

	// 持仓查询任务回调处理
	private TaskListener norPositionTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				TaskFeedback.getInstance(1,
						getParent()).start("客户普通持仓加载中...");
			} else {
				TaskFeedback.getInstance(1,
						NormalPositionQueryActivity.this).start(
						"客户普通持仓加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((norPositonGenericTask) task).getResult());
			} else {
				onFail(((norPositonGenericTask) task).getMsg());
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

	// 列表加载更多数据监听
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			listView.onScrollStateChanged(view, scrollState);
			if (mData.isEmpty()) {
				return;
			}

			// More rows are requested only once the list holds at least LIMIT rows and the footer
			// is the last visible position; if getPositionForView throws, scrollEnd stays false
			// and nothing loads.
			if (mData.size() >= LIMIT) {
				boolean scrollEnd = false;
				try {
					scrollEnd = view.getPositionForView(footer) == view
							.getLastVisiblePosition();
				} catch (Exception e) {
				}
				if (scrollEnd) {

					// load more data
					pageCount++;
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.load_ing);
					getApi(khid, queryTime);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// Expects an Integer in data; only the value 4096 triggers a refresh, and any other value
		// is ignored.
		if (4096 == ((Integer) data).intValue()) {
			refresh();
		}
	}

}
