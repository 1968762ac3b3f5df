/*
 * Shows a paged, searchable list of already-processed approval items and opens a detail screen for
 * the tapped one. Every load goes through getApi, which starts an ApprovedTask with a start offset
 * of pageCount * LIMIT. The task's listener sends the result to onSuccess or onFail, which update
 * mData, the adapter and the list footer. pageCount, keyword and isSearch are shared state:
 * pull-to-refresh, the Enter key and Observer notifications reset them to the first page, while
 * scrolling onto the footer moves pageCount forward by one. When isParent is set, progress and
 * result feedback go through the parent activity instead of this one.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.braletor.ib.bean.Schedule;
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
import com.braletor.ib.ui.adapter.approval.ScheduleAdapter;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ApprovedActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, Observer {
    public static final String FROM = "ApprovedActivity";
    /**
     * Page size sent as the limit parameter. A response shorter than this marks the last page, and
     * the scroll loader only runs once at least this many rows are held.
     */
    public static final int LIMIT = 20;
    public static final String KEY_WORD = "keyword";
    public static final String KEY_START = "start";
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_ID = "id";

    private ScheduleAdapter mAdapter;
    private PullToRefreshListView scheduleList;
    private EditText mSearchEditText;
    private GenericTask approvedTask;
    private View footer;
    private TextView foot_more;
    private ProgressBar foot_progress;
    private String keyword = "";
    private boolean isSearch = false;
    private TextView mTextView;
    /**
     * Backing list shared with mAdapter. It is cleared only when a first-page result arrives;
     * every later page is appended to it.
     */
    private List<Schedule> mData = new ArrayList<Schedule>();
    /**
     * Zero-based page index that sets the request offset, so page 2 asks for rows starting at 40.
     */
    private int pageCount = 0;

    public static final String TAG = "ApprovedActivity";
    
    /**
     * Set to the most recently created instance in onCreate, giving static access to this screen.
     */
    public static ApprovedActivity instance = null;
    
    /**
     * True when launched with the isParent extra; feedback and Back-key handling then go through
     * the parent activity.
     */
    private Boolean isParent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_approval_schedule_content);
        instance = this;
        isParent = getIntent().getBooleanExtra("isParent", false);
        prepareBack();
        prepareView();
        // Initial load: the first page with an empty keyword.
        getApi(keyword);
    }

    private void prepareBack() {
        Button backBtn = (Button) findViewById(R.id.m_schedule_back);
        backBtn.setOnClickListener(this);
        // The back button is made visible only when the screen is not embedded in a parent.
        if(!isParent)
            backBtn.setVisibility(View.VISIBLE);
    }

    private void prepareView() {
        mTextView = (TextView) findViewById(R.id.schedule_title_text);
        mTextView.setText("已办流程");
        mSearchEditText = (EditText) findViewById(R.id.m_search_EditText);
        mSearchEditText.setHint("搜索|已审流程");
        mSearchEditText.setOnKeyListener(this);
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        scheduleList = (PullToRefreshListView) findViewById(R.id.m_schedule_list);

        // The footer doubles as the load-more status line; onSuccess and onFail switch its text
        // and progress bar.
        footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
        foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);

        mAdapter = new ScheduleAdapter(this, mData);
        scheduleList.setOnItemClickListener(mOnClickListener);
        scheduleList.setAdapter(mAdapter);
        scheduleList.addFooterView(footer);
        scheduleList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarded to the pull-to-refresh list so its own header handling keeps working
                // alongside the paging logic.
                scheduleList.onScrollStateChanged(view, scrollState);
                if(mData.isEmpty())
                    return;
                // listView callback more data
                if ((mData.size() >= LIMIT)) {
                    boolean scrollEnd = false;
                    try {
                        // The footer counts as reached when its position is the last visible one.
                        // If getPositionForView throws, that is treated as not at the end.
                        if (view.getPositionForView(footer) == view.getLastVisiblePosition())
                            scrollEnd = true;
                        isSearch = false;
                    } catch (Exception e) {
                        scrollEnd = false;
                    }
                    // A new page is requested only while no load is running, so repeated scroll
                    // events during one fetch do not advance pageCount twice.
                    if (scrollEnd && (approvedTask == null || approvedTask.getStatus() != AsyncTask.Status.RUNNING)) {
                        pageCount++;
                        // load the next page
                        foot_progress.setVisibility(View.VISIBLE);
                        foot_more.setText(R.string.load_ing);
                        getApi(keyword);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scheduleList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        scheduleList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                refresh();
            }
        });

    }

    /**
     * Resets paging and the keyword, cancels any running load together with its feedback
     * indicator, and reloads the first page.
     */
    private void refresh() {
        isSearch = false;
        pageCount = 0;
        keyword = "";
        if (approvedTask != null && approvedTask.cancel(true))
            TaskFeedback.getInstance(1, this).cancel();
        getApi(keyword);
    }
    private void getApi(String keyword) {
        // A new task starts only when none is running or the last one was cancelled. Otherwise the
        // call is dropped and the current load keeps its parameters.
        if (approvedTask == null || approvedTask.getStatus() != AsyncTask.Status.RUNNING || approvedTask.isCancelled()) {
            approvedTask = new ApprovedTask();
            approvedTask.setListener(approvedTaskListener);
            TaskParams params = new TaskParams();
            Log.e(TAG, pageCount  * LIMIT+"");
            params.put(KEY_WORD, keyword);
            // Offset comes from the page index; for example, pageCount 1 gives start 20 with limit
            // 20.
            params.put(KEY_START, pageCount * LIMIT);
            params.put(KEY_LIMIT, LIMIT);
            approvedTask.execute(params);
        }
    }

    /**
     * Only the back button registers this listener, so any click here closes the screen.
     */
    public void onClick(View v) {
        finish();
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 如果是回车键
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            // search from the first page with the entered keyword
            isSearch = true;
            pageCount = 0;
            keyword = mSearchEditText.getText().toString();
            // The old task is cancelled only on key-down. The matching key-up also reaches getApi,
            // which normally skips it because the new task is then running.
            if (event.getAction() == KeyEvent.ACTION_DOWN && approvedTask != null && approvedTask.cancel(true))
                TaskFeedback.getInstance(1, this).cancel();
            getApi(keyword);
            // Returning true consumes Enter, so the key is not handled further.
            return true;
        }
        return false;
    }

    private void onSuccess(final List<Schedule> result) {
        Log.e("str", result.toString());
        // A first-page result replaces the list; later pages are appended.
        if (pageCount == 0)
            mData.clear();

        int count = result.size();
        for (int i = 0; i < count; i++) {
            // The total comes from the first item of the first page and is shown in the title; for
            // example, a total of 57 gives 已审列表(57).
            if (pageCount == 0 && i == 0) {
                mTextView.setText("已审列表(" + result.get(i).getTotalCount() + ")");
            }
            mData.add(result.get(i));
        }
        mAdapter.refresh(mData);
        // Ends any pull-to-refresh animation and stamps the header with the current time, however
        // the load was started.
        scheduleList.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
        if (pageCount == 0)
            scheduleList.setSelection(0);
        // For example, a first page of 0 rows shows the empty text, 7 rows shows the full text,
        // and 20 rows shows load-more.
        if (count < LIMIT) {
            foot_progress.setVisibility(View.GONE);
            // fewer than LIMIT results means all data has been loaded
            if (pageCount == 0 && count == 0)
                foot_more.setText(R.string.load_empty);
            else
                foot_more.setText(R.string.load_full);
        } else {
            foot_progress.setVisibility(View.GONE);
            // a full page was returned, so more data may follow
            foot_more.setText(R.string.load_more);
        }
        // Feedback goes to the parent activity when embedded so its indicator is the one
        // dismissed.
        if(isParent)
        	TaskFeedback.getInstance(1, getParent()).success();
        else
        	TaskFeedback.getInstance(1, this).success();
    }

    private void onFail(String msg) {
        // Undoes the increment made by the scroll loader, so the next scroll retries the same page
        // instead of skipping it.
        if (pageCount > 0)
            pageCount--;
    	if(isParent)
        	TaskFeedback.getInstance(1, getParent()).failed(msg);
        else
        	TaskFeedback.getInstance(1, this).failed(msg);

        foot_progress.setVisibility(View.GONE);
        foot_more.setText(R.string.load_error);
        scheduleList.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
    }

    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ignore header
            if (position == 0 || view == footer)
                return;
            try {
                // Position 0 is the pull-to-refresh header, so row n maps to mData index n - 1.
                // Only the part of the id before the first underscore is passed on; for example,
                // 123_4 gives 123. Any failure, such as an out-of-range index or a null id, ends
                // in a toast.
                String mID = mData.get(position - 1).getId().split("_")[0];
                Intent intent = new Intent();
                intent.putExtra(KEY_ID, mID);
                intent.putExtra("from",FROM);
                intent.setClass(ApprovedActivity.this, ApprovalDetailActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                UIHelper.ToastMessage(ApprovedActivity.this, "你点击的ID 不存在!");
            }
        }
    };

    /**
     * Fetches one page in the background. It leaves either a user-facing message in msg or the
     * list in result, and the listener reads these after completion.
     */
    private class ApprovedTask extends GenericTask {
        private String msg = "";
        private List<Schedule> result;

        public String getMsg() {
            return msg;
        }

        public List<Schedule> getResult() {
            return result;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            try {
                // Checked before calling the server, so a missing connection fails at once with
                // its own message.
                if (!LmspApplication.getInstance().isNetworkConnected(ApprovedActivity.this)) {
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }
                result = ApiManager.getApprovedListData(ApprovedActivity.this, param.getParam());
            } catch (AppException e) {
                msg = e.getToastString(ApprovedActivity.this);
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;

        }
    }

    private TaskListener approvedTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return null;
        }

        @Override
        public void onPreExecute(GenericTask task) {
            // The start indicator appears only for keyword searches; refreshes and page loads rely
            // on the list header and footer instead.
            if (isSearch)
            	if(isParent)
                	TaskFeedback.getInstance(1,getParent()).start("搜索中...");
                else
                	TaskFeedback.getInstance(1, ApprovedActivity.this).start("搜索中...");
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
                onSuccess(((ApprovedTask) task).getResult());
            } else {
                onFail(((ApprovedTask) task).getMsg());
            }
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);
        }
    };

    /**
     * Observer callback: data must be an Integer. Either of the two listed codes triggers a full
     * refresh from the first page; any other value is ignored.
     */
    public void update(Observable observable, Object data) {
        Integer obj = (Integer) data;
        if (4096 == obj.intValue()
                || 4097 == obj.intValue()) {
            refresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When embedded, Back is handed to UIHelper.Exit on the parent and consumed here;
        // otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isParent)
           	 UIHelper.Exit(getParent());
            else
                return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}
