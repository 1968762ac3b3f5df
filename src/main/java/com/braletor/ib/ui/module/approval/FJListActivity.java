/*
 * Shows the attachments for the document id passed in the "fjid" intent extra, in a
 * pull-to-refresh list. onCreate reads the id, and prepareView builds the title bar, the list and
 * its footer, then starts GetFjTask through getApi. The task calls ApiManager.getFJ off the main
 * thread, and its listener hands the list to onSuccess or the error message to onFail. pageCount
 * is shared by refresh, the scroll listener and onSuccess: zero makes the next result replace
 * mData, and any higher value makes it append. The footer text tells whether more items, no items
 * or no further items exist.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.FJAdapter;
import com.braletor.bean.FJBean;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.common.UrlConfig;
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

/**
 * 附件列表
 */
public class FJListActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "FJListActivity";
	private static Context mContext;
	private final static String TITLE = "附件下载";
	private TextView tv_title;
	private ImageView iv_leftImg;

	private PullToRefreshListView mListView;
	private FJAdapter mAdapter;
	private List<FJBean> mData = new ArrayList<FJBean>();

	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;

	/**
	 * Zero means the next successful load replaces mData; refresh resets it to zero and reaching
	 * the footer increments it.
	 */
	private int pageCount = 0;
	/**
	 * Page size: a result of fewer than 20 items marks the list as complete, and loading more is
	 * only tried once mData holds at least 20 items.
	 */
	private static final int LIMIT = 20;

	private GenericTask getFjTask;

	private String fjid;
	private Intent it;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fjlist);
		mContext = this;
		it = getIntent();

		fjid = it.getStringExtra("fjid");

		prepareView();
	}

	private void prepareView() {
		tv_title = (TextView) findViewById(R.id.layout_title);
		tv_title.setText(TITLE);
		iv_leftImg = (ImageView) findViewById(R.id.left_image);
		iv_leftImg.setImageResource(R.drawable.back);
		iv_leftImg.setVisibility(View.VISIBLE);
		iv_leftImg.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.ptrl_fj_list);

		// 添加listview底部
		footer = LayoutInflater.from(mContext).inflate(R.layout.pull_footer,
				null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		mListView.addFooterView(footer);

		mAdapter = new FJAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		mAdapter.refresh(mData);

		mListView.setOnItemClickListener(mOnClickListener);
		mListView.setOnScrollListener(mOnScrollListener);

		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});

		getApi(fjid);
	}

	/**
	 * Starts a new task only when none exists or the previous one is no longer RUNNING, so a pull
	 * or scroll during a load is ignored; the request carries only the docIds value.
	 */
	private void getApi(String fjids) {
		if (getFjTask == null
				|| getFjTask.getStatus() != AsyncTask.Status.RUNNING) {
			getFjTask = new GetFjTask();
			getFjTask.setListener(getFjTaskListener);
			TaskParams params = new TaskParams();
			params.put("docIds", fjids);
			getFjTask.execute(params);
		}
	}

	private TaskListener getFjTaskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// Shows a progress indicator under TaskFeedback id 1; onSuccess and onFail close it
			// through the same id.
			TaskFeedback.getInstance(1, FJListActivity.this).start("附件获取中...");
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// Any result other than OK goes to onFail with the task's message, which
			// _doInBackground sets in the offline and AppException cases.
			if (result == TaskResult.OK) {
				onSuccess(((GetFjTask) task).getResult());
			} else {
				onFail(((GetFjTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mListView.onScrollStateChanged(view, scrollState);
			// The pull-to-refresh list must see every scroll-state change, so the change is
			// forwarded before the early return; a list shorter than one page has nothing more to
			// load.
			if (mData.isEmpty() || mData.size() < LIMIT) {
				return;
			}

			// 判断是否滚动到底部，是就获取更多
			boolean scrollEnd = false;
			try {
				// The list is at its end when the footer's position equals the last visible
				// position; any exception from the lookup counts as not at the end.
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition()) {
					scrollEnd = true;
				}
			} catch (Exception e) {
				scrollEnd = false;
			}

			if (scrollEnd) {
				pageCount++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(fjid);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mListView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			if (position == 0 || v == footer) {
				return; // 点击头部、底部栏无效
			}
			try {
				String url = UrlConfig.getDownLoadUrl(mContext);
				Log.i(TAG, url);

				// The pull-to-refresh header takes position 0, so row position 3 maps to mData
				// index 2; an index outside mData lands in the catch and shows a toast.
				String docNum = mData.get(position - 1).getDocNum();
				Log.i(TAG, docNum);

			} catch (Exception e) {
				UIHelper.ToastMessage(mContext, "你点击的ID不存在!");
			}
		}
	};

	private void onSuccess(List<FJBean> res) {
		// clear old data
		if (pageCount == 0) {
			mData.clear();
		}
		// append data
		int count = res.size();
		for (int i = 0; i < count; i++) {
			mData.add(res.get(i));
		}
		mAdapter.refresh(mData);
		// Ends the pull animation and stamps the header with the current local time.
		mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		if (pageCount == 0)
			mListView.setSelection(0);
		// Example: a first page of 0 items shows load_empty, 7 items shows load_full, and exactly
		// 20 items shows load_more so that scrolling can ask again.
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

	// 错误时提示框
	private void onFail(String msg) {
		TaskFeedback.getInstance(1, mContext).failed(msg);
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class GetFjTask extends GenericTask {
		private String msg = "";
		private List<FJBean> result;

		public String getMsg() {
			return msg;
		}

		public List<FJBean> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Only the first TaskParams is used; getApi passes exactly one.
			TaskParams param = params[0];
			try {
				// Without a network the request is not attempted, and the failure message comes
				// from a string resource.
				if (!LmspApplication.getInstance().isNetworkConnected(
						FJListActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}

				result = ApiManager.getFJ(FJListActivity.this,
						param.getParam());

			} catch (AppException e) {
				msg = e.getToastString(FJListActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private void refresh() {
		// Resetting to zero makes onSuccess clear mData before it adds the new result.
		pageCount = 0;
		mListView.setRefreshingStatus();
		getApi(fjid);
	}



	
	private View.OnKeyListener mBacklistener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				UIHelper.Exit(mContext);
				flag = true;
			}
			return flag;
		}
	};
}
