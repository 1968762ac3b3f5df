/*
 * Shows a paged product list in a pull-to-refresh list view and fetches it twenty rows at a time
 * through ApiManager.getProductList on a background task. Every load goes through getApi, which
 * starts a fresh ProductListTask only when no earlier one is running, and the shared task listener
 * passes the outcome to onSuccess or onFail. The page number, keyword and search flag are state
 * shared by three triggers. onResume picks up a keyword left in ProductSearchActivity's static
 * fields and reloads page 0, scrolling onto the footer requests the next page, and pull-to-refresh
 * clears the keyword and reloads page 0.
 */
package com.braletor.ib.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.ProductAdapter;
import com.braletor.bean.ProductMes;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.module.approval.ProductActivity;
import com.braletor.ib.ui.module.approval.ProductDetailsActivity;
import com.braletor.ib.ui.module.approval.ProductSearchActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductListFragment extends Fragment {
	private static Context mContext;
	private PullToRefreshListView mListView;
	private ProductAdapter mAdapter;
	private int listSelectIndex = -1;
	private List<ProductMes> mData = new ArrayList<ProductMes>();

	private TextView foot_more;
	private ProgressBar foot_progress;
	private static final int LIMIT = 20;
	private int pageCount = 0;
	private View footer;
	private boolean isSearch = false;
	private String mProductType;
	private int totalCount;
	private String keyword = "";
	private GenericTask ProductListTask;
	/**
	 * Static handle that onAttach points at the most recently attached instance.
	 */
	public static ProductListFragment fragment;

	/**
	 * Every ProductListTask that getApi creates gets this listener, so both casts below always see
	 * that type.
	 */
	private TaskListener getProductListTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// The loading dialog appears only while isSearch is true; a footer-driven page load
			// sets it false first, so paging shows only the footer spinner.
			if (isSearch)
				TaskFeedback.getInstance(1, mContext)
						.start("产品列表加载中...");
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);

			if (result == TaskResult.OK) {

				onSuccess(((ProductListTask) task).getResult());

			} else {
				onFail(((ProductListTask) task).getMsg());
			}

		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	/**
	 * Rows shift by one because of the pull header: a tap at list position 3 opens mData index 2.
	 * An index past the data, such as one left over from a cleared list, throws and shows the
	 * toast instead.
	 */
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// 点击头部、底部栏无效
			if (position == 0 || v == footer)
				return;

			String code;
			// 减1是因为上面有个header栏
			position = position - 1;

			try {
				code = mData.get(position).getCode();

				Intent intent = new Intent(mContext,
						ProductDetailsActivity.class);
				intent.putExtra("code", code);

				// Product types "2" and "gy" also pass noSubDay=YES to the details screen.
				if ("2".equals(mProductType) || "gy".equals(mProductType))
					intent.putExtra("noSubDay", "YES");

				startActivity(intent);
			} catch (Exception e) {
				UIHelper.ToastMessage(mContext, "你点击的ID不存在!");
			}
		}

	};

	private View.OnKeyListener mBacklistener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {

				case KeyEvent.KEYCODE_BACK:
					UIHelper.Exit(mContext);
					break;
				default:
					return false;
				}
				return true;
			}

			return true;
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 数据为空--不用继续下面代码了
			mListView.onScrollStateChanged(view, scrollState);
			// A list holding fewer than LIMIT rows means the first page came back short, so there
			// is no further page to request.
			if (mData.isEmpty() || mData.size() < LIMIT) {
				return;
			}

			boolean isLastRow = false;
			try {
				// getPositionForView()得到这个footer的编号
				// getLastVisiblePosition()得到屏幕上能够看见的最后那个的编号
				isLastRow = view.getPositionForView(footer) == view
						.getLastVisiblePosition() ? true : false;
				isSearch = false;
			} catch (Exception e) {
				isLastRow = false; // 用于某些特殊情况
			}

			// pageCount moves up only when no task is running, so repeated scroll-state events
			// during a load cannot skip a page. For example, page 1 becomes 2 and getApi asks for
			// start 40.
			if (isLastRow && (ProductListTask == null || ProductListTask.getStatus() != AsyncTask.Status.RUNNING)) {
				pageCount = pageCount + 1;

				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(keyword, mProductType);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mListView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

	};

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);

		fragment = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The product type comes from ProductActivity's static field, and the context used for
		// dialogs and toasts is the hosting activity's parent.
		mProductType = ProductActivity.ProType;
		mContext = getActivity().getParent();

		View view = inflater.inflate(R.layout.product_one_fragment, null,
				false);

		mListView = (PullToRefreshListView) view
				.findViewById(R.id.product_one_list);

		footer = LayoutInflater.from(mContext).inflate(R.layout.pull_footer,
				null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);

		mListView.addFooterView(footer);

		// The list starts empty on every view creation; onResume, which runs afterwards, fills it.
		mData.clear();
		mAdapter = new ProductAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		mAdapter.refresh(mData);

		mListView.setOnItemClickListener(mOnClickListener);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						refresh();
					}
				});

		System.out.println("ProductListFragment--onCreateView： " + keyword + "  "
				+ mProductType + "  " + isSearch);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The search values are read once and then reset at the end of this method, so a later
		// resume without a new search loads the unfiltered list.
		keyword = ProductSearchActivity.keyword;
		isSearch = ProductSearchActivity.isSearch;
		
		System.out.println("ProductListFragment--onResume： " + keyword + "  "
				+ mProductType + "  " + isSearch);
		pageCount = 0;// 回到列表时从第一页重新加载
		getApi(keyword, mProductType);
		
		ProductSearchActivity.keyword = "";
		ProductSearchActivity.isSearch = false;
	}

	/**
	 * Builds the request from the current pageCount. Page 2 sends start=40 and limit=20, and an
	 * empty keyword is left out of the parameters rather than sent blank.
	 */
	private void getApi(String keyword, String type) {
		// 没有任务在执行时才启动新任务
		if ((ProductListTask == null)
				|| (ProductListTask.getStatus() != AsyncTask.Status.RUNNING) || ProductListTask.isCancelled()) {
			ProductListTask = new ProductListTask();
			ProductListTask.setListener(getProductListTaskListener);
			TaskParams params = new TaskParams();

			if (!keyword.isEmpty())
				params.put("keyword", keyword);
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			params.put("productType", type);

			ProductListTask.execute(params);
		}
	}

	/**
	 * Page 0 replaces the list and any later page appends to it.
	 */
	private void onSuccess(List<ProductMes> result) {

		if (pageCount == 0) {
			mData.clear();
		}

		// 将获取的列表数据添加到mData中
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}

		mAdapter.refresh(mData);

		mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		if (pageCount == 0) {
			mListView.setSelection(0);
		}

		// Footer text depends on the size of this batch. Zero rows on page 0 means empty, 1 to 19
		// rows means everything is loaded, and a full 20 rows means more may follow.
		if (count < LIMIT) {
			if (pageCount == 0 && count == 0) {
				foot_more.setText(R.string.load_empty);
			} else {
				foot_more.setText(R.string.load_full);
			}
		} else {
			foot_more.setText(R.string.load_more);
		}
		foot_progress.setVisibility(View.GONE);// 去掉下拉图
		TaskFeedback.getInstance(1, mContext).success();
	}

	/**
	 * Steps pageCount back so the next footer scroll asks for the same page again. For example, a
	 * failed page 3 drops to 2, and the next scroll raises it to 3 again.
	 */
	private void onFail(String msg) {// 错误处理
		if (pageCount > 0)
			pageCount--;// 这一页没有加载到，下次再请求
		TaskFeedback.getInstance(1, mContext).failed(msg);
		mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	/**
	 * Resets to an unfiltered first page. A task that is still running is cancelled, so getApi's
	 * isCancelled check lets it start the new request straight away.
	 */
	private void refresh() {
		isSearch = false;
		pageCount = 0;
		keyword = "";

		mListView.setRefreshingStatus();
		if (ProductListTask != null && ProductListTask.cancel(true))
			TaskFeedback.getInstance(1, mContext).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		getApi(keyword, mProductType);
	}

	/**
	 * Runs the request off the UI thread and keeps the result list or the failure message for the
	 * listener to read after completion.
	 */
	private class ProductListTask extends GenericTask {

		private List<ProductMes> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<ProductMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// The network check comes first, so with no connection the API is never called and
				// the message explains why.
				boolean isConnected = LmspApplication.getInstance()
						.isNetworkConnected(mContext);
				if (!isConnected) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getProductList(mContext, param.getParam());
				System.out.println(result);
			} catch (AppException e) {
				// An API failure is turned into the exception's own toast text, which onFail then
				// shows.
				msg = e.getToastString(mContext);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

}
