/*
 * Shows a paged list of items to read, 20 per page, loaded in the background. getApi sends
 * keyword, start offset, limit and "waitRead" to a DaiyueTask. The task's listener passes the
 * outcome to onSuccess or onFail, which update mData, the adapter, the refresh header and the
 * footer text. Scrolling the footer into view requests the next page, while pull-to-refresh and
 * onResume reload from page zero. Tapping a row starts an UpDaiyueTask with that row's id, which
 * shows a toast on success. pageCount, keyword and isSearch are shared by the scroll handler, the
 * listeners and the resume logic.
 */
package com.braletor.ib.ui.fragments;

import android.content.Context;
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
import android.widget.Toast;

import com.braletor.R;
import com.braletor.adapter.DaiYueAdapter;
import com.braletor.bean.DaiYueMes;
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
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 代阅
 */
public class DaiYueFragment extends Fragment{


	/**
	 * Page size, used three ways: as the request limit, as the multiplier for the start offset,
	 * and as the threshold that decides whether another page may exist.
	 */
	private static final int LIMIT = 20;
	/**
	 * Sent as the "valueword" parameter on every list request.
	 */
	private static final String DAIYUE = "waitRead";
	private PullToRefreshListView mListView;
	private List<DaiYueMes> mData = new ArrayList<DaiYueMes>();
	private DaiYueAdapter mAdapter;
	private GenericTask DaiyueTask;
	private GenericTask UpDaiyueTask;
	private Context mContext;
	private String keyword = "";
	/**
	 * When true, both listeners show the progress feedback before a request. Scrolling and refresh
	 * clear it, so paging loads run without that dialog.
	 */
	private boolean isSearch = true;
	/**
	 * Zero-based index of the page last requested. The start offset is pageCount*LIMIT, so page 2
	 * starts at 40.
	 */
	private int pageCount = 0;
	private int totalCount;
	private int listSelectIndex = -1;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;

