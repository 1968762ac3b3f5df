/*
 * Shows a searchable, paged, pull-to-refresh list of agents and returns the tapped agent's phone,
 * ryid and name to the caller with result code 2. Every load goes through getApi, which starts an
 * AgentTask in the background with keyword, start and limit. The listener sends its outcome to
 * onSuccess or onFail, which update mData, the adapter and the footer. Enter in the search box,
 * scrolling to the footer, pull-to-refresh and an Observer notification all change the shared
 * keyword, pageCount and isSearch fields before calling getApi, so those fields must be set first.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.AgentOptionAdapter;
import com.braletor.bean.AgentMes;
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
import java.util.Observable;
import java.util.Observer;

@SuppressWarnings("rawtypes")
public class AgentOptionActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, Observer {

	private static final String title_name = "选择经纪人";
	/**
	 * A field used only as a placeholder list entry or display value is kept as is; the item tap
	 * works from the clicked position alone.
	 */
	public static int clickPosition = -1;
	private TextView title;
	private EditText mSearchEditText;
	private ImageView left_image, right_image;
	private TextView left_text;

	private Intent it;
	private PullToRefreshListView mAgentList;
	private AgentOptionAdapter adapter;
	
	private String keyword = "";

	private static final int LIMIT = 20;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;

	private List<AgentMes> mData = new ArrayList<AgentMes>();

	/**
	 * When true, onPreExecute shows the blocking TaskFeedback loader. Page loads and
	 * pull-to-refresh set it false so that only the footer or header indicator shows.
	 */
	private boolean isSearch = true;
	/**
	 * Zero-based page index. It is incremented before a next-page load and rolled back by onFail,
	 * so a failed page is requested again on the next scroll.
	 */
	private int pageCount = 0;
	private int totalCount;
	
	private int listSelectIndex = -1;
	/**
	 * Comes from the "isParent" intent extra. When true, loader feedback is attached to
	 * getParent() instead of this activity.
	 */
	private Boolean isParent;
	private static final int RESULT_AGENT=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_option);
		it = getIntent();
		isParent = it.getBooleanExtra("isParent", false);
		prepareView();
	}

	private void prepareView() {
		title = (TextView) this.findViewById(R.id.layout_title);
		title.setText(title_name);

		left_image = (ImageView) findViewById(R.id.left_image);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(this);

		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setText("返回");
		left_text.setVisibility(View.VISIBLE);
		left_text.setOnClickListener(this);
		
		mSearchEditText=(EditText) findViewById(R.id.m_search_agent);
		mAgentList=(PullToRefreshListView) findViewById(R.id.agent_list);
		
		mSearchEditText.setOnKeyListener(this);
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		
		adapter = new AgentOptionAdapter(this, mData);
		mAgentList.setAdapter(adapter);
		mAgentList.setOnItemClickListener(mOnClickListener);
		mAgentList.addFooterView(footer);
		mAgentList.setOnScrollListener(mOnScrollListener);
		mAgentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
    		public void onRefresh() {
    			refresh();
    		}
    	});

		// Loads the first page, with an empty keyword, as soon as the views exist.
		getApi(keyword);
	}

	@Override
	public void update(Observable observable, Object data) {
		int code = 4096;
		// Refreshes only when the notified data is the Integer 4096; the cast requires every
		// notification payload to be an Integer.
		if (code == (Integer) data) {
			refresh();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter arrives once for ACTION_DOWN and once for ACTION_UP, and both are consumed here.
		// Only DOWN cancels a running task, so UP finds the new task running and getApi starts
		// nothing more.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			isSearch = true;
			// Resetting to page 0 makes onSuccess clear the old results instead of appending to
			// them.
			pageCount = 0;
			listSelectIndex = -1;
			keyword = mSearchEditText.getText().toString();
			if (event.getAction() == KeyEvent.ACTION_DOWN && AgentTask != null && AgentTask.cancel(true))
				TaskFeedback.getInstance(1, this).cancel();
			getApi(keyword);
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}
	
	private GenericTask AgentTask;
	private TaskListener AgentTaskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (isSearch) {
				if (isParent) {
					TaskFeedback.getInstance(
							1,
							AgentOptionActivity.this.getParent()).start("经纪人列表加载中...");
				} else {
					TaskFeedback.getInstance(
							1,
							AgentOptionActivity.this).start("经纪人列表加载中...");
				}
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((AgentTask) task).getResult());
			} else {
				onFail(((AgentTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private class AgentTask extends GenericTask {
		private String msg = "";
		private List<AgentMes> result;

		public String getMsg() {
			return msg;
		}

		public List<AgentMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {	
			TaskParams param = params[0];
			try {
				if (LmspApplication.getInstance().isNetworkConnected(AgentOptionActivity.this)) {
					result = ApiManager.getAgentMes(AgentOptionActivity.this, param.getParam());
				} else {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
			} catch (AppException e) {
				msg = e.getToastString(AgentOptionActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private void getApi(String keyword) {
		// A cancelled task still counts as replaceable, so refresh and search can start a new load
		// right after cancelling the old one.
		if (AgentTask == null || AgentTask.getStatus() != AsyncTask.Status.RUNNING || AgentTask.isCancelled()) {
			AgentTask = new AgentTask();
			AgentTask.setListener(AgentTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", keyword);
			// start is an item offset, not a page number: pageCount 2 gives start 40 with limit
			// 20.
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			AgentTask.execute(params);
		}
	}

	private void onSuccess(List<AgentMes> result) {
		if (pageCount == 0) {
			mData.clear();
		}

		// The footer text depends on how full this page is. For example, page 0 with 0 items shows
		// load_empty, 13 items shows load_full, and a full 20 shows load_more.
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}

		adapter.refresh(mData);
		mAgentList.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		if (pageCount == 0)
			mAgentList.setSelection(0);

		if (count < LIMIT) {
			if (pageCount == 0 && count == 0)
				foot_more.setText(R.string.load_empty);
			else
				foot_more.setText(R.string.load_full);
		} else
			foot_more.setText(R.string.load_more);

		foot_progress.setVisibility(View.GONE);
		if (isParent) {
			TaskFeedback
					.getInstance(1,
							AgentOptionActivity.this.getParent()).success();
		} else {
			TaskFeedback.getInstance(
					1,
					AgentOptionActivity.this).success();
		}
	}

	private void onFail(String msg) {
		if (pageCount > 0)
			pageCount--;
		if (isParent) {
			TaskFeedback
					.getInstance(1,
							AgentOptionActivity.this.getParent()).failed(msg);
		} else {
			TaskFeedback.getInstance(
					1,
					AgentOptionActivity.this).failed(msg);
		}
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
		mAgentList.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
	}

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 0 is the pull-to-refresh header
			if (position != 0) {
				if (view == footer)
					return;
			} else
				return;

			// Header row 0 shifts the list, so tapped position n maps to mData index n-1.
			String phone = mData.get(position-1).getPhone();
			Long ryid = mData.get(position-1).getRyid();
			String agentName = mData.get(position-1).getName();
			it = new Intent();
			it.putExtra("phone", phone);
			it.putExtra("ryid", ryid);
			it.putExtra("agentName", agentName);
			setResult(RESULT_AGENT, it);
			finish();
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mAgentList.onScrollStateChanged(view, scrollState);

			// Scroll paging is skipped when fewer than LIMIT items are loaded, because the first
			// page already held everything.
			if (mData.isEmpty())
				return;

			if (mData.size() < LIMIT)
				return;

			boolean scrollEnd = false;
			try {
				// The end of the list is reached when the footer is the last visible row. If
				// looking up the footer position throws, the whole check counts as not at the end.
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition())
					scrollEnd = true;
				isSearch = false;
			} catch (Exception e) {
				scrollEnd = false;
			}

			// pageCount rises only when no task is running, so repeated scroll events cannot skip
			// a page.
			if (scrollEnd && (AgentTask == null || AgentTask.getStatus() != AsyncTask.Status.RUNNING)) {
				pageCount++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(keyword);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mAgentList.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

    private void refresh() {
        isSearch = false;
        pageCount = 0;
        // Pull-to-refresh drops any search filter and reloads the full list from page 0.
        // Cancelling first lets getApi start at once even if a load was in flight.
        keyword = "";
        mAgentList.setRefreshingStatus();
        if (AgentTask != null && AgentTask.cancel(true))
            TaskFeedback.getInstance(1, this).cancel();
        getApi(keyword);
    }
}
