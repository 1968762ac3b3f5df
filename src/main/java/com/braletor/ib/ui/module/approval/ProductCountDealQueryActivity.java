/*
 * Shows a paged list of cumulative product purchases for the customer id passed in the intent,
 * fetching 20 records per request in a background task. onCreate reads the extras, prepareView
 * wires the list, footer and listeners, and then starts the first load through getApi. The task
 * listener appends each returned page in onSuccess, or steps the page counter back and shows the
 * error in onFail. Pull-to-refresh, scrolling to the bottom and the observer callback all share
 * pageCount, mData and the single DealTask field, so each one resets or advances the page before
 * calling getApi.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.ProductCountDealAdapter;
import com.braletor.bean.ProductCountDealMes;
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
import com.braletor.ib.widget.PullToRefreshListView.OnRefreshListener;
import com.braletor.other.WheelMain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 产品累计购买查询
 * 
 *
 */
public class ProductCountDealQueryActivity extends BaseActivity implements
		OnClickListener, Observer {
	private static final String productDeal_name = "产品累计购买查询";
	/**
	 * Static, and set from the intent in onCreate; it decides whether TaskFeedback dialogs attach
	 * to getParent() or to this activity.
	 */
	private static boolean isParent;
	private PullToRefreshListView productcountdealquery_list;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private TextView title;
	private ImageView left_image;
	private TextView left_text;
	private Intent it;
	/**
	 * Customer id from the "khid" extra, sent with every page request; getLongExtra gives 0 when
	 * the extra is absent.
	 */
	private Long khid;

	/**
	 * Holds every page loaded since the last refresh; the adapter is built over this same list and
	 * is handed it again after each append.
	 */
	private List<ProductCountDealMes> mData = new ArrayList<ProductCountDealMes>();
	private ProductCountDealAdapter adapter;
	private WheelMain wheelMain = null;
	private int totalCount;
	/**
	 * Zero-based page being requested; the request offset is pageCount * LIMIT, so page 2 starts
	 * at row 40.
	 */
	private int pageCount = 0;
	private static final int LIMIT = 20;
	private int listSelectIndex = -1;
	/**
	 * The latest load task; getApi and the scroll listener check its status so that only one page
	 * load runs at a time.
	 */
	private GenericTask DealTask;

	private TaskListener productCountDealTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				TaskFeedback.getInstance(1,
						getParent()).start("产品累计购买详细加载中...");
			} else {
				TaskFeedback.getInstance(1, ProductCountDealQueryActivity.this)
						.start("产品累计购买详细加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((DealTask) task).getResult());
			} else {
				// The first page is already at 0, so a failed first load leaves the counter at 0
				// instead of going negative.
				if (pageCount > 0) {
					pageCount -= 1;	// 该页加载失败，下次滚动到底部时重新加载
				}
				String msg = ((DealTask) task).getMsg();
				onFail(msg);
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
		setContentView(R.layout.activity_product_count_deal_query);
		it = this.getIntent();
		khid = it.getLongExtra("khid", 0);
		isParent = it.getBooleanExtra("isParent", false);
		prepareView();
	}

	private void prepareView() {
		productcountdealquery_list = (PullToRefreshListView) this
				.findViewById(R.id.productcountdealquery_list);
		title = (TextView) this.findViewById(R.id.layout_title);
		left_image = (ImageView) this.findViewById(R.id.left_image);

		title.setText(productDeal_name);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		left_text = (TextView) this.findViewById(R.id.left_text);
		left_text.setVisibility(View.VISIBLE);

		/**
		 * 关闭当前页面
		 */
		left_text.setOnClickListener(this);
		left_image.setOnClickListener(this);

		adapter = new ProductCountDealAdapter(this, mData);
		productcountdealquery_list.setAdapter(adapter);

		// The footer shows the load state (more, loading, full, empty, error) and carries the
		// progress bar that the scroll listener turns on.
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		productcountdealquery_list.addFooterView(footer);
		productcountdealquery_list.setOnScrollListener(mOnScrollListener);
		productcountdealquery_list.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		getApi(khid);
	}

	/**
	 * Clearing the data and zeroing pageCount must come before getApi, because getApi computes the
	 * start offset from pageCount.
	 */
	private void refresh() {
		mData.clear();
		pageCount = 0;
		productcountdealquery_list.setRefreshingStatus();
		// cancel returns true only when the running task could still be cancelled, and only then
		// is its loading dialog closed.
		if (DealTask != null && DealTask.cancel(true))
			TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		getApi(khid);
	}

	private void getApi(Long khid) {
		// A new task starts when none exists, when the last one is not RUNNING, or when it was
		// cancelled; the cancelled check lets refresh reload at once while the old task is still
		// winding down. Otherwise the call does nothing.
		if (DealTask == null
				|| DealTask.getStatus() != AsyncTask.Status.RUNNING || DealTask.isCancelled()) {
			DealTask = new DealTask();
			DealTask.setListener(productCountDealTaskListener);
			TaskParams params = new TaskParams();
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			params.put("khid", khid);
			DealTask.execute(params);
		}
	}

	private void onSuccess(List<ProductCountDealMes> result) {
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}
		adapter.refresh(mData);
		productcountdealquery_list
				.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
		// After the first page of a new load, the list jumps back to the top.
		if (pageCount == 0) {
			productcountdealquery_list.setSelection(0);
		}

		// A page shorter than LIMIT means there is nothing more to load. For example, 0 rows on
		// page 0 shows the empty text, 7 rows shows full, and exactly 20 rows shows more.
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
			TaskFeedback.getInstance(1, getParent())
					.success();
		} else {
			TaskFeedback.getInstance(1, this)
					.success();
		}
	}

	private void onFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(1, getParent())
					.failed(msg);
		} else {
			TaskFeedback.getInstance(1, this).failed(
					msg);
		}
		productcountdealquery_list
				.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	/**
	 * Runs one page request off the UI thread and keeps either the returned list or an error
	 * message for the listener to read.
	 */
	private class DealTask extends GenericTask {
		private String msg = "";
		private List<ProductCountDealMes> result;

		public String getMsg() {
			return msg;
		}

		public List<ProductCountDealMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// Without a network connection the task fails at once with the not-connected text,
				// and no API call is made.
				if (!LmspApplication.getInstance().isNetworkConnected(ProductCountDealQueryActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getProductCountDealList(ProductCountDealQueryActivity.this,
						param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(ProductCountDealQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * 列表滚动事件监听，滚动到底部时加载更多
	 */
	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			productcountdealquery_list.onScrollStateChanged(view, scrollState);
			// Nothing more is loaded while the list is empty or holds less than one full page,
			// since that data is already complete.
			if (mData.isEmpty())
				return;
			if (mData.size() < LIMIT)
				return;
			boolean scrollEnd = false;
			try {
				// The list counts as scrolled to the end when the footer is the last visible row;
				// if the lookup throws, scrollEnd stays false.
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {

			}
			if (scrollEnd && (DealTask == null
					|| DealTask.getStatus() != AsyncTask.Status.RUNNING)) {
				// The page is advanced before getApi so that the new request asks for the next
				// offset, for example 20 after the first page.
				pageCount += 1;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(khid);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			productcountdealquery_list.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.left_text:
			finish();
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only an Integer payload of 4096 reloads the list; a payload that is not an Integer makes
		// this cast throw ClassCastException.
		int key = ((Integer) data).intValue();
		if (4096 == key) {
			refresh();
		}
	}
}
