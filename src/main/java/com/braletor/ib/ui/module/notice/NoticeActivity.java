/*
 * Shows a paged, searchable list of notices fetched in the background by NoticeTask, LIMIT items
 * per page. Every load goes through getApi, which starts a task only when none is running; the
 * listener then passes the result to onSuccess, which replaces the list on page 0 and appends
 * otherwise, or to onFail. pageCount, keyword and isSearch are shared state: Enter in the search
 * box and refresh reset to page 0, while scrolling to the footer advances one page. Progress
 * feedback goes to the parent activity when opened with isParent, otherwise to this one.
 */
package com.braletor.ib.ui.module.notice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.bean.Notice;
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
import com.braletor.ib.ui.adapter.notice.NoticeAdapter;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NoticeActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, Observer {
	private TextView tv_title;
	private PullToRefreshListView noticeList;
	private ProgressBar foot_progress;
	private TextView foot_more;
	private View footer;
	private EditText mSearchEditText;
	private String keyword;
	private List<Notice> mData;
	/**
	 * Sent to the detail screen as its "from" extra.
	 */
	public static final String FROM = "ToReadActivity";
	/**
	 * Set in onCreate, so it holds the latest created instance.
	 */
	public static NoticeActivity instance = null;
	public static final String KEY_ID = "id";
	private GenericTask noticeTask;
	/**
	 * Read from the "isParent" extra, default false; it decides back button visibility, where
	 * TaskFeedback is shown and how the back key acts.
	 */
	private Boolean isParent;
	private NoticeAdapter mAdapter;
	
	/**
	 *  页数
	 */
	private int pageCount = 0;
	/**
	 *  是否是搜索的时候
	 */
	private boolean isSearch = false;

	private static final int TYPE = 1;
	/**
	 * Page size and offset unit: the request start is pageCount * LIMIT, e.g. page 2 asks from
	 * item 40.
	 */
	private static final int LIMIT = 20;

	public NoticeActivity() {
		keyword = "";
		mData = new ArrayList<Notice>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_approval_schedule_content);
		isParent = this.getIntent().getBooleanExtra("isParent",false);
		prepareBack();
		prepareView();
		// The first load runs with the empty keyword set in the constructor.
		getApi(keyword);
		instance = this;
	}

	private void prepareBack() {
		Button backBtn = (Button) findViewById(R.id.m_schedule_back);
		backBtn.setOnClickListener(this);
		// The button is only made visible when not hosted in a parent; otherwise it keeps the
		// layout's visibility.
		if(!isParent){
			backBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only the back button registers this listener, so every click finishes the screen.
	 */
	public void onClick(View v) {
		this.finish();
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter arrives as both a key-down and a key-up event; both reset paging, but getApi
		// ignores the second call while the first task runs.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = 
		     	  	 (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) 
			{
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			isSearch = true;
			pageCount = 0;
			keyword = mSearchEditText.getText().toString();
			// Only on key-down is a running load cancelled, so the new keyword restarts from page
			// 0; getApi accepts a cancelled task even if it still reports RUNNING.
			if (event.getAction() == KeyEvent.ACTION_DOWN && noticeTask != null && noticeTask.cancel(true))
				TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
			getApi(keyword);
			return true;
		}
		return false;
	}

	public void update(Observable observable, Object data) {
		// Only the value 4112 triggers a refresh; data must be an Integer, otherwise the cast
		// throws.
		if (4112==(Integer)data) {
			refresh();
		}
	}

	private void prepareView() {
		tv_title = (TextView) findViewById(R.id.schedule_title_text);
		tv_title.setText("通知公告");
		
		mSearchEditText = (EditText) findViewById(R.id.m_search_EditText);
		mSearchEditText.setHint("搜索|通知公告");
		mSearchEditText.setOnKeyListener(this);
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		noticeList = (PullToRefreshListView) findViewById(R.id.m_schedule_list);
		
		// The footer shows the load state, and reaching it on screen triggers the next page.
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		
		mAdapter = new NoticeAdapter(this, mData);
		
		noticeList.setOnItemClickListener(mOnClickListener);
		
		noticeList.setAdapter(mAdapter);
		
		noticeList.addFooterView(footer);
		
		noticeList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				noticeList.onScrollStateChanged(view, scrollState);
				// No paging when the list is empty or holds fewer than one full page, e.g. 7 items
				// means the first page was the last.
				if(mData.isEmpty()){
					return;
				}
				if(mData.size()<LIMIT){
					return;
				}
				
				boolean scrollEnd = false;
				try {
					// The end is reached when the footer is the last visible row; isSearch is
					// cleared so paging loads show no search feedback, and any exception counts as
					// not at the end.
					if(view.getPositionForView(footer) == view.getLastVisiblePosition())
						scrollEnd = true;
					isSearch = false;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// A new page is requested only when no task is running; pageCount goes up before
				// getApi so the offset moves one page.
				if(scrollEnd && (noticeTask == null || noticeTask.getStatus() != AsyncTask.Status.RUNNING)){
					pageCount++;
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.load_ing);
					getApi(keyword);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				noticeList.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		noticeList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
	}

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		//点击
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Position 0 is skipped and rows map to mData at position - 1, matching one leading
			// header row; footer taps are ignored.
			if (position == 0 || v == footer) {
				return;
			}
			
			String mID ;
			try {
				Notice notice = mData.get(position - 1);
				// Only the part before the first underscore is used as the id, e.g. "57_3" gives
				// "57"; an id with no underscore is used whole and a failure here shows the toast.
				mID = notice.getId().split("_")[0];
				Intent intent = new Intent();
				intent.putExtra(KEY_ID, mID);
				intent.putExtra("from", FROM);

				intent.setClass(NoticeActivity.this, NoticeDetailActivity.class);
				NoticeActivity.this.startActivity(intent);
			} catch (Exception e) {
				UIHelper.ToastMessage(NoticeActivity.this, "你点击的ID 不存在!");
			}
		}
	};

	/**
	 * 通过api获得列表信息
	 * @param keyword  搜索关键字 
	 */
	private void getApi(String keyword) {
		// Any other call is dropped, not queued, so parameters changed while a task runs only
		// apply on the next call.
		if (noticeTask == null || noticeTask.getStatus() != AsyncTask.Status.RUNNING || noticeTask.isCancelled()) {
			noticeTask = new NoticeTask();
			noticeTask.setListener(noticeTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", keyword);
			// The offset is computed from pageCount at call time, e.g. pageCount 1 sends start 20,
			// limit 20.
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			params.put("type", TYPE);
			noticeTask.execute(params);
		}

	}

	private TaskListener noticeTaskListener = new TaskAdapter() {
		public String getName() {
			return null;
		}
		public void onPreExecute(GenericTask task) {
			// Only searches show the blocking "searching" feedback; paging and refresh rely on the
			// footer and pull header.
			if(isSearch){
				if(isParent){
					TaskFeedback.getInstance(1, getParent()).start("搜索中...");
				}else {
					TaskFeedback.getInstance(1, NoticeActivity.this).start("搜索中...");
				}
			}
			super.onPreExecute(task);
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((NoticeTask) task).getResult());
			} else {
				onFail(((NoticeTask) task).getMsg());
			}
		}
		
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	
	private void onSuccess(List<Notice> result) {
		// Page 0 replaces the list; later pages append.
		if(pageCount == 0){
			mData.clear();
		}
		int count = result.size();

		for(int i = 0 ; i< count; i++ ){
			// The total in the title comes from the first item of the first page; an empty first
			// page leaves the title unchanged.
			if(pageCount == 0 && i == 0){
				tv_title.setText("通知公告("+result.get(i).getTotalCount()+")");
			}
			mData.add(result.get(i));
		}
		
		mAdapter.refresh(mData);
		// The pull header is reset with the update label followed by the current local time.
		noticeList.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
		if (pageCount == 0) {
			noticeList.setSelection(0);
		}
		// A short page means no more data: 0 items on page 0 shows the empty text, other short
		// pages the full text, and a full page of 20 offers more.
		if(count < LIMIT){
			if(pageCount == 0 && count == 0){
				foot_more.setText(R.string.load_empty);
			}else{
				foot_more.setText(R.string.load_full);
			}
		}else{
			foot_more.setText(R.string.load_more);
		}
		foot_progress.setVisibility(View.GONE);
		if(isParent){
			TaskFeedback.getInstance(1, getParent()).success();
		}else {
			TaskFeedback.getInstance(1, this).success();
		}
	}

	/**
	 * Failure leaves mData and pageCount unchanged and only updates feedback, header and footer.
	 */
	private void onFail(String msg) {
		if(isParent){
			TaskFeedback.getInstance(1, getParent()).failed(msg);
		}else {
			TaskFeedback.getInstance(1, this).failed(msg);
		}
		noticeList.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}
	
	/**
	 * Refresh also clears the keyword, so it drops any search filter and reloads page 0.
	 */
	private void refresh(){
		isSearch = false;
		pageCount = 0;
		keyword = "";
		noticeList.setRefreshingStatus();
		if (noticeTask != null && noticeTask.cancel(true))
			TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		getApi(keyword);
	}

	/**
	 * Runs the request off the UI thread; result and msg are read by the listener after it
	 * finishes.
	 */
	private class NoticeTask extends GenericTask {

		private List<Notice> result;
		private String msg = "";

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		public List<Notice> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// The network check comes first so an offline device fails with a readable message
				// before any request.
				if (!LmspApplication.getInstance().isNetworkConnected(
						NoticeActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getToReadNotice(NoticeActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(NoticeActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When hosted in a parent, back exits the app through the parent and the event is
		// consumed; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isParent) {
			if(isParent && isParent){
				UIHelper.Exit(getParent());
			}
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
