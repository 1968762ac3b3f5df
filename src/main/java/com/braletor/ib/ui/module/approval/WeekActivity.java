/*
 * Shows a paged, searchable pull-to-refresh list of weekly reports. getApi starts a WeekTask with
 * the keyword, start = pageCount * LIMIT and limit = LIMIT, and onSuccess replaces the list for
 * page 0 or appends later pages. Three paths set pageCount and keyword before loading: refresh
 * (pulling the list or an observer update), Enter in the search field, and scrolling to the
 * footer. A custom touch listener tells a left swipe, which shows one row's delete marker, from a
 * plain tap, which opens the report in WeekListActivity. When opened with isParent, progress
 * feedback and the back-key exit are routed to the parent activity.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.bean.Week;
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
import com.braletor.ib.ui.adapter.approval.WeekAdapter;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WeekActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, Observer {

	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static WeekActivity instance = null;
	public static final String FROM = "WeekActivity";
	/** 请求码 */
	public static final int REQUEST_CODE = 2;

	public static final int LIMIT = 20;
	/**
	 * Read from the intent extra "isParent", false by default; it chooses the context for progress
	 * feedback, whether the back and new buttons are forced visible, and what the back key does.
	 */
	private Boolean isParent;
	private GenericTask WeekTask;
	private String keyword = "";
	private boolean isSearch = false;
	private TextView mTextView;
	private EditText mSearchEditText;
	private List<Week> mData = new ArrayList<Week>();
	private PullToRefreshListView WeekList;
	private WeekAdapter mAdapter;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	/**
	 * Zero-based page index; page n asks for start n * 20, so page 2 starts at item 40.
	 */
	private int pageCount = 0;
	private LmspApplication lmspApplication;
	/**
	 * Index into mData of the row last opened by a tap; the search path resets it to -1.
	 */
	private int listSelectIndex = -1;
	private int totalCount;

	private TaskListener WeekTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// The progress indicator is shown only for keyword searches; refresh and paging show
			// their state in the list header and footer instead.
			if (isSearch) {
				if (isParent) {
					TaskFeedback.getInstance(1, getParent()).start("搜索中...");
				} else {
					TaskFeedback.getInstance(1, WeekActivity.this).start("搜索中...");
				}

			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((WeekTask) task).getResult());
			} else {
				onFail(((WeekTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_week_content);
		instance = this;
		this.isParent = getIntent().getBooleanExtra("isParent", false);
		prepareBack();
		prepareView();
		// The first load uses an empty keyword and page 0.
		getApi(keyword);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void prepareBack() {
		Button backBtn = (Button) findViewById(R.id.m_schedule_back);
		Button newBtn = (Button) findViewById(R.id.m_week_new);
		backBtn.setOnClickListener(this);
		newBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WeekActivity.this, WeekAddActivity.class);
				startActivity(intent);
			}
		});
		// The buttons are forced visible only when the screen runs on its own; when embedded they
		// stay as the layout declares them.
		if (!isParent) {
			backBtn.setVisibility(View.VISIBLE);
			newBtn.setVisibility(View.VISIBLE);
		}
	}

	private void prepareView() {
		mTextView = (TextView) findViewById(R.id.schedule_title_text);
		mTextView.setText("周报");
		mSearchEditText = (EditText) findViewById(R.id.m_search_EditText);
		mSearchEditText.setHint("搜索|周报");
		mSearchEditText.setOnKeyListener(this);
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		WeekList = (PullToRefreshListView) findViewById(R.id.m_schedule_list);
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		mAdapter = new WeekAdapter(this, mData);
		WeekList.setAdapter(mAdapter);
		WeekList.addFooterView(footer);
		WeekList.setOnScrollListener(mOnScrollListener);
		WeekList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();

			}
		});


		WeekList.setOnTouchListener(new View.OnTouchListener() {
			// The down coordinates are kept in these fields between events so that ACTION_UP can
			// compare against them.
			float x, y;
			float ux, uy;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					y = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					uy = event.getY();
					if (Math.abs(uy - y) < 20) {
						return false;
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ux = event.getX();
					uy = event.getY();
					// pointToPosition counts the pull-to-refresh header as position 0, so data
					// index is position - 1; a touch on position 3 maps to mData.get(2).
					int downPosition = WeekList.pointToPosition((int) x, (int) y);
					int upPosition = WeekList.pointToPosition((int) ux, (int) uy);
					// A left swipe is one that starts and ends on the same row, moves left by more
					// than 40 pixels and is not on the header; every marker is hidden and only
					// that row's is shown, and returning true consumes the event.
					if (downPosition == upPosition && x - ux > 40 && downPosition > 0) {
						for (int i = 0; i < mAdapter.getCount(); i++) {
							mAdapter.visibleDeleteTv.put(i, View.GONE);
							if (i == downPosition - 1) {
								mAdapter.visibleDeleteTv.put(downPosition - 1, View.VISIBLE);
							}
						}
						mAdapter.notifyDataSetChanged();
						return true;
					} else if (x == ux && y == uy) {
						int j = 0;
						for (int i = 0; i < mAdapter.getCount(); i++) {
							if (mAdapter.visibleDeleteTv.get(i) == View.VISIBLE) {
								j++;
							}
						}
						if (j > 0) {
							for (int i = 0; i < mAdapter.getCount(); i++) {
								mAdapter.visibleDeleteTv.put(i, View.GONE);
							}
							mAdapter.notifyDataSetChanged();
							return true;
						}
						if (downPosition == 0 || v == footer) {
							return false;
						} else {
							// A tap on the footer gives position mData.size() + 1, so
							// get(mData.size()) throws and the catch shows the toast instead of
							// opening a report.
							try {
								Long mID = mData.get(downPosition - 1).getReportId();
								String preString = mData.get(downPosition - 1).getReportTime();
								String preWeekView=mData.get(downPosition-1).getPreWeekView();

								Intent intent = new Intent();
								intent.setClass(WeekActivity.this, WeekListActivity.class);
								intent.putExtra("reportId", Long.toString(mID));
								intent.putExtra("reportTime",preString);
								intent.putExtra("preWeekView",preWeekView);
								startActivity(intent);
								listSelectIndex = downPosition - 1;
							} catch (Exception e) {
								UIHelper.ToastMessage(WeekActivity.this, "你点击的ID不存在!");
							}
							return true;
						}
					} else {
						return false;
					}

				}
				return false;
			}
		});
	}

	/**
	 * Resets to the unfiltered first page and cancels a running load, dismissing its feedback only
	 * when the cancel succeeded, then loads again.
	 */
	private void refresh() {
		isSearch = false;
		pageCount = 0;
		keyword = "";
		WeekList.setRefreshingStatus();
		if (WeekTask != null && WeekTask.cancel(true))
			TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel(); // 取消正在进行的加载，按新的条件从第一页加载
		getApi(keyword);
	}

	private void getApi(String title) {
		// A cancelled task can still report RUNNING until it ends, so isCancelled lets refresh and
		// search start a new task straight away.
		if (WeekTask == null || WeekTask.getStatus() != AsyncTask.Status.RUNNING || WeekTask.isCancelled()) {
			WeekTask = new WeekTask();
			WeekTask.setListener(WeekTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", title);
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			WeekTask.execute(params);
		}
	}

	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		boolean result = true;
		// Enter arrives both as key down and as key up; only the down event cancels the running
		// load, so the up event's getApi call is dropped while the new task runs.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
			isSearch = true;
			pageCount = 0;
			listSelectIndex = -1;
			// The keyword is taken untrimmed.
			keyword = mSearchEditText.getText().toString();
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && WeekTask != null && WeekTask.cancel(true))
				TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel(); // 取消正在进行的加载，按新的条件从第一页加载
			getApi(keyword);

		} else {
			// Returning false for other keys lets the EditText handle normal typing.
			result = false;
		}
		return result;
	}

	private class WeekTask extends GenericTask {
		private List<Week> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<Week> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(WeekActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getWeekList(WeekActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(WeekActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;

			}
			return TaskResult.OK;
		}
	}

	/**
	 * Page 0 clears the list first and later pages append; the total count is read only from the
	 * first item of page 0 and shown in the title.
	 */
	private void onSuccess(List<Week> result) {
		if (pageCount == 0)
			mData.clear();

		int count = result.size();
		if (count == 0) {
			mTextView.setText("周报(0)");
			totalCount = 0;
		}
		for (int i = 0; i < count; i++) {
			if (pageCount == 0 && i == 0) {
				totalCount = Integer.parseInt(result.get(i).getTotalCount());
				mTextView.setText("周报(" + result.get(i).getTotalCount() + ")");
			}

			mData.add(result.get(i));
		}
		mAdapter.refresh(mData);

		WeekList.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());

		if (pageCount == 0)
			WeekList.setSelection(0);

		// Fewer than LIMIT items means the last page: 45 reports load as 20, 20 and 5, and the
		// third page sets load_full; an empty first page shows load_empty instead.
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
			TaskFeedback.getInstance(1, getParent()).success();
		} else {
			TaskFeedback.getInstance(1, this).success();
		}

		// Cleared so that later paging or refresh loads do not show the search progress.
		isSearch = false;

	}

	private void onFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(1, getParent()).failed(msg);
		} else {
			TaskFeedback.getInstance(1, this).failed(msg);
		}
		// The items already loaded are kept; only the header, footer and feedback show the error.
		WeekList.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());

		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			WeekList.onScrollStateChanged(view, scrollState);
			// Paging is possible only once the list holds at least LIMIT items, that is, after a
			// full first page.
			if (mData.isEmpty()) {
				return;
			} else if (mData.size() < LIMIT) {
				return;
			}
			boolean scrollEnd = false;
			try {
				// The end is reached when the footer is the last visible item; any exception from
				// this lookup is treated as not at the end.
				if (view.getPositionForView(footer) == view.getLastVisiblePosition())
					scrollEnd = true;
				isSearch = false;
			} catch (Exception e) {
				scrollEnd = false;
			}

			// pageCount goes up before the request so that getApi computes the next start; after
			// page 0 it becomes 1, giving start 20.
			if (scrollEnd && (WeekTask == null || WeekTask.getStatus() != AsyncTask.Status.RUNNING)) {
				pageCount++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(keyword);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			WeekList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// Only a notification whose data is the Integer 4096 triggers a refresh; other values are
		// ignored.
		if (4096 == ((Integer) data).intValue()) {
			this.refresh();

		}
	}

	/** 重写onKeyDown，在父窗口中返回键结束程序，单独打开时返回键关闭本页 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && isParent) {
			if (isParent) {
				if (isParent) {
					UIHelper.Exit(getParent());
				}
			}
		} else {
			// Keys other than back, and back when not embedded, go to the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
