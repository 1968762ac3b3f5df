/*
 * Shows a searchable list of visit records fetched from the server in pages of LIMIT rows, and
 * opens a fetched record in SeeUpdateActivity when a row is tapped. Every list load goes through
 * getApi, which starts a SeeTask with keyword, start offset and limit. Its listener passes the
 * rows to onSuccess, which replaces the list on page 0 and appends on later pages, or passes the
 * message to onFail. Pull-to-refresh, the Observer message, the Enter key and scrolling the footer
 * into view each set pageCount, keyword and isSearch before calling getApi. A custom touch
 * listener separates a left swipe, which reveals one row's delete control, from an exact tap,
 * which loads that row through QuerySeeTask.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.bean.See;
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
import com.braletor.ib.ui.adapter.approval.SeeAdapter;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.widget.PullToRefreshListView;
import com.braletor.ib.widget.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SeeActivity extends BaseActivity implements OnClickListener,
		OnKeyListener, Observer {

	public static final String FROM = "SeeActivity";
	private LmspApplication lmspApplication;
	private PullToRefreshListView SeeList;
	private SeeAdapter mAdapter;
	/**
	 * When true, feedback dialogs and the back-key exit go through getParent(), and the back and
	 * add buttons are not made visible by prepareBack.
	 */
	private Boolean isParent;
	private EditText mSearchEditText;
	private TextView mTextView;
	/**
	 * Kept between calls so that load-more pages reuse the current search term.
	 */
	private String keyword = "";
	/**
	 * Only decides whether the task listeners start the "searching" feedback; onSuccess clears it.
	 */
	private boolean isSearch = false;
	private List<See> mData = new ArrayList<See>();
	private View footer;
	private ProgressBar foot_progress;
	private TextView foot_more;
	private GenericTask SeeTask;
	private GenericTask QuerySeeTask;
	public static final int LIMIT = 20;
	/**
	 * Zero-based page index; getApi sends start = pageCount * LIMIT, so page 2 requests rows 40 to
	 * 59.
	 */
	private int pageCount = 0;

	/**
	 * Taken from the first record of page 0 in onSuccess.
	 */
	private int totalCount;
	public static final int REQUEST_CODE = 2;
	/**
	 * Index into mData of the last tapped row; a new search resets it to -1.
	 */
	private int listSelectIndex = -1;
	public static SeeActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_see_content);
		instance = this;
		// isParent must be read before prepareBack, which uses it to decide button visibility.
		// prepareView must run before getApi because the load callbacks use mAdapter, SeeList and
		// the footer views.
		isParent = getIntent().getBooleanExtra("isParent", false);
		prepareBack();
		prepareView();
		getApi(keyword);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void prepareBack() {
		Button mback = (Button) findViewById(R.id.m_schedule_back);
		Button mAdd = (Button) findViewById(R.id.m_see_new);
		mback.setOnClickListener(this);
		mAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SeeActivity.this, SeeAddActivity.class);
				startActivity(intent);
			}
		});
		if (!isParent) {
			mback.setVisibility(View.VISIBLE);
			mAdd.setVisibility(View.VISIBLE);
		}
	}

	private void prepareView() {
		mTextView = (TextView) findViewById(R.id.schedule_title_text);
		mTextView.setText("拜访");
		mSearchEditText = (EditText) findViewById(R.id.m_search_EditText);
		mSearchEditText.setHint("搜索|拜访");
		mSearchEditText.setOnKeyListener(this);
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		SeeList = (PullToRefreshListView) findViewById(R.id.m_schedule_list);
		// The footer shows the load status text and spinner, and its position triggers load-more
		// in mOnScrollListener.
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		mAdapter = new SeeAdapter(SeeActivity.this, mData);
		SeeList.setAdapter(mAdapter);
		SeeList.addFooterView(footer);
		SeeList.setOnScrollListener(mOnScrollListener);
		SeeList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		SeeList.setOnTouchListener(new OnTouchListener() {
			float x;
			float y;
			float ux;
			float uy;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					y = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					uy = event.getY();
					// A move of under 20 px vertically returns here. Every MOVE event ends up
					// returning false, so the list keeps its own scrolling and pull-to-refresh.
					if (Math.abs(uy - y) < 20) {
						return false;
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ux = event.getX();
					uy = event.getY();
					// List positions are one ahead of mData indices because position 0 is not a
					// data row. For example, tapping position 3 reads mData.get(2).
					int downPosition = SeeList.pointToPosition((int) x, (int) y);
					int upPosition = SeeList.pointToPosition((int) ux, (int) uy);
					// 如果左滑条目 ,则不跳转
					if (downPosition == upPosition && x - ux > 40 && downPosition > 0) {
						// 显示删除按钮
						for (int i = 0; i < mAdapter.getCount(); i++) {
							mAdapter.visibleDeleteTv.put(i, View.GONE);
							if (i == downPosition - 1) {
								mAdapter.visibleDeleteTv.put(downPosition - 1,
										View.VISIBLE);
							}
						}
						mAdapter.notifyDataSetChanged();
						return true;
					}
					// A tap requires identical down and up coordinates. Any small movement that is
					// not a swipe falls through and returns false.
					if (x == ux && y == uy) {
						int i, flag = 0;
						for (i = 0; i < mAdapter.getCount(); i++) {
							if (mAdapter.visibleDeleteTv.get(i) == View.VISIBLE)
								flag++;
						}
						// While any delete control is showing, a tap only hides them all and
						// consumes the event, so no record opens.
						if (flag > 0) {
							// 如果列表中有条目被左滑, 恢复删除按钮的样式
							for (i = 0; i < mAdapter.getCount(); i++) {
								mAdapter.visibleDeleteTv.put(i, View.GONE);
							}
							mAdapter.notifyDataSetChanged();
							return true;
						}
						// A tap on the footer gives an index equal to mData.size(). ArrayList.get
						// then throws, and the catch shows the toast instead.
						if (downPosition != 0 && v != footer) {
							try {
								String mID = mData.get(downPosition - 1)
										.getMbid();
								getSeeApi(mID);
								listSelectIndex = downPosition - 1;
							} catch (Exception e) {
								UIHelper.ToastMessage(SeeActivity.this,
										"你点击的ID不存在!");
							}
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Taps are ignored while a query is still running, so only one record fetch is in flight at a
	 * time.
	 */
	private void getSeeApi(String id) {
		if (QuerySeeTask == null
				|| QuerySeeTask.getStatus() != AsyncTask.Status.RUNNING) {
			QuerySeeTask = new QuerySeeTask();
			QuerySeeTask.setListener(QuerySeeTaskListener);
			TaskParams params = new TaskParams();
			params.put("id", id);
			QuerySeeTask.execute(params);
		}
	}

	private TaskListener SeeTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// Feedback starts only in search mode, but onSuccess and onFail still call success()
			// or failed() on the same TaskFeedback instance.
			if (isSearch) {
				if (isParent) {
					TaskFeedback.getInstance(1, SeeActivity.this.getParent())
							.start("搜索中...");
				} else {
					TaskFeedback.getInstance(1, SeeActivity.this).start("搜索中...");
				}
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// getApi attaches this listener only to SeeTask instances, so the cast holds.
				onSuccess(((SeeTask) task).getResult());
			} else {
				onFail(((SeeTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	/**
	 * Runs the list request off the UI thread. It stores the rows or an error text in fields that
	 * the listener reads in onPostExecute.
	 */
	private class SeeTask extends GenericTask {
		private List<See> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<See> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// Without a network no request is made, and msg carries the localized "not
				// connected" text to onFail.
				if (LmspApplication.getInstance().isNetworkConnected(
						SeeActivity.this)) {
					result = ApiManager.getSeeList(SeeActivity.this,
							param.getParam());
				} else {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
			} catch (AppException e) {
				msg = e.getToastString(SeeActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private TaskListener QuerySeeTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// A tap does not set isSearch, so this feedback appears only if a search flag is still
			// set.
			if (isSearch) {
				if (isParent) {
					TaskFeedback.getInstance(1, SeeActivity.this.getParent())
							.start("搜索中...");
				} else {
					TaskFeedback.getInstance(1, SeeActivity.this).start("搜索中...");
				}
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The fetched See travels as a Serializable extra under the key "see".
				bundle.putSerializable("see",
						((QuerySeeTask) task).getResult());
				intent.putExtras(bundle);
				intent.setClass(SeeActivity.this, SeeUpdateActivity.class);
				startActivity(intent);

			} else {
				onFail(((QuerySeeTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private class QuerySeeTask extends GenericTask {
		private See result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public See getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (LmspApplication.getInstance().isNetworkConnected(
						SeeActivity.this)) {
					result = ApiManager.getQuerySee(SeeActivity.this,
							param.getParam());
				} else {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
			} catch (AppException e) {
				msg = e.getToastString(SeeActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			SeeList.onScrollStateChanged(view, scrollState);
			// An empty list never triggers load-more.
			if (mData.isEmpty())
				return;
			// Load-more is considered only once at least one full page is loaded. A first page of
			// fewer than 20 rows means there is nothing more to fetch.
			if (mData.size() >= LIMIT) {
				// 判断页脚是否为最后可见条目
				boolean loadMore = false;
				try {
					// Load-more fires when the footer is the last visible position. Any exception
					// here is treated as no load.
					loadMore = view
							.getPositionForView(footer) == view
							.getLastVisiblePosition();
					// Paging loads must not show the searching feedback.
					isSearch = false;
				} catch (Exception e) {
					loadMore = false;
				}
				if (loadMore && (SeeTask == null
						|| SeeTask.getStatus() != AsyncTask.Status.RUNNING)) {
					// The page is advanced before getApi so that the offset points at the next
					// page. After the first page, for example, start becomes 20.
					pageCount = pageCount + 1;
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.load_ing);
					getApi(keyword);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			SeeList.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	private void refresh() {
		isSearch = false;
		pageCount = 0;
		// The keyword is cleared but the search box keeps its text, so the list reloads
		// unfiltered.
		keyword = "";
		SeeList.setRefreshingStatus();
		// cancel(true) returns true only if the running task was actually cancelled, and only then
		// is its feedback dismissed. getApi also accepts a cancelled task, so the new load starts
		// even if the old one still reports RUNNING.
		if (SeeTask != null && SeeTask.cancel(true))
			TaskFeedback.getInstance(1, isParent ? this.getParent() : this).cancel(); // 取消正在进行的加载，按新的条件从第一页加载
		getApi(keyword);
	}

	/**
	 * The parameter shadows the field. Callers pass the field, so the request uses the current
	 * keyword.
	 */
	private void getApi(String keyword) {
		if (SeeTask == null
				|| SeeTask.getStatus() != AsyncTask.Status.RUNNING || SeeTask.isCancelled()) {
			SeeTask = new SeeTask();
			SeeTask.setListener(SeeTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", keyword);
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			SeeTask.execute(params);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// This block runs for both the down and up events of Enter. Cancelling happens only on
		// down, and the up call to getApi is skipped while the task started on down is running.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive())
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			isSearch = true;
			pageCount = 0;
			listSelectIndex = -1;
			keyword = mSearchEditText.getText().toString();
			if (event.getAction() == KeyEvent.ACTION_DOWN && SeeTask != null && SeeTask.cancel(true))
				TaskFeedback.getInstance(1, isParent ? this.getParent() : this).cancel(); // 取消正在进行的加载，按新的条件从第一页加载
			getApi(keyword);
			handled = true;
		}
		return handled;
	}

	private void onSuccess(List<See> result) {
		// Page 0 comes from a refresh or new search, so the old rows are dropped instead of
		// appended.
		if (pageCount == 0) {
			mData.clear();
		}
		int count = result.size();
		if (count == 0) {
			mTextView.setText("拜访(0)");
			totalCount = 0;
		}
		for (int i = 0; i < count; i++) {
			if (pageCount == 0 && i == 0) {
				// The total comes from the first record of page 0. A non-numeric value makes
				// parseInt throw NumberFormatException.
				totalCount = Integer.parseInt(result.get(i).getTotalCount());
				mTextView.setText("拜访(" + result.get(i).getTotalCount() + ")");
			}
			mData.add(result.get(i));
		}
		mAdapter.refresh(mData);
		SeeList.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		if (pageCount == 0)
			SeeList.setSelection(0);
		// Fewer rows than LIMIT means the end was reached. A page of exactly LIMIT rows still
		// shows "load more", even when no further rows exist.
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
			TaskFeedback.getInstance(1, this.getParent()).success();
		} else {
			TaskFeedback.getInstance(1, this).success();
		}
		isSearch = false;
	}

	/**
	 * mData is left unchanged, so rows already shown stay visible after a failed load.
	 */
	private void onFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(1, this.getParent()).failed(msg);
		} else {
			TaskFeedback.getInstance(1, this).failed(msg);
		}
		SeeList.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The data is cast to Integer, so a non-Integer payload throws ClassCastException and null
		// throws NullPointerException.
		if (4096 == (Integer) data) {// 刷新消息
			refresh();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isResult = true;
		// When hosted in a parent, Back exits through the parent and the key is consumed.
		// Otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isParent) {
			if (isParent && isParent) {
				UIHelper.Exit(this.getParent());
			}
			isResult = true;
		} else {
			isResult = super.onKeyDown(keyCode, event);
		}
		return isResult;
	}
}
