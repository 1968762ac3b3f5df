/*
 * Shows a searchable list of booking records that loads in pages of twenty in the background.
 * onCreate builds the views and requests page 0 with no keyword. Pulling down resets to page 0,
 * pressing Enter in the search box starts a keyword search, and scrolling to the footer asks for
 * the next page. Every request goes through getApi, which runs a BookQueryTask; its listener
 * passes the returned list to onSuccess or the error text to onFail. The fields pageCount, keyword
 * and mData are shared by all these paths and decide which slice is requested and whether new rows
 * replace or extend the list.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.BookQueryAdapter;
import com.braletor.bean.BookQueryBean;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookQueryActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener{
	private static final String TITLE = "预约查询";
	/**
	 * Page size: sent as "limit" and multiplied by pageCount to give "start". A page shorter than
	 * this marks the end of the data.
	 */
	private static final int LIMIT = 20;
	private Intent intent;
	/**
	 * Read from the launching intent. When true, progress and result feedback are shown on
	 * getParent() instead of on this activity.
	 */
	private boolean isParent;
	// 头部
	private TextView tv_title;
	private ImageView iv_leftImg;
	// 搜索部分
	private EditText et_searchbar;
	private PullToRefreshListView ptrl_resultlist;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	// Data
	private GenericTask bookQTask;
	private int totalCount;
	private BookQueryAdapter adapter;
	/**
	 * Rows behind the adapter; page 0 replaces them and later pages append to them.
	 */
	private List<BookQueryBean> mData = new ArrayList<BookQueryBean>();
	/**
	 * Zero-based page index; the request offset is pageCount * LIMIT, so page 2 asks for rows
	 * starting at 40.
	 */
	private int pageCount = 0;
	/**
	 * Kept so that later pages continue the current search; an empty value means an unfiltered
	 * query.
	 */
	private String keyword = "";
	private boolean isSearch = false;
	private int listSelectIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_query);
		intent = getIntent();
		isParent = intent.getBooleanExtra("isParent", false);
		prepareView();
		// Must follow prepareView, because onSuccess uses the adapter, the list and the footer
		// views.
		getApi(keyword);
	}

	// 准备
	private void prepareView() {
		// 头部
		tv_title = (TextView) findViewById(R.id.layout_title);
		tv_title.setText(TITLE);
		iv_leftImg = (ImageView) findViewById(R.id.left_image);
		iv_leftImg.setImageResource(R.drawable.back);
		iv_leftImg.setVisibility(View.VISIBLE);
		iv_leftImg.setOnClickListener(this);

		// 搜索列表部分
		ptrl_resultlist = (PullToRefreshListView) findViewById(R.id.ptfl_resultlist);
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		ptrl_resultlist.addFooterView(footer);// 添加底部视图，必须在setAdapter前

		adapter = new BookQueryAdapter(this, mData);
		ptrl_resultlist.setAdapter(adapter);
		ptrl_resultlist.setOnScrollListener(mOnScrollListener);
		ptrl_resultlist.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});

		et_searchbar = (EditText) findViewById(R.id.et_searchbar);
		et_searchbar.setOnKeyListener(this);
		et_searchbar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

	}

	/**
	 * Pull-to-refresh handler: drops the keyword and the search text, empties the rows and starts
	 * again from page 0.
	 */
	private void refresh() {
		this.isSearch = false;
		keyword = "";
		et_searchbar.setText("");
		mData.clear();
		pageCount = 0;
		ptrl_resultlist.setRefreshingStatus();
		// Cancelling the running task means getApi sees it as cancelled and starts a fresh query
		// instead of ignoring the call.
		if (bookQTask != null && bookQTask.cancel(true))
			TaskFeedback.getInstance(1, this).cancel();
		getApi(keyword);
	}

	/**
	 * Forwards every scroll event to the pull-to-refresh list so its header keeps working, and
	 * loads the next page when scrolling stops with the footer as the last visible row.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			ptrl_resultlist.onScrollStateChanged(view, scrollState);

			if (mData.isEmpty())
				return;

			// Fewer than LIMIT rows means the first page was already short, so there is nothing
			// more to fetch.
			if (mData.size() < LIMIT) {
				// 如果总数小于limit则不加载更多
				return;
			}

			boolean scrollEnd = false;
			try {
				// getPositionForView can throw if the footer is not in the list; any exception
				// counts as not having reached the end.
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition())
					scrollEnd = true;
				isSearch = false;
			} catch (Exception e) {
				scrollEnd = false;
			}

			// Skipping while a task runs stops one scroll from requesting the same page twice. The
			// footer switches to its loading state before the request starts.
			if (scrollEnd && (bookQTask == null || bookQTask.getStatus() != AsyncTask.Status.RUNNING)) {
				pageCount++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(keyword);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			ptrl_resultlist.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	/**
	 * Starts a BookQueryTask only if none exists, the last one has stopped running, or it was
	 * cancelled; otherwise the call is dropped. For example, pageCount 1 with keyword "" sends
	 * start 20 and limit 20.
	 */
	private void getApi(String keyword) {
		if (bookQTask == null
				|| bookQTask.getStatus() != AsyncTask.Status.RUNNING || bookQTask.isCancelled()) {
			bookQTask = new BookQueryTask();
			bookQTask.setListener(bookQueryTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", keyword);
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			bookQTask.execute(params);
		}
	}

	/**
	 * Shows a "querying" indicator before the task runs, then passes the task's stored list or
	 * message on according to TaskResult.
	 */
	private TaskListener bookQueryTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (isParent) {
				TaskFeedback.getInstance(1,
						BookQueryActivity.this.getParent()).start("查询中...");
			} else {
				TaskFeedback.getInstance(1,
						BookQueryActivity.this).start("查询中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// Only BookQueryTask instances get this listener, so the cast reads back the fields
			// set in the background.
			if (result == TaskResult.OK) {
				onSuccess(((BookQueryTask) task).getResult());
			} else {
				onFail(((BookQueryTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};

	/**
	 * Adds one page to the list and updates the footer text. For example, page 0 with 20 rows
	 * shows "load more", page 1 with 7 rows shows "all loaded", and page 0 with 0 rows shows "no
	 * data".
	 */
	private void onSuccess(List<BookQueryBean> result) {
		if (pageCount == 0) {
			mData.clear();
		}
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}
		adapter.refresh(mData);
		ptrl_resultlist.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
		
		// Only a fresh list jumps back to the top; appended pages keep the current scroll
		// position.
		if (pageCount == 0) {
			ptrl_resultlist.setSelection(0);
		}
		
		if (count < LIMIT) {
			if(pageCount == 0 && count == 0)
				foot_more.setText(R.string.load_empty); // 没有数据了
			else
				foot_more.setText(R.string.load_full); // 加载完数据了
		} else {
			foot_more.setText(R.string.load_more);
		}
		
		foot_progress.setVisibility(View.GONE);
		
		if(isParent)
			TaskFeedback.getInstance(1,
					BookQueryActivity.this.getParent()).success();
		else
			TaskFeedback.getInstance(1,
					BookQueryActivity.this).success();
	}
	
	/**
	 * Undoes the page increment made before a failed next-page request, so the next scroll to the
	 * end retries the same offset. Page 0 stays at 0.
	 */
	private void onFail(String msg) {
		if (pageCount > 0)
			pageCount--;
		if(isParent)
			TaskFeedback.getInstance(1,
					BookQueryActivity.this.getParent()).failed(msg);
		else
			TaskFeedback.getInstance(1,
					BookQueryActivity.this).failed(msg);
		
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
		ptrl_resultlist.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Enter runs a new keyword search from page 0. Any other key returns false so the EditText
	 * handles it as usual.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		boolean isConsume = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// 只在按下时查询，避免抬起时再次触发
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
				break;
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

			}

			isSearch = true;
			pageCount = 0;
			listSelectIndex = -1;
			keyword = et_searchbar.getText().toString();
			// Cancelling any running query lets getApi start this search instead of dropping it.
			if (bookQTask != null && bookQTask.cancel(true))
				TaskFeedback.getInstance(1, this).cancel();
			getApi(keyword);
			// The box is cleared only after the keyword has been read; the keyword field keeps the
			// text for paging.
			et_searchbar.setText("");
			break;
		default:
			isConsume = false;
		}

		return isConsume;
	}
	
	/**
	 * Runs in the background. It fails early with a "not connected" message, or else calls
	 * ApiManager with the parameter map. On failure msg holds text for the user and result is left
	 * unset.
	 */
	private class BookQueryTask extends GenericTask{
		
		private String msg = "";
		private List<BookQueryBean> result;
		
		public String getMsg(){
			return msg;
		}
		
		public List<BookQueryBean> getResult(){
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Only the first TaskParams is read; getApi always passes exactly one.
			TaskParams param = params[0];
			try {
				if(!LmspApplication.getInstance().isNetworkConnected(BookQueryActivity.this)){
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				
				result = ApiManager.getBookQueryMes(BookQueryActivity.this, param.getParam());
				
			} catch (AppException e) {
				msg = e.getToastString(BookQueryActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}

}
