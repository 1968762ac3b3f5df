/*
 * Shows the user's sales commission records as a paged, pull-to-refresh list. Each request asks
 * ApiManager.getJJRTCTJMes for LIMIT rows starting at pageCount * LIMIT; onSuccess appends them to
 * mData and sets the footer text. Scrolling until the footer is the last visible row, once at
 * least a full page is loaded, increments pageCount and fetches the next page, while
 * pull-to-refresh clears mData and starts again at page zero. Tapping a record opens
 * JjrtctjTcmxActivity with that record's date.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.JJRTCTJAdapter;
import com.braletor.bean.JJRTCTJBean;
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
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RIJJRTCTJActivity extends BaseActivity implements View.OnClickListener {
	private static final String TITLE = "我的销售提成";
	private static final int LIMIT = 20;

	private TextView foot_more;
	private ProgressBar foot_progress;
	private View footer;
	/**
	 * Static, so it is shared by every instance, and each onCreate overwrites it from its own
	 * intent.
	 */
	private static boolean isParent = false;
	private GenericTask jjrtctjTask;
	private PullToRefreshListView ptrl_tj_list;
	private ImageView iv_back;
	private JJRTCTJAdapter adapter;
	private TextView tv_title;
	private List<JJRTCTJBean> mData = new ArrayList<JJRTCTJBean>();
	/**
	 * Zero-based page index; for example page 2 requests start 40 with limit 20.
	 */
	private int pageCount = 0;
	private int listSelectIndex = -1;
	private int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rijjrtctj);
		isParent = getIntent().getBooleanExtra("isParent", false);
		tv_title = (TextView) findViewById(R.id.layout_title);
		tv_title.setText(TITLE);
		iv_back = (ImageView) findViewById(R.id.left_image);
		iv_back.setImageResource(R.drawable.back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		ptrl_tj_list = (PullToRefreshListView) findViewById(R.id.ptrl_jjrtctj_list);

		adapter = new JJRTCTJAdapter(this, mData);
		ptrl_tj_list.setAdapter(adapter);
		// The footer is inflated separately so its text and progress views can be updated, and so
		// the click handler can recognise it.
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		ptrl_tj_list.addFooterView(footer);
		ptrl_tj_list.setOnItemClickListener(mOnClickListener);
		ptrl_tj_list.setOnScrollListener(mOnScrollListener);
		// Pull-to-refresh resets the paging and reloads from the start.
		ptrl_tj_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
		getApi();

	}

	private void getApi() {
		// A load that is already running blocks a new one, so the scroll or refresh that asked for
		// it does not start a request.
		if (jjrtctjTask != null
				&& jjrtctjTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} else {
			jjrtctjTask = new JJRTCTJTask();
			jjrtctjTask.setListener(jjrtctjTaskListener);
			TaskParams params = new TaskParams();
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			jjrtctjTask.execute(params);
		}
	}

	/**
	 * Rows are appended rather than replaced, because pages build on each other; refresh is what
	 * clears the list.
	 */
	private void onSuccess(List<JJRTCTJBean> result) {
		// 数据列表长度
		int count = result.size();

		// 填充数据
		for (int i = 0; i < count; i++)
			mData.add(result.get(i));
		adapter.refresh(mData);
		// The refresh header is given a label ending in the current time in the device locale.
		ptrl_tj_list.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		// 第一页设置选中第一条数据
		if (pageCount == 0)
			ptrl_tj_list.setSelection(0);

		// 提示行信息
		if (count < LIMIT) {
			// 判断是否为空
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
			TaskFeedback.getInstance(1, this.getParent())
					.success();
		} else {
			TaskFeedback.getInstance(1, this).success();
		}
	}

	/**
	 * On failure the message goes to the feedback, the footer spinner stops and the footer shows
	 * the error text.
	 */
	private void onFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(1, this.getParent())
					.failed(msg);
		} else {
			TaskFeedback.getInstance(1, this).failed(msg);
		}
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Clearing and resetting must come before getApi so the new page 0 starts an empty list.
		mData.clear();
		pageCount = 0;
		ptrl_tj_list.setRefreshingStatus();
		getApi();
	}

	private TaskListener jjrtctjTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// Unlike the project picker, every load shows a loading message.
			if (isParent) {
				TaskFeedback.getInstance(1,
						RIJJRTCTJActivity.this.getParent()).start("数据加载中...");
			} else {
				TaskFeedback.getInstance(1,
						RIJJRTCTJActivity.this).start("数据加载中...");
			}
			super.onPreExecute(task);

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((JJRTCTJTask) task).getResult());
			} else {
				onFail(((JJRTCTJTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Scroll events are forwarded so the pull-to-refresh list keeps its own behaviour.
			ptrl_tj_list.onScrollStateChanged(view, scrollState);

			if (mData.isEmpty())
				return;

			// 判断是否读取到最后一条数据
			if (mData.size() >= LIMIT) {
				boolean scrollEnd = false;
				try {
					// getPositionForView can throw here, which is treated as not at the end.
					if (view.getPositionForView(footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				if (scrollEnd) {
					pageCount++;
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.load_ing);
					getApi();
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			ptrl_tj_list.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			// Position 0 is skipped and data is read at position - 1, so the list counts one row
			// before mData; taps on the footer are ignored.
			if (position != 0 && v != footer) {

				try {
					Intent intent = new Intent(RIJJRTCTJActivity.this,
							JjrtctjTcmxActivity.class);
					intent.putExtra("date", mData.get(position - 1).getDate());
					startActivity(intent);

				} catch (Exception e) {

					// A bad index or failed start is caught and shown as a toast instead.
					UIHelper.ToastMessage(RIJJRTCTJActivity.this, "你点击的ID不存在!");
				}
			}
		}
	};

	private class JJRTCTJTask extends GenericTask {

		private List<JJRTCTJBean> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<JJRTCTJBean> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskParams param = params[0];

			try {
				if (LmspApplication.getInstance().isNetworkConnected(
						RIJJRTCTJActivity.this)) {
					result = ApiManager.getJJRTCTJMes(RIJJRTCTJActivity.this,
							param.getParam());
				} else {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
			} catch (AppException e) {
				msg = e.getToastString(RIJJRTCTJActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * 返回事件.
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Only the back image is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		default:
			break;
		}
	}

}
