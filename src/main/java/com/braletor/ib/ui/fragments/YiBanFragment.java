/*
 * Shows a paged list of already-handled items (request type "alreadyDo") in a pull-to-refresh list
 * with a load-more footer, and opens the approval detail screen when a row is tapped. getApi
 * starts a YibanTask with keyword, start and limit built from pageCount. The task fetches one page
 * off the UI thread, and YiBanTaskListener passes the outcome to onSuccess or onFail, which update
 * mData, the adapter and the footer text. Scrolling the footer into view advances pageCount, while
 * pull-to-refresh and onResume reset it to 0. onResume takes its keyword and search flag from
 * static fields of SearchActivity.
 */
package com.braletor.ib.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.YiBanAdapter;
import com.braletor.bean.YiBanMes;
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
import com.braletor.ib.ui.module.approval.ApprovalDetailActivity;
import com.braletor.ib.ui.module.approval.SearchActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YiBanFragment extends Fragment{

	/**
	 * Set to the attached instance in onAttach, so other code can reach the current fragment
	 * through this static field.
	 */
	public static   YiBanFragment fragment;//接口引用

	private Context mContext;
	private GenericTask YibanTask;
	private PullToRefreshListView mListView;
	private ProgressBar foot_progress;
	private TextView foot_more;
	private View footer;
	private YiBanAdapter mAdapter;
	private List<YiBanMes> mData = new ArrayList<YiBanMes>();

	private static final int LIMIT = 20; // 每页的数据是20条

	private int totalCount;

	private static final String YIBAN = "alreadyDo";

	private String keyword = "";  //关键字搜索

	/**
	 * When true, onPreExecute shows a loading dialog; refresh and footer scrolling set it false,
	 * so those loads show only the list's own indicators.
	 */
	private boolean isSearch = true; // 判断是否是搜索

	/**
	 * Zero-based page index; getApi turns it into a row offset of pageCount*LIMIT.
	 */
	private int pageCount = 0;//分页显示

	private int listSelectIndex = -1;//列表选择

	@Override
	public void onAttach(Activity context) {
			super.onAttach(context);
			fragment=this ; //接口引用赋值
		Log.i("已办进入","YES");
	}

	private TaskListener YiBanTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if(isSearch){
				TaskFeedback.getInstance(1, mContext)
						.start("已办事项加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// The listener is registered only on YibanTask instances in getApi, so this cast
				// yields that task's page list or error text.
				onSuccess(((YibanTask)task).getResult());
			} else {
				onFail(((YibanTask)task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 holds no data row, so data rows are shifted by one: position 3 reads
			// mData.get(2); footer taps are ignored.
			if (position == 0 || view == footer)
				return;
			else {
				try {
					// The detail id is the part of the flag before the first underscore; a bad
					// index or a null flag ends in the catch and shows a toast instead of opening
					// the screen.
					String mID = mData.get(position-1).getYbrelflag().split("_")[0];
					Intent intent = new Intent(mContext,ApprovalDetailActivity.class);
					intent.putExtra("id",mID);
					startActivity(intent);
					listSelectIndex = position - 1;
				}catch (Exception e){
					UIHelper.ToastMessage(mContext,"你点击的ID不存在!");
				}
			}
		}
	};

	private void onSuccess(List<YiBanMes> result) {
		// Page 0 replaces the whole list, while later pages are appended to what is already shown.
		if (pageCount == 0)
			mData.clear();
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}
		mAdapter.refresh(mData);
		mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		if (pageCount == 0)
			mListView.setSelection(0);
		// A short page means the server has no more rows: 7 rows gives load_full, 0 rows on page 0
		// gives load_empty, and a full 20 gives load_more, so scrolling can fetch the next page.
		if (count < LIMIT) {
			if (pageCount == 0 && count == 0)
				foot_more.setText(R.string.load_empty);
			else
				foot_more.setText(R.string.load_full);
		} else {
			foot_more.setText(R.string.load_more);
		}

		foot_progress.setVisibility(View.GONE);
		TaskFeedback.getInstance(1, mContext).success();
	}

	private void onFail(String msg) {
		// Rolls back the page that scrolling advanced, so the next scroll to the footer asks for
		// the same page again. For example, if page 2 fails, pageCount returns to 1 and the next
		// scroll-end requests start 40 again.
		if (pageCount > 0)
			pageCount--;// 这一页没有加载到，下次再请求
		TaskFeedback.getInstance(1, mContext).failed(msg);
		mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	private class YibanTask extends GenericTask {

		private List<YiBanMes> result;

		private String msg = "";

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public List<YiBanMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(mContext)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getYiBanList(mContext,param.getParam());

			} catch (AppException e) {
				msg = e.getToastString(mContext);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View customView = inflater.inflate(R.layout.layout_yiban_fragment,container,false);

		// The context is the parent of the host activity; the adapter, the footer inflation, the
		// task and the feedback dialog all use it.
		mContext = getActivity().getParent();
		mListView = (PullToRefreshListView) customView
				.findViewById(R.id.yb_list);
		footer = LayoutInflater.from(mContext).inflate(R.layout.pull_footer,
				null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		mAdapter = new YiBanAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnClickListener);
		// The footer's text and progress bar report paging state, and scrolling it into view
		// triggers the next page.
		mListView.addFooterView(footer);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						refresh();
					}
				});
		// Loads the first page as soon as the view is built.
		getApi(keyword);
		return customView;
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mListView.onScrollStateChanged(view, scrollState);
			// No paging until a first page is shown and it was full; a list shorter than LIMIT
			// already holds every row.
			if (mData.isEmpty()) {
				return;
			}
			if(mData.size()<LIMIT){
				return;
			}
			boolean scrollEnd = false;
			try {
				// The end counts as reached when the footer is the last visible row; a lookup
				// error counts as not at the end.
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition())
					scrollEnd = true;
				isSearch = false;
			} catch (Exception e) {
				scrollEnd = false;
			}

			// Only one page request runs at a time, so scroll stops while a task is running are
			// ignored and pageCount does not advance.
			if (scrollEnd && (YibanTask == null || YibanTask.getStatus() != AsyncTask.Status.RUNNING)) {
				pageCount ++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(keyword);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			mListView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	private void refresh() {
		isSearch = false;
		pageCount = 0;
		keyword = "";
		mListView.setRefreshingStatus();
		// cancel returns true only if the running task was actually stopped, and only then is its
		// loading feedback dismissed.
		if (YibanTask != null && YibanTask.cancel(true))
			TaskFeedback.getInstance(1, mContext).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		getApi(keyword);
	}

	private void getApi(String keyword) {
		// A new task is created unless one is running and not cancelled, so a task cancelled by
		// refresh is replaced at once.
		if (YibanTask == null
				|| YibanTask.getStatus() != AsyncTask.Status.RUNNING || YibanTask.isCancelled()) {
			YibanTask = new YibanTask();
			YibanTask.setListener(YiBanTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", keyword);
			// Offset in rows: page 2 with LIMIT 20 gives start 40.
			params.put("start", pageCount*LIMIT);
			params.put("limit", LIMIT);
			params.put("valueword", YIBAN);
			Log.i("已办参数",String.valueOf(params.get("keyword")+"-"+params.get("valueword")));
			YibanTask.execute(params);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Index 1 of SearchActivity.keyword supplies this list's keyword. The static isSearch flag
		// is cleared after it is read, so a later resume without a new search loads without the
		// dialog.
		keyword=SearchActivity.keyword[1];
		isSearch=SearchActivity.isSearch;
		Log.i("yibankeyword",keyword);
		pageCount = 0;// 回到列表时从第一页重新加载
		getApi(keyword);
		SearchActivity.isSearch=false;
	}


}
