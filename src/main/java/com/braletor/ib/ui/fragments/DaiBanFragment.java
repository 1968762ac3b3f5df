/*
 * Shows a paged, pull-to-refresh list of DaiBanMes records requested with the valueword "waitDo",
 * and opens ApprovalDetailActivity for a tapped row. Loads flow from getApi into a background
 * DaibanTask, whose listener passes rows to onSuccess or a message to onFail. pageCount picks the
 * offset and decides whether a success replaces or extends mData. Scrolling to the footer moves to
 * the next page, while pull-to-refresh, onResume and an Observer notification restart at page 0.
 * The fragment also publishes itself through the static instance and fragment fields so other code
 * can reach it.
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
import com.braletor.adapter.DaiBanAdapter;
import com.braletor.bean.DaiBanMes;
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
import com.braletor.ib.ui.module.approval.ApprovalDetailActivity;
import com.braletor.ib.ui.module.approval.SearchActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DaiBanFragment extends Fragment implements Observer {

    /**
     * Set in onCreateView to the last fragment whose view was created; nothing here clears it.
     */
    public static DaiBanFragment instance = null;

    /**
     * Set in onAttach, so it can point at a fragment whose view does not exist yet, when mListView
     * and the footer views are still null.
     */
    public static DaiBanFragment fragment;

    private Context mContext;
    private PullToRefreshListView mListView;
    private TextView foot_more;
    private ProgressBar foot_progress;
    private List<DaiBanMes> mData = new ArrayList<DaiBanMes>();

    private DaiBanAdapter mAdapter;
    private View footer;
    private String keyword = "";
    /**
     * When true, onPreExecute shows the "loading" prompt; scroll and pull-to-refresh loads turn it
     * off, and onResume copies it from SearchActivity.isSearch.
     */
    private boolean isSearch = true;
    // 分页信息
    private static final int LIMIT = 20;// 每页20条
    /**
     * Zero-based page index: the request offset is pageCount * LIMIT, so page 3 asks for rows from
     * 60, 20 at a time.
     */
    private int pageCount = 0;// 页码
    private int totalCount;
    // 默认listview选中项
    private int listSelectIndex = -1;
    private static final String DAIBAN = "waitDo";
    /**
     * Sent as the "from" extra with every row tap.
     */
    private static final String FROM = "ScheduleActivity";

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mDetailView = inflater.inflate(R.layout.layout_daiban_fragment, container, false);
        // The parent of the hosting activity, not the hosting activity, serves as the context for
        // the adapter, intents and TaskFeedback.
        mContext = getActivity().getParent();
        instance = this;
        mListView = (PullToRefreshListView) mDetailView.findViewById(R.id.db_list);
        footer = LayoutInflater.from(mContext).inflate(R.layout.pull_footer,
                null);
        foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) footer
                .findViewById(R.id.listview_foot_progress);
        mAdapter = new DaiBanAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnClickListener);
        mListView.addFooterView(footer);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Initial load with an empty keyword; if it is still running when onResume calls getApi,
        // that second call starts nothing.
        getApi(keyword);
        return mDetailView;
    }

    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                                long arg3) {
            // Position 0 is not a data row and the footer is skipped, so the row index is position
            // - 1.
            if (position != 0 && v != footer) {

                try {
                    // The id is the part of dbreflag before the first underscore, e.g. "17_2"
                    // gives "17"; a flag without an underscore is sent whole. A null flag or a bad
                    // index throws, and the toast is shown instead.
                    String mID = mData.get(position-1).getDbreflag().split("_")[0];
                    Intent intent = new Intent(mContext,
                            ApprovalDetailActivity.class);
                    intent.putExtra("id", mID);
                    intent.putExtra("from", FROM);
                    startActivity(intent);
                    listSelectIndex = position - 1;
                } catch (Exception e) {
                    UIHelper.ToastMessage(mContext, "你点击的ID不存在!");
                }

            }
        }
    };
    private View.OnKeyListener mBacklistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View arg0, int keyCode, KeyEvent event) {
            boolean flag = false;

            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                UIHelper.Exit(mContext);
                flag = true;
            }

            return flag;
        }

    };

    /**
     * Reads slot 0 of SearchActivity.keyword and the shared isSearch flag, then restarts at page
     * 0. Only the flag is cleared; slot 0 keeps its value, so each later resume searches with the
     * same keyword again.
     */
    @Override
    public void onResume() {
        super.onResume();
        keyword = SearchActivity.keyword[0];
        isSearch = SearchActivity.isSearch;
        Log.i("daibankeyword", keyword);
        pageCount = 0;// 回到列表时从第一页重新加载
        getApi(keyword);
        SearchActivity.isSearch = false;

    }

    /**
     * Pull-to-refresh reloads page 0 with an empty keyword and no prompt. A successful cancel
     * makes getApi's isCancelled() check pass, so the new load starts even if the old task still
     * reports RUNNING.
     */
    private void refresh() {
        // 下拉刷新，加载第0页的数据，并且清空
        isSearch = false;
        pageCount = 0;
        keyword = "";
        mListView.setRefreshingStatus();
        if (DaibanTask != null && DaibanTask.cancel(true))
            TaskFeedback.getInstance(1, mContext).cancel(); // 取消正在进行的加载，按新的条件从第一页加载
        getApi(keyword);
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Forwarded first so the pull-to-refresh header keeps tracking scroll state.
            mListView.onScrollStateChanged(view, scrollState);

            if (mData.isEmpty())
                return;
            // 判断是否滚动到底部
            boolean scrollEnd = false;
            // Paging needs at least one full page in mData; a first page shorter than LIMIT never
            // triggers more loads. The next page is requested only when the footer is the last
            // visible row and no task is running. An exception from the position lookup is treated
            // as not at the end.
            if (mData.size() >= LIMIT) {
                try {
                    if (view.getPositionForView(footer) == view
                            .getLastVisiblePosition()){
                        scrollEnd = true;
                    }
                    isSearch = false;
                } catch (Exception e) {
                    scrollEnd = false;
                }
                if (scrollEnd && (DaibanTask == null || DaibanTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    // Incremented before getApi so the offset moves one page on; onFail steps it
                    // back if the load fails.
                    pageCount++;
                    foot_progress.setVisibility(View.VISIBLE);
                    foot_more.setText(R.string.load_ing);
                    getApi(keyword);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            mListView.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);

        }
    };

    /**
     * Routes task results to onSuccess or onFail. The casts to the DaibanTask class hold because
     * getApi attaches this listener only to DaibanTask instances.
     */
    private TaskListener DaibanTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return null;
        }

        @Override
        public void onPreExecute(GenericTask task) {
            if (isSearch) {
                TaskFeedback.getInstance(1, mContext).start("待办事项加载中...");
            }
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
                onSuccess(((DaibanTask) task).getResult());
            } else {
                onFail(((DaibanTask) task).getMsg());
            }

        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);

        }
    };

    /**
     * A new task starts only if none exists, the last is not RUNNING, or it was cancelled;
     * otherwise the request is silently dropped. The parameter hides the keyword field.
     */
    private void getApi(String keyword) {
        if ((DaibanTask == null)
                || (DaibanTask.getStatus() != AsyncTask.Status.RUNNING) || DaibanTask.isCancelled()) {
            // DaibanTask here is the inner class. In expressions, the field of the same name takes
            // precedence, so DaibanTask.getStatus() and cancel() act on the field.
            DaibanTask = new DaibanTask();
            DaibanTask.setListener(DaibanTaskListener);
            TaskParams params = new TaskParams();
            params.put("keyword", keyword);
            params.put("start", pageCount * LIMIT);
            params.put("limit", LIMIT);
            params.put("valueword", DAIBAN);
            DaibanTask.execute(params);
        }
    }

    private GenericTask DaibanTask;

    private class DaibanTask extends GenericTask {
        private List<DaiBanMes> result;

        private String msg = "";

        @Override
        public String getMsg() {
            return msg;
        }

        @Override
        public List<DaiBanMes> getResult() {
            return result;
        }

        /**
         * Runs off the UI thread. No network gives FAILED with the not-connected message;
         * otherwise the rows from ApiManager are kept for getResult. An AppException yields FAILED
         * with its toast text as msg.
         */
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            try {

                if (!LmspApplication.getInstance().isNetworkConnected(mContext)) {
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }

                result = ApiManager.getDaiBanList(mContext,param.getParam());
            } catch (AppException e) {
                msg = e.getToastString(mContext);
                e.printStackTrace();
                return TaskResult.FAILED;
            }

            return TaskResult.OK;

        }

    }

    /**
     * A page-0 result replaces mData; later pages extend it. result must not be null, since size()
     * is called directly. Example: page 0 returns 20 rows, so the footer shows load_more; page 1
     * returns 5, so mData holds 25 and the footer shows load_full. Page 0 with no rows shows
     * load_empty.
     */
    private void onSuccess(List<DaiBanMes> result) {
        if (pageCount == 0) {
            mData.clear();// 只有第一页进行清空
        }
        int count = result.size();
        for (int i = 0; i < count; i++) {
            mData.add(result.get(i));
        }
        mAdapter.refresh(mData);
        mListView.onRefreshComplete(getString(
                R.string.pull_to_refresh_update)
                + new Date().toLocaleString());
        // Only a fresh first page scrolls back to the top.
        if (pageCount == 0)
            mListView.setSelection(0);

        if (count < LIMIT) {
            if (pageCount == 0 && count == 0) {
                foot_more.setText(R.string.load_empty);
            } else {
                foot_more.setText(R.string.load_full);
            }
        } else {
            foot_more.setText(R.string.load_more);
        }

        foot_progress.setVisibility(ProgressBar.GONE);

        TaskFeedback.getInstance(1, mContext).success();
    }

    /**
     * Undoes the page step so the same offset is retried: at page 2 (start 40), a failure leaves
     * 1, and the next footer hit asks for start 40 again. The shown rows are kept.
     */
    private void onFail(String msg) {
        if (pageCount > 0)
            pageCount--;// 这一页没有加载到，下次再请求
        TaskFeedback.getInstance(1, mContext).failed(msg);
        mListView.onRefreshComplete(getString(
                R.string.pull_to_refresh_update)
                + new Date().toLocaleString());
        foot_progress.setVisibility(ProgressBar.GONE);
        foot_more.setText(R.string.load_error);
    }

    /**
     * Observer callback: only data equal to 4096 triggers refresh(), and any other value is
     * ignored. data must be an Integer: null fails when unboxed and other types fail at the cast.
     * refresh() uses the list view, so onCreateView must have run first.
     */
    @Override
    public void update(Observable observable, Object data) {
        Integer numb = (Integer) data;
        if (4096 == numb) {
            refresh();
        }
    }

}