	/**
	 * 待阅请求
	 */
	private TaskListener DaiYueTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {
			if (isSearch) {
				TaskFeedback.getInstance(1, mContext).start("待阅事项加载中...");
			}
			super.onPreExecute(task);
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// The cast holds because getApi is the only place this listener is attached, and
				// it is attached to a DaiyueTask.
				onSuccess(((DaiyueTask)task).getResult());
			}else{
				// The > 0 check keeps a failed first page at 0 rather than -1, which would give a
				// negative start offset. Here the rollback happens before onFail is called;
				// MarketFragment does it inside onFail.
				if (pageCount > 0)
					pageCount--;// 这一页没有加载到，下次再请求
				onFail(((DaiyueTask)task).getMsg());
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
			// Position 0 and the footer are not data rows. Data item i sits at position i+1, hence
			// the -1 offset below.
			if(position == 0 || v == footer) return;
			try {
				String msgId = mData.get(position - 1).getDyid();
				getUpdateApi(msgId);
				listSelectIndex = position -1;
			} catch (Exception e) {
				UIHelper.ToastMessage(mContext, "你点击的ID不存在!");
			}
		}
	};

	/**
	 * 点击更新
	 */
	private void getUpdateApi(String msgid) {
		// A new update request starts only when none is running; a tap made while one is in flight
		// is dropped.
		if(UpDaiyueTask == null || UpDaiyueTask.getStatus() != AsyncTask.Status.RUNNING){
			UpDaiyueTask = new UpDaiyueTask();
			UpDaiyueTask.setListener(UpDaiYueTaskListener);
			TaskParams params = new TaskParams();
			params.put("msgId", msgid);
			UpDaiyueTask.execute(params);
		}
	}
	/**
	 * 点击更新请求成功
	 * @param result
	 */
	private void onSuccessUp(String result) {
		// The server result string is not used; the user only gets a fixed toast and the feedback
		// is closed.
		Toast.makeText(mContext, "请到公告一栏中查看公告详细信息", Toast.LENGTH_SHORT).show();
		TaskFeedback.getInstance(1, mContext).success();
	}
	/**
	 * 点击更新
	 */
	private TaskListener UpDaiYueTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {
			// Reads the same isSearch flag as the list listener, so a tap after scrolling shows no
			// progress feedback.
			if (isSearch) {
				TaskFeedback.getInstance(1, mContext).start("处理中...");
			}
			super.onPreExecute(task);
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccessUp(((UpDaiyueTask)task).getResult());
			}else{
				onFail(((UpDaiyueTask)task).getMsg());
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
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View customView = inflater.inflate(R.layout.layout_daiyue_fragment, container, false);
		// The context is the parent of the hosting activity, not the activity itself. Inflation,
		// the adapter, the toasts and the feedback all use it.
		mContext = getActivity().getParent();
		mListView = (PullToRefreshListView) customView.findViewById(R.id.dy_list);
		footer = LayoutInflater.from(mContext).inflate(
				R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
        mAdapter = new DaiYueAdapter(mContext, mData);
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
        // Requests the first page with an empty keyword. onResume, which runs next, also calls
        // getApi, and that second call is ignored if this task is still running.
        getApi(keyword);
		return customView;
	}
	  private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passes the event on to the list's own handler before the paging check.
				mListView.onScrollStateChanged(view, scrollState);
				
				// Fewer loaded items than LIMIT means the first page came back short, so there is
				// no further page to ask for.
				if(mData.isEmpty() || mData.size() < LIMIT)
					return;
				
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The list counts as scrolled to the end when the footer is the last visible
					// row.
					if (view.getPositionForView(footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
					// Cleared even when the list is not at the end, so every later load in this
					// view skips the progress dialog.
					isSearch = false;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// The page is advanced only when no list task is running, so repeated scroll
				// events cannot request two pages at once.
				if(scrollEnd && (DaiyueTask == null || DaiyueTask.getStatus() != AsyncTask.Status.RUNNING)){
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
			// cancel(true) returns true only if the task was actually cancelled. Only then is the
			// feedback dismissed.
			if (DaiyueTask != null && DaiyueTask.cancel(true))
				TaskFeedback.getInstance(1, mContext).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
			getApi(keyword);
		}
	   private void onSuccess(List<DaiYueMes> result) {
		   // Page 0 replaces the list; later pages are appended.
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
			// Sets the footer text. For example, page 0 with 0 items shows the empty text. Page 1
			// with 7 items shows the full text. Any page with 20 items offers load-more.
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
		   // Also closes the refresh header and the footer spinner, so a failure never leaves the
		   // list looking busy.
		   TaskFeedback.getInstance(1, mContext).failed(msg);
		   mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		   foot_progress.setVisibility(View.GONE);
		   foot_more.setText(R.string.load_error);
	}
	private void getApi(String keyword){
		// isCancelled() lets a new task start right after refresh cancels one, even if the old
		// task still reports RUNNING.
		if(DaiyueTask == null || DaiyueTask.getStatus() != AsyncTask.Status.RUNNING || DaiyueTask.isCancelled()){
			DaiyueTask = new DaiyueTask();
			DaiyueTask.setListener(DaiYueTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", keyword);
			// For example, pageCount 3 gives start 60 and limit 20.
			params.put("start", pageCount*LIMIT);
			params.put("limit", LIMIT);
			params.put("valueword", DAIYUE);
			DaiyueTask.execute(params);
		}
		
	}
	/**
	 * 代阅
	 */
	private class DaiyueTask extends GenericTask {
		/**
		 * Stays null unless the request succeeds.
		 */
		private List<DaiYueMes> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<DaiYueMes> getResult() {
			return result;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// With no network the request is skipped, and msg carries the reason to onFail.
				if (!LmspApplication.getInstance().isNetworkConnected(mContext)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getDaiYueList(mContext,param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(mContext);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}
	/**
	 * 代阅更新
	 */
	private class UpDaiyueTask extends GenericTask {
		private String result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public String getResult() {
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
				result = ApiManager.updateWaitRead(mContext, param.getParam());
				Log.i("更新状态",result);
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
		// Slot 2 of the shared keyword array is this list's search text. isSearch is reset
		// afterwards, so only the first resume after a search shows the progress feedback.
		keyword = SearchActivity.keyword[2];
		isSearch = SearchActivity.isSearch;
		Log.i("keyword", keyword);
		pageCount = 0;// 回到列表时从第一页重新加载
		getApi(keyword);
		SearchActivity.isSearch = false;
	}
}
