/*
 * Shows notices in a pull-to-refresh list that loads 20 items per page in the background and
 * appends more pages when the footer scrolls into view. Every load goes through getApi, which
 * builds the title, start and limit parameters from pageCount and the keyword and starts a
 * NotifInfoTask unless one is already running. The task's listener passes the result to onSuccess
 * or onFail, which update mData, the adapter and the footer text. pageCount is the shared paging
 * cursor: refresh and onResume reset it to 0, the scroll listener raises it, and onFail undoes a
 * failed step.
 */
package com.braletor.ib.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.NotificationAdapter;
import com.braletor.bean.NotificationBean;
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
import com.braletor.ib.ui.module.approval.CustomerWorkActivity;
import com.braletor.ib.ui.module.approval.NotificationDetailActivity;
import com.braletor.ib.ui.module.approval.SearchActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NotifInfoFragment extends Fragment implements Observer {

    private static final String TAG = "NotifInfoFragment";

    /**
     * Sent as the "from" extra when a notice's detail screen is opened.
     */
    private static final String FROM = "NotifInfoFragment";

    /**
     * Page size. It is used as the request limit, as the multiplier for the start offset, and as
     * the test for whether a page was full.
     */
    private static final int LIMIT = 20;

    private PullToRefreshListView mListView;
    private NotificationAdapter mAdapter;
    private List<NotificationBean> mData = new ArrayList<>();
    private int totalCount;
    private int pageCount = 0;
    /**
     * Static reference to the most recently attached instance, set in onAttach.
     */
    public static NotifInfoFragment fragment;
    public static int Flag=0;
    private GenericTask notifInfoTask;
    /**
     * Index into mData of the last notice opened; it is written on each successful click.
     */
    private int listSelectIndex = -1;

    private TextView foot_more;
    private ProgressBar foot_progress;
    private View footer;

    /**
     * Static, so it outlives any single fragment. It is set in onCreateView to the parent activity
     * and used for the adapter, the footer inflation, the task and TaskFeedback.
     */
    private static Context mContext;
    private String keyword = "";
    private boolean isSearch = true; // 是否显示加载提示

    private TaskListener notificationTaskListener = new TaskAdapter() {
        public void onPreExecute(GenericTask task) {
            // Only loads made while isSearch is set show the loading message, so paging and
            // pull-refresh loads run without it.
            if (isSearch) {
                TaskFeedback.getInstance(1, mContext)
                        .start("通知公告加载中...");
            }
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
                // The cast holds because getApi attaches this listener only to NotifInfoTask
                // instances.
                onSuccess(((NotifInfoTask) task).getResult());
            } else {
                onFail(((NotifInfoTask) task).getMsg());
            }
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);
        }

        @Override
        public String getName() {
            return null;
        }
    };

    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // Row 0 and the footer do not open a notice. For other rows the index is shifted down
            // by one, so row 1 opens mData[0].
            if (position == 0 || v == footer)
                return;
            try {
                Intent intent = new Intent(mContext, NotificationDetailActivity.class);
                intent.putExtra("ggid", mData.get(position - 1).getGgid());
                intent.putExtra("from", FROM);
                startActivity(intent);
                listSelectIndex = position - 1;
            } catch (Exception e) {
                UIHelper.ToastMessage(mContext, "你点击的ID不存在!");
            }
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mListView.onScrollStateChanged(view, scrollState);
            // With fewer than LIMIT items the first page already came back short, so no further
            // page is requested.
            if (mData.isEmpty() || mData.size() < LIMIT)
                return;
            boolean loadMore = false;
            try {
                // More is loaded only when the footer is the last visible position. Any exception
                // leaves loadMore false and isSearch unchanged.
                loadMore = view.getPositionForView(footer) == view.getLastVisiblePosition();
                isSearch = false;
            } catch (Exception e) {
            }
            // A running task blocks the next page, so pageCount rises once per finished load. For
            // example, after page 1 (items 20 to 39) the counter becomes 2 and the request asks
            // for start 40.
            if (loadMore && (notifInfoTask == null || notifInfoTask.getStatus() != AsyncTask.Status.RUNNING)) {
                pageCount = pageCount + 1;
                foot_progress.setVisibility(View.VISIBLE);
                foot_more.setText(R.string.load_ing);
                getApi(keyword);
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            mListView.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    };

    /**
     * Consumes a back-key press by calling UIHelper.Exit; other keys and key-up events are passed
     * on.
     */
    private View.OnKeyListener mBacklistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                UIHelper.Exit(mContext);
                return true;
            }
            return false;
        }
    };

    // 获取Fragment
    @Override
    public void onAttach(Activity context) {

        super.onAttach(context);
        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getParent() returns the activity that embeds this one, or null when it is not embedded.
        mContext = getActivity().getParent();
        // mData is a field that survives view recreation, so it is emptied before the new adapter
        // is built on it.
        mData.clear();
        View view = inflater.inflate(R.layout.notifinfo_fragment, container, false);
        mListView = (PullToRefreshListView) view.findViewById(R.id.ptrl_notifinfo_list);// 通知公告列表

        footer = LayoutInflater.from(mContext).inflate(R.layout.pull_footer, null);
        foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
        // The footer holds the paging status text and spinner, and the scroll listener also uses
        // it as the end-of-list marker.
        mListView.addFooterView(footer);
        mAdapter = new NotificationAdapter(mContext, mData);// 通知公告数据适配器
        mListView.setAdapter(mAdapter);
        mAdapter.refresh(mData);
        mListView.setOnItemClickListener(mOnClickListener);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        //  通知公告界面初始化时从网络上读取并显示通知公告
        getApi(keyword);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared flag that MyWorkFragment sets to true on every tab change.
        CustomerWorkActivity.Select=false;
        // Slot 3 of the static SearchActivity.keyword array carries the search text used here.
        keyword = SearchActivity.keyword[3];
        isSearch = SearchActivity.isSearch;
        Log.i(FROM + "-onResume-keyword: ", keyword);
        pageCount = 0;// 回到列表时从第一页重新加载
        // If the load started in onCreateView is still running, getApi starts nothing and this
        // keyword is not sent.
        getApi(keyword);
        // Cleared after reading, so the keyword and the loading message apply to this one resume
        // only.
        SearchActivity.keyword[3]="";
        SearchActivity.isSearch = false;
    }

    private void refresh() {
        isSearch = false;
        pageCount = 0;
        keyword = "";
        mListView.setRefreshingStatus();
        // cancel(true) returns false for a task that has already finished, so the feedback is
        // dismissed only when a load was actually stopped.
        if (notifInfoTask != null && notifInfoTask.cancel(true))
            TaskFeedback.getInstance(1, mContext).cancel(); // 取消正在进行的加载，按新的条件从第一页加载
        // A cancelled task can still report RUNNING until it winds down; the isCancelled check in
        // getApi lets this fresh page-0 load start anyway.
        getApi(keyword);
    }

    // 异步读取指定页面页码的通知公告数据，每次读取页面上的20条数据
    private void getApi(String keyword) {
        // A new task is started when none exists, when the last one is not running, or when it was
        // cancelled; a new task object is built for every request.
        if (notifInfoTask == null
                || notifInfoTask.getStatus() != AsyncTask.Status.RUNNING || notifInfoTask.isCancelled()) {
            notifInfoTask = new NotifInfoTask();
            notifInfoTask.setListener(notificationTaskListener);
            TaskParams params = new TaskParams();
            params.put("title", keyword);
            // Offset of the requested page: pageCount 2 gives start 40 with limit 20.
            params.put("start", pageCount * LIMIT);
            params.put("limit", LIMIT);
            Log.i(FROM,
                    "参数：" + params.get("keyword") + "  " + params.get("start")
                            + "  " + params.get("limit"));
            notifInfoTask.execute(params);
        }
    }

    // 异步读取结果为空或者不为空
    private void onSuccess(List<NotificationBean> notifications) {
        // A result for page 0 replaces the list, and later pages append to it.
        if (pageCount == 0) { // 当页面码为0时清除集合
            mData.clear();
        }
        int size = notifications.size();
        for (int i = 0; i < size; i++) {
            mData.add(notifications.get(i));
        }
        mAdapter.refresh(mData);
        mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                + new Date().toLocaleString());
        // Only a fresh first page scrolls back to the top; appended pages keep the current scroll
        // position.
        if (pageCount == 0) {
            mListView.setSelection(0);
        }

        // The footer text depends on the page size. Zero items on page 0 shows load_empty, a short
        // page (for example 7 items) shows load_full, and a full page of 20 shows load_more.
        if (size < LIMIT) {
            if (pageCount == 0 && size == 0) {// 无列表数据
                foot_more.setText(R.string.load_empty);
            } else {
                // 列表数据加载完
                foot_more.setText(R.string.load_full);
            }
        } else {
            foot_more.setText(R.string.load_more);
        }
        foot_progress.setVisibility(View.GONE);
        TaskFeedback.getInstance(1, mContext).success();
    }

    private void onFail(String msg) {
        // Undoes the increment made by the scroll listener so the same page is asked for next. For
        // example, a failed load at pageCount 3 falls back to 2, and the next scroll requests
        // start 60 again.
        if (pageCount > 0)
            pageCount--;// 这一页没有加载到，下次再请求
        TaskFeedback.getInstance(1, mContext).failed(msg);
        mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                + new Date().toLocaleString());
        foot_progress.setVisibility(View.GONE);
        foot_more.setText(R.string.load_error);
    }

    @Override
    public void update(Observable observable, Object data) {
        int type = (Integer) data;
        // data must be an Integer. Only the value 4096 triggers a reload from page 0.
        if (4096 == type) {
            refresh();
        }
    }

    /**
     * Loads one page in the background and keeps msg or result for the listener to read when it
     * finishes.
     */
    private class NotifInfoTask extends GenericTask {

        private String msg = "";
        private List<NotificationBean> result;

        public String getMsg() {
            return msg;
        }

        public List<NotificationBean> getResult() {
            return result;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            try {
                // Without a network connection the request is skipped, and msg carries the message
                // that onFail shows.
                if (!LmspApplication.getInstance().isNetworkConnected(mContext)) {
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }
                // The parameters built in getApi are passed on to the notice list API.
                result = ApiManager.getNotificationList(mContext,
                        param.getParam());// 返回通知公告信息
            } catch (AppException e) {
                // An API error is turned into toast text for onFail.
                msg = e.getToastString(mContext);
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }
}
