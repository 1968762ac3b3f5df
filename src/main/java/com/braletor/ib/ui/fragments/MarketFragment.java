/*
 * Shows a paged list of sales tasks, 20 per page, loaded in the background through getApi and a
 * MarketTask with valueword "saleTask". The listener passes the outcome to onSuccess, which
 * replaces or extends mData and sets the footer text, or to onFail, which rolls back pageCount.
 * Reaching the footer while scrolling loads the next page, and pull-to-refresh and onResume
 * restart at page zero. Tapping a row opens TaskDetailsActivity with that task's number as the
 * "id" extra. pageCount, keyword and isSearch are shared by the scroll handler, the listener and
 * onResume.
 */
package com.braletor.ib.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.TaskCommonAdapter;
import com.braletor.bean.TaskMes;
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
import com.braletor.ib.ui.module.approval.SearchActivity;
import com.braletor.ib.ui.module.approval.TaskDetailsActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 销售任务
 */
public class MarketFragment extends Fragment{

	/**
	 * Page size, used as the request limit, as the offset multiplier and as the threshold that
	 * decides whether more pages may exist.
	 */
	private static final int LIMIT = 20;
	private static final String SALETASK = "saleTask";
	private PullToRefreshListView mListView;
	private TaskCommonAdapter mAdapter;
	private Context mContext;
	private List<TaskMes> mData = new ArrayList<TaskMes>();
	private GenericTask MarketTask;
	private String keyword = "";
	/**
	 * Controls whether the listener shows the progress feedback. onResume takes it from
	 * SearchActivity, and scrolling or refresh clear it.
	 */
	private boolean isSearch = true;
	private String mID = "";
	/**
	 * Zero-based page index; the start offset is pageCount*LIMIT.
	 */
	private int pageCount = 0;
	private int totalCount;
	private int listSelectIndex = -1;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;

	/**
	 * 销售任务请求
	 */
	private TaskListener MarketTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {
			if (isSearch) {
				TaskFeedback.getInstance(1, mContext).start("销售任务加载中...");
			}
			super.onPreExecute(task);
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// The cast holds because getApi is the only place this listener is attached, and
				// it is attached to a MarketTask.
				onSuccess(((MarketTask)task).getResult());
			}else{
				onFail(((MarketTask)task).getMsg());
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
	/**
	 * 列表点击
	 */
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Position 0 and the footer are not data rows, so data item i is at position i+1.
			if(position == 0 || v == footer) return;
			try {
				// This local mID shadows the field of the same name; only the task number read
				// here goes into the intent.
				int mID = mData.get(position - 1).getTask_num();
				Log.i("任务id", String.valueOf(mID));
				Intent intent = new Intent(mContext, TaskDetailsActivity.class);
				intent.putExtra("id", mID);
				startActivity(intent);
				listSelectIndex = position -1;
			} catch (Exception e) {
				UIHelper.ToastMessage(mContext, "你点击的ID不存在!");
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  View customView = inflater.inflate(R.layout.layout_market_fragment, container, false);
			// Uses the parent of the hosting activity as the context for inflation, the adapter
			// and the feedback.
			mContext = getActivity().getParent();
			mListView = (PullToRefreshListView) customView.findViewById(R.id.market_list);
			footer = LayoutInflater.from(mContext).inflate(
					R.layout.pull_footer, null);
			foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
			foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
	        mAdapter = new TaskCommonAdapter(mContext, mData);
	        mListView.setAdapter(mAdapter);
	        mListView.setOnItemClickListener(mOnClickListener);
	        mListView.addFooterView(footer);
	        mListView.setOnScrollListener(mOnScrollListener);
	        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					refresh();
				}
			});
	        // Loads the first page now. onResume's own call is ignored if this task is still
	        // running.
	        getApi(keyword);
		return customView;
	}
	/**
	 * 返回退出
	 */
	private View.OnKeyListener mBacklistener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of BACK exits via UIHelper.Exit and consumes the event. Every
			// other key returns false and passes through.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				UIHelper.Exit(mContext);
				return true;
			}
			return false;
		}
	};
	
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mListView.onScrollStateChanged(view, scrollState);
			
			// A list shorter than one page has no further page to fetch.
			if(mData.isEmpty() || mData.size() < LIMIT)
				return;
			
			// 判断是否滚动到底部
			boolean scrollEnd = false;
			try {
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition())
					scrollEnd = true;
				// Cleared on any settled scroll, so later page loads skip the progress dialog.
				isSearch = false;
			} catch (Exception e) {
				scrollEnd = false;
			}
			
			// The page advances only when no task is running, which stops duplicate page requests.
			if(scrollEnd && (MarketTask == null || MarketTask.getStatus() != AsyncTask.Status.RUNNING)){
				pageCount+=1;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(keyword);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}; 

	private void refresh() {
		isSearch = false;
		pageCount = 0;
		keyword = "";
		mListView.setRefreshingStatus();
		// The feedback is cancelled only when cancel(true) actually stopped a task.
		if (MarketTask != null && MarketTask.cancel(true))
			TaskFeedback.getInstance(1, mContext).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		getApi(keyword);
	}
	
 /**
  * 加载成功
  */
  private void onSuccess(List<TaskMes> result) {
	   // Page 0 replaces the list, while later pages append to it.
	   if (pageCount == 0) {
			mData.clear();
		}
	    int count=result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}
		mAdapter.refresh(mData);
		mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());

		if (pageCount == 0) {
			mListView.setSelection(0);
		}
		// For example, page 0 with no items shows the empty text, page 2 with 5 items shows full,
		// and 20 items offers load-more.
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
		TaskFeedback.getInstance(1, mContext).success();
	}
  /**
   * 加载失败
   */
   private void onFail(String msg) {
	   // Undoes the scroll handler's increment, so the next scroll asks for the same offset. Page
	   // 0 stays at 0.
	   if (pageCount > 0)
		   pageCount--;// 这一页没有加载到，下次再请求
	   TaskFeedback.getInstance(1, mContext).failed(msg);
	   mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
	   foot_progress.setVisibility(View.GONE);
	   foot_more.setText(R.string.load_error);
 }
     
     private void getApi(String keyword){
		// isCancelled() lets refresh start a new task right after cancelling one that still
		// reports RUNNING.
		if(MarketTask == null || MarketTask.getStatus() != AsyncTask.Status.RUNNING || MarketTask.isCancelled()){
			MarketTask = new MarketTask();
			MarketTask.setListener(MarketTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", keyword);
			// For example, pageCount 2 gives start 40.
			params.put("start", pageCount*LIMIT);
			params.put("limit", LIMIT);
			params.put("valueword", SALETASK);
			Log.i("开户参数", String.valueOf(params.get("keyword")+"-" +params.get("valueword")));
			MarketTask.execute(params);
		}
		
	}
	/**
	 * 销售任务
	 */
	private class MarketTask extends GenericTask {
		private List<TaskMes> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<TaskMes> getResult() {
			return result;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// With no network the call is skipped, and msg holds the text shown by onFail.
				if (!LmspApplication.getInstance().isNetworkConnected(mContext)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
			    result = ApiManager.getTaskList(mContext, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(mContext);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Slot 5 of the shared keyword array holds this list's search text. The flag is cleared
		// after reading, so only the first resume after a search shows progress.
		keyword = SearchActivity.keyword[5];
		isSearch = SearchActivity.isSearch;
		Log.i("keyword", keyword);
		pageCount = 0;// 回到列表时从第一页重新加载
        getApi(keyword);
		SearchActivity.isSearch = false;
	}
}
