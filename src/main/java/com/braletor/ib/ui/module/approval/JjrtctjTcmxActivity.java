/*
 * Shows a paged, pull-to-refresh list of records for the date passed in the Intent, using the same
 * loading cycle as the customer detail screen. getApi sends offset, limit, profitTime and the
 * stored broker id through a JJRTCTJTCMXTask. Its listener dispatches the result to onSuccess,
 * which appends rows and sets the footer text, or to onFail. Reaching the footer loads the next
 * page, and pull-to-refresh reloads from page 0. Tapping a row opens JjrtctjKhljjymxActivity for
 * that row's mark and the same date.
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
import com.braletor.adapter.JJRTCTJTCMXAdapter;
import com.braletor.bean.JJRTCTJTCMXBean;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.ConfigManager;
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

public class JjrtctjTcmxActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "JjrtctjTcmxActivity";
	private TextView tv_title;
	private static final String TITLE = "提成明细";
	/**
	 * Selects the feedback host: the parent activity when the isParent extra is true, otherwise
	 * this activity.
	 */
	private static boolean isParent;
	private ImageView iv_back;
	private PullToRefreshListView ptrl_tcmx_list;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private List<JJRTCTJTCMXBean> mData = new ArrayList<JJRTCTJTCMXBean>();
	private JJRTCTJTCMXAdapter adapter;
	private static final int LIMIT = 20;
	/**
	 * Zero-based page index; the request offset is pageCount * LIMIT, so page 1 asks for start 20.
	 */
	private int pageCount = 0;
	private int totalCount;
	private int listSelectIndex = -1;
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jjrtctj_tcmx);
		isParent = getIntent().getBooleanExtra("isParent", false);
		// The date arrives in the "date" extra but is sent to the server, and passed on to the
		// detail screen, as profitTime.
		date = getIntent().getStringExtra("date");
		tv_title = (TextView) findViewById(R.id.layout_title);
		tv_title.setText(TITLE);
		iv_back = (ImageView) findViewById(R.id.left_image);
		iv_back.setImageResource(R.drawable.back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		ptrl_tcmx_list = (PullToRefreshListView) findViewById(R.id.ptfl_jjrtctj_tcmxlist);
		adapter = new JJRTCTJTCMXAdapter(this, mData);
		ptrl_tcmx_list.setAdapter(adapter);

		// The footer shows the load status, and the scroll and click listeners use it as the
		// end-of-list marker.
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		ptrl_tcmx_list.addFooterView(footer);// 添加底部视图
		// 加载更多
		ptrl_tcmx_list.setOnScrollListener(mOnScrollListener);
		// 点击
		ptrl_tcmx_list.setOnItemClickListener(mOnClickListener);
		// 刷新
		ptrl_tcmx_list
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
				{
					public void onRefresh()
					{
						refresh();
					}
				});
		getApi();
	}

	private void getApi()
	{
		// A new task is created only if no task exists, the last one is not running, or it was
		// cancelled, which prevents parallel loads.
		if (jjrtctjtcmxTask == null
				|| jjrtctjtcmxTask.getStatus() != AsyncTask.Status.RUNNING || jjrtctjtcmxTask.isCancelled())
		{
			jjrtctjtcmxTask = new JJRTCTJTCMXTask();
			jjrtctjtcmxTask.setListener(jjrtctjtcmxTaskListener);
			TaskParams params = new TaskParams();
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			params.put("profitTime", date);
			// Without a stored broker id, the user gets a login toast and nothing is requested.
			if (!ConfigManager.getInstance(this).
					getStringShare("jjrid").isEmpty()){
				String ryid = ConfigManager.getInstance(this)
						.getStringShare("jjrid");
				params.put("brokerID", ryid);
				jjrtctjtcmxTask.execute(params);
			} else {
				UIHelper.ToastMessage(this, "请登录");
			}
		}
	}

	private GenericTask jjrtctjtcmxTask;
	/**
	 * Routes the finished task to onSuccess with its rows when the result is OK, and otherwise to
	 * onFail with its message.
	 */
	private TaskListener jjrtctjtcmxTaskListener = new TaskAdapter()
	{

		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			super.onPostExecute(task, result);
			if (result == TaskResult.OK)
			{
				onSuccess(((JJRTCTJTCMXTask) task).getResult());
			}
			else
			{
				onFail(((JJRTCTJTCMXTask) task).getMsg());
			}
		}

		@Override
		public void onPreExecute(GenericTask task)
		{
			// Loading feedback starts before every request; the success, failure and cancel paths
			// each close it on the same host.
			if (isParent)
			{
				TaskFeedback.getInstance(1,
						JjrtctjTcmxActivity.this.getParent()).start("数据加载中...");
			}
			else
			{
				TaskFeedback.getInstance(1,
						JjrtctjTcmxActivity.this).start("数据加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public String getName()
		{
			return null;
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param)
		{
			super.onProgressUpdate(task, param);
		}
	};
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			ptrl_tcmx_list.onScrollStateChanged(view, scrollState);
			// Nothing is paged until a full first page of LIMIT rows exists; a first page of 15
			// rows never requests page 1.
			if (mData.isEmpty())
			{
				return;
			}
			if (mData.size() >= LIMIT)
			{
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception while finding the footer's position is ignored, which leaves
				// scrollEnd false.
				try
				{
					if (view.getPositionForView(footer) == view
							.getLastVisiblePosition())
					{
						scrollEnd = true;
					}
				}
				catch (Exception e)
				{
				}
				// The running-task check stops repeated scroll events from queuing duplicate page
				// requests.
				if (scrollEnd && (jjrtctjtcmxTask == null
						|| jjrtctjtcmxTask.getStatus() != AsyncTask.Status.RUNNING))
				{

					// The page index is incremented before getApi so that the offset advances;
					// with 20 rows loaded, the next request uses start 20.
					pageCount += 1;
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.load_ing);
					getApi();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			ptrl_tcmx_list.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			// Position 0 and the footer are not data rows, so a row at position n maps to mData
			// index n - 1; for example, position 3 opens the third loaded record.
			if (position == 0 || v == footer)
			{
				return;
			}
			try
			{
				Intent intent = new Intent(JjrtctjTcmxActivity.this,
						JjrtctjKhljjymxActivity.class);
				// The detail screen reads markOfProduct and profitTime from these extras to build
				// its own request; isParent is not passed, so that screen defaults it to false.
				intent.putExtra("markOfProduct",
						mData.get(position - 1).getMark());
				intent.putExtra("profitTime", date);
				startActivity(intent);
			}
			catch (Exception e)
			{
				// Any failure while building or starting the detail screen, including an index
				// outside mData, ends in this toast instead of a crash.
				UIHelper.ToastMessage(JjrtctjTcmxActivity.this, "你点击的ID不存在!");
			}
		}
	};

	/**
	 * 加载列表数据 onSuccess
	 */
	private void onSuccess(List<JJRTCTJTCMXBean> result)
	{
		// Each page is added after the rows from earlier pages.
		int count = result.size();
		for (int i = 0; i < count; i++)
		{
			mData.add(result.get(i));
		}
		adapter.refresh(mData);
		ptrl_tcmx_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());

		if (pageCount == 0)
		{
			ptrl_tcmx_list.setSelection(0);
		}

		// A page shorter than 20 rows means the data is exhausted: an empty first page shows
		// load_empty, any other short page shows load_full, and a full page shows load_more.
		if (count < LIMIT)
		{

			if (pageCount == 0 && count == 0)
			{
				foot_more.setText(R.string.load_empty);
			}
			else
			{
				foot_more.setText(R.string.load_full);
			}
		}
		else
		{
			foot_more.setText(R.string.load_more);
		}

		foot_progress.setVisibility(View.GONE);
		if (isParent)
		{
			TaskFeedback.getInstance(1,
					JjrtctjTcmxActivity.this.getParent()).success();
		}
		else
		{
			TaskFeedback.getInstance(1,
					JjrtctjTcmxActivity.this).success();
		}
	}

	
	/**
	 * Shows the failure message, stops the refresh indicator and marks the footer with load_error,
	 * keeping the rows already shown.
	 */
	private void onFail(String msg)
	{
		if (isParent)
		{
			TaskFeedback.getInstance(1,
					JjrtctjTcmxActivity.this.getParent()).failed(msg);
		}
		else
		{
			TaskFeedback.getInstance(1,
					JjrtctjTcmxActivity.this).failed(msg);
		}
		ptrl_tcmx_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	/**
	 * 刷新列表
	 */
	private void refresh()
	{
		// Clearing the rows and resetting the page makes the reload start at offset 0.
		mData.clear();
		pageCount = 0;
		ptrl_tcmx_list.setRefreshingStatus();
		// The feedback is closed only when cancel succeeds, because a cancelled task never reaches
		// onSuccess or onFail.
		if (jjrtctjtcmxTask != null && jjrtctjtcmxTask.cancel(true))
			TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		getApi();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_image:
			finish();
			break;
		default:
			break;
		}

	}

	private class JJRTCTJTCMXTask extends GenericTask
	{
		private List<JJRTCTJTCMXBean> result;
		private String msg = "";

		@Override
		public String getMsg()
		{
			return msg;
		}

		@Override
		public List<JJRTCTJTCMXBean> getResult()
		{
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			TaskParams param = params[0];
			try
			{
				// Fails at once with network_not_connected when there is no connection, without
				// calling the API.
				if (!LmspApplication.getInstance().isNetworkConnected(
						JjrtctjTcmxActivity.this))
				{
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getJJRTCTJTCMXMes(
						JjrtctjTcmxActivity.this, param.getParam());
			}
			catch (AppException e)
			{
				// Converts the AppException into a toast message for onFail and reports the
				// request as FAILED.
				msg = e.getToastString(JjrtctjTcmxActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
