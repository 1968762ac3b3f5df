/*
 * Shows a paged, pull-to-refresh list of records for one product mark and profit time, both read
 * from the launching Intent. getApi builds a request from pageCount and the broker id in shared
 * config, then runs a JJRTCTJKhljjyxmTask. The task's listener sends the outcome to onSuccess or
 * onFail, which append rows to mData and set the footer text. Scrolling the footer into view
 * increments pageCount and calls getApi again. Pull-to-refresh clears mData, resets pageCount to 0
 * and cancels any running task before reloading from the first page.
 */
package com.braletor.ib.ui.module.approval;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.JJRTCTJKhljjymxAdapter;
import com.braletor.bean.JJRTCTJKhljjymxBean;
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

public class JjrtctjKhljjymxActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "JjrtctjKhljjymx";
	private TextView tv_title;
	private static final String TITLE = "客户累计交易明细";
	/**
	 * Chooses whether loading feedback is attached to the parent activity or to this one; it is
	 * read from the isParent extra and is false when that extra is absent.
	 */
	private static boolean isParent;
	private ImageView iv_back;
	private PullToRefreshListView ptrl_khljjymx_list;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private List<JJRTCTJKhljjymxBean> mData = new ArrayList<JJRTCTJKhljjymxBean>();
	private JJRTCTJKhljjymxAdapter adapter;
	private static final int LIMIT = 20;
	/**
	 * Zero-based page index that sets the request offset as pageCount * LIMIT; for example, page 2
	 * requests start 40 with limit 20.
	 */
	private int pageCount = 0;
	private int totalCount;
	private int listSelectIndex = -1;
	private String date;
	private String markOfProduct;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jjrtctj_khljjymx);
		isParent = getIntent().getBooleanExtra("isParent", false);
		markOfProduct = getIntent().getStringExtra("markOfProduct");
		date = getIntent().getStringExtra("profitTime");
		tv_title = (TextView) findViewById(R.id.layout_title);
		tv_title.setText(TITLE);
		iv_back = (ImageView) findViewById(R.id.left_image);
		iv_back.setImageResource(R.drawable.back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		ptrl_khljjymx_list = (PullToRefreshListView) findViewById(R.id.ptfl_jjrtctj_khljjymxlist);
		adapter = new JJRTCTJKhljjymxAdapter(this, mData);
		ptrl_khljjymx_list.setAdapter(adapter);

		// The footer shows the load status and also marks the list's end, which the scroll
		// listener checks for.
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		ptrl_khljjymx_list.addFooterView(footer);// 添加底部视图
		// 加载更多
		ptrl_khljjymx_list.setOnScrollListener(mOnScrollListener);
		// 刷新
		ptrl_khljjymx_list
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
		// Starts a new task only when none exists, the previous one has stopped running, or it was
		// cancelled, so two loads never overlap.
		if (jjrtctjKhljjymxTask == null
				|| jjrtctjKhljjymxTask.getStatus() != AsyncTask.Status.RUNNING || jjrtctjKhljjymxTask.isCancelled())
		{
			jjrtctjKhljjymxTask = new JJRTCTJKhljjyxmTask();
			jjrtctjKhljjymxTask.setListener(jjrtctjkhljjymxTaskListener);
			TaskParams params = new TaskParams();
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			params.put("markOfProduct", markOfProduct);
			params.put("profitTime", date);
			// The request needs the stored broker id; when that id is empty, the user only gets a
			// login toast and no task runs.
			if (!ConfigManager.getInstance(this).
					getStringShare("jjrid").isEmpty()){
				String ryid = ConfigManager.getInstance(this)
						.getStringShare("jjrid");
				params.put("brokerID", ryid);
				jjrtctjKhljjymxTask.execute(params);
			} else {
				UIHelper.ToastMessage(this, "请登录");
			}
		}
	}

	private GenericTask jjrtctjKhljjymxTask;
	/**
	 * Turns the task outcome into a UI update on the main thread: OK goes to onSuccess with the
	 * parsed rows, and anything else goes to onFail with the task's message.
	 */
	private TaskListener jjrtctjkhljjymxTaskListener = new TaskAdapter()
	{

		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			super.onPostExecute(task, result);
			if (result == TaskResult.OK)
			{
				onSuccess(((JJRTCTJKhljjyxmTask) task).getResult());
			}
			else
			{
				onFail(((JJRTCTJKhljjyxmTask) task).getMsg());
			}
		}

		@Override
		public void onPreExecute(GenericTask task)
		{
			// Opens the loading feedback before the request starts; onSuccess, onFail or refresh
			// later closes it on the same host.
			if (isParent)
			{
				TaskFeedback.getInstance(1,
						JjrtctjKhljjymxActivity.this.getParent()).start("数据加载中...");
			}
			else
			{
				TaskFeedback.getInstance(1,
						JjrtctjKhljjymxActivity.this).start("数据加载中...");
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
			ptrl_khljjymx_list.onScrollStateChanged(view, scrollState);
			// Paging only begins once at least a full page (LIMIT rows) is loaded, so a first page
			// shorter than 20 rows never triggers a second request.
			if (mData.isEmpty())
			{
				return;
			}
			if (mData.size() >= LIMIT)
			{
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// If getPositionForView throws, the exception is swallowed and scrollEnd stays
				// false, so no page is requested.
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
				if (scrollEnd && (jjrtctjKhljjymxTask == null
						|| jjrtctjKhljjymxTask.getStatus() != AsyncTask.Status.RUNNING))
				{

					// pageCount is advanced before getApi so that the next offset moves forward;
					// with 40 rows loaded, the request uses start 40.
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
			ptrl_khljjymx_list.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	};

	/**
	 * 加载列表数据 onSuccess
	 */
	private void onSuccess(List<JJRTCTJKhljjymxBean> result)
	{
		// Appends the new page to the rows already loaded, so earlier pages stay in the list.
		int count = result.size();
		for (int i = 0; i < count; i++)
		{
			mData.add(result.get(i));
		}
		adapter.refresh(mData);
		ptrl_khljjymx_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());

		// Only the first page scrolls the list back to the top.
		if (pageCount == 0)
		{
			ptrl_khljjymx_list.setSelection(0);
		}

		// A short page means there is no more data; for example, 0 rows on page 0 shows
		// load_empty, 7 rows on page 1 shows load_full, and a full 20 rows shows load_more.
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
					JjrtctjKhljjymxActivity.this.getParent()).success();
		}
		else
		{
			TaskFeedback.getInstance(1,
					JjrtctjKhljjymxActivity.this).success();
		}
	}

	
	/**
	 * Ends the pull-to-refresh state and shows load_error in the footer; rows already loaded are
	 * kept.
	 */
	private void onFail(String msg)
	{
		if (isParent)
		{
			TaskFeedback.getInstance(1,
					JjrtctjKhljjymxActivity.this.getParent()).failed(msg);
		}
		else
		{
			TaskFeedback.getInstance(1,
					JjrtctjKhljjymxActivity.this).failed(msg);
		}
		ptrl_khljjymx_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
	}

	/**
	 * 刷新列表
	 */
	private void refresh()
	{
		// Resets the rows and the page index so that the reload starts again at offset 0.
		mData.clear();
		pageCount = 0;
		ptrl_khljjymx_list.setRefreshingStatus();
		// When a running task is cancelled, its feedback is closed here because that task will not
		// reach onSuccess or onFail.
		if (jjrtctjKhljjymxTask != null && jjrtctjKhljjymxTask.cancel(true))
			TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel();	// 取消正在进行的加载，按新的条件从第一页加载
		// The cancelled task passes getApi's isCancelled check, so a fresh first-page request
		// starts at once.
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

	/**
	 * Runs the request off the main thread and keeps the rows or the error message for the
	 * listener to read afterwards.
	 */
	private class JJRTCTJKhljjyxmTask extends GenericTask
	{
		private List<JJRTCTJKhljjymxBean> result;
		private String msg = "";

		@Override
		public String getMsg()
		{
			return msg;
		}

		@Override
		public List<JJRTCTJKhljjymxBean> getResult()
		{
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			TaskParams param = params[0];
			try
			{
				// Checks the network first, so an offline device fails quickly with the
				// network_not_connected message.
				if (!LmspApplication.getInstance().isNetworkConnected(
						JjrtctjKhljjymxActivity.this))
				{
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getJJRTCTJKhljjymxMes(
						JjrtctjKhljjymxActivity.this, param.getParam());
			}
			catch (AppException e)
			{
				// An AppException becomes a user-facing toast string that onFail then shows.
				msg = e.getToastString(JjrtctjKhljjymxActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
