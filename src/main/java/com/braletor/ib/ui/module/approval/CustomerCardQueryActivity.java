/*
 * Lists a customer's bound cards in a pull-to-refresh list, fetched in pages of LIMIT rows for the
 * khid from the intent. pageCount selects the page. Pull-to-refresh or an observer notification
 * clears mData and resets it, while scrolling the footer into view advances it. Each page's rows
 * are appended to mData and pushed to the adapter. The footer text shows whether more rows remain,
 * all are loaded, none exist or loading failed. A failed page steps pageCount back so the next
 * scroll asks for it again.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.CustomerCardQueryAdapter;
import com.braletor.bean.CustomerCardQueryMes;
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
import com.braletor.other.WheelMain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CustomerCardQueryActivity extends BaseActivity implements
		View.OnClickListener, Observer {
	private static final String customerCard_name = "客户绑卡查询";
	private static final int LIMIT = 20;
	/**
	 * Holds every page loaded since the last refresh. The adapter is built over this same list and
	 * is refreshed after each page.
	 */
	private List<CustomerCardQueryMes> mData = new ArrayList<CustomerCardQueryMes>();
	private CustomerCardQueryAdapter adapter;
	private PullToRefreshListView customercard_list;
	private TextView title, left_text;
	private ImageView left_image;
	private WheelMain wheelMain = null;

	private GenericTask CustomerCardTask;
	/**
	 * Zero-based index of the last page requested; getApi sends pageCount * LIMIT as the start
	 * offset.
	 */
	private int pageCount = 0;
	private int listSelectIndex = -1;
	private int totalCount;

	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private Intent it;
	private Long khid;
	/**
	 * Being static, this holds one value for all instances: whatever the most recent onCreate
	 * read.
	 */
	private static boolean isParent;

	private TaskListener customerCardQueryTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				TaskFeedback.getInstance(1,
						getParent()).start("客户绑卡详细加载中...");
			} else {
				TaskFeedback.getInstance(1,
						CustomerCardQueryActivity.this).start("客户绑卡详细加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((CustomerCardTask) task).getResult());
			} else {
				onFail(((CustomerCardTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_card_query);
		it = getIntent();
		khid = it.getLongExtra("khid", 0);
		isParent = it.getBooleanExtra("isParent", false);
		prepareView();
	}

	private void prepareView() {
		customercard_list = (PullToRefreshListView) findViewById(R.id.customercard_list);
		title = (TextView) findViewById(R.id.layout_title);
		left_image = (ImageView) findViewById(R.id.left_image);
		title.setText(customerCard_name);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);

		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setVisibility(View.VISIBLE);
		left_text.setOnClickListener(this);
		left_image.setOnClickListener(this);

		adapter = new CustomerCardQueryAdapter(this, mData);
		customercard_list.setAdapter(adapter);

		// The footer's list position is how the scroll listener detects that the end of the list
		// is visible.
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		customercard_list.addFooterView(footer);

		customercard_list.setOnScrollListener(mOnScrollListener);
		customercard_list
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refresh();
					}
				});
		getApi(khid);
	}

	private void refresh() {
		// The list and page are reset first so the new request asks for offset 0. cancel(true)
		// returns true only if the running task was cancelled, and only then is the feedback
		// cancelled.
		mData.clear();
		pageCount = 0;
		customercard_list.setRefreshingStatus();
		if (CustomerCardTask != null && CustomerCardTask.cancel(true))
			TaskFeedback.getInstance(1, this).cancel();
		getApi(khid);
	}

	// ListView监听器，判断滑动到底部
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			customercard_list.onScrollStateChanged(view, scrollState);

			// No further page is requested while fewer than LIMIT rows are loaded. For example, a
			// first page of 15 rows never triggers a second request.
			if (mData.isEmpty()) {
				return;
			}
			if (mData.size() < LIMIT) {
				return;
			}
			boolean scrollEnd = false;
			// The list counts as scrolled to the end when the footer is the last visible position.
			// If getPositionForView throws, the scroll is treated as not at the end.
			try {
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}
			if (scrollEnd && (CustomerCardTask == null || CustomerCardTask.getStatus() != AsyncTask.Status.RUNNING)) {
				// The page is advanced before the request goes out; onFail undoes this if the
				// request fails.
				pageCount++;
				foot_progress.setVisibility(view.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(khid);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			customercard_list.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	private void getApi(Long khid) {
		// A cancelled task that still reports RUNNING does not block a new request, which refresh
		// depends on. For example, pageCount 2 sends start 40 and limit 20.
		if (CustomerCardTask == null
				|| CustomerCardTask.getStatus() != AsyncTask.Status.RUNNING || CustomerCardTask.isCancelled()) {
			CustomerCardTask = new CustomerCardTask();
			CustomerCardTask.setListener(customerCardQueryTaskListener);
			TaskParams params = new TaskParams();
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			params.put("khid", khid);
			CustomerCardTask.execute(params);
		}
	}

	private void onSuccess(List<CustomerCardQueryMes> result) {

		int size = result.size();
		for (int i = 0; i < size; i++) {
			mData.add(result.get(i));
		}
		adapter.refresh(mData);

		customercard_list.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		// Only a first page scrolls the list back to the top, so appending later pages keeps the
		// user's scroll position.
		if (pageCount == 0) {
			customercard_list.setSelection(0);
		}

		// A short page means the last page was reached: an empty first page shows load_empty, any
		// other short page shows load_full. A full page of 20 rows shows load_more.
		if (size < LIMIT) {
			// 数据已经全部加载
			if (pageCount == 0 && size == 0) {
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
					getParent()).success();
		} else {
			TaskFeedback.getInstance(1, this)
					.success();
		}
	}

	private void onFail(String msg) {
		// Stepping back makes the next end-of-list scroll request the same failed page again. Page
		// 0 stays at 0.
		if (pageCount > 0)
			pageCount--;
		if (isParent) {
			TaskFeedback.getInstance(1,
					getParent()).failed(msg);
		} else {
			TaskFeedback.getInstance(1, this)
					.failed(msg);
		}
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
		customercard_list.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
	}

	private class CustomerCardTask extends GenericTask {

		private String msg = "";
		private List<CustomerCardQueryMes> result;

		public String getMsg() {
			return msg;
		}

		public List<CustomerCardQueryMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance()
						.isNetworkConnected(CustomerCardQueryActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getCustomerCardList(
						CustomerCardQueryActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(CustomerCardQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			this.finish();
			break;
		case R.id.left_image:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// data is unboxed as an Integer. Only the value 4096 triggers a refresh; any other integer
		// is ignored.
		if (4096 == (Integer) data) {
			refresh();
		}
	}
}
