/*
 * Shows a contact list that loads from the server one page at a time, can be filtered by a search
 * keyword, and can be refreshed by pulling down. LinkTask fetches a page in the background using
 * keyword, start and limit. onSuccess then appends the rows to mData, or replaces them on page
 * zero, and onFail resets the footer. pageCount, keyword and isSearch are shared by the refresh,
 * search, scroll and listener code, so each resets or advances them before calling getApi. Swiping
 * a row left reveals its delete marker. Tapping a row fetches that contact through QueryLinkTask
 * and opens LinkUpdateActivity with it.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.bean.Link;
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
import com.braletor.ib.ui.adapter.approval.LinkAdapter;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The View.OnClickListener role is wired only to the back button, the OnKeyListener role only to
 * the search field, and the Observer role reloads the list when notified.
 */
public class LinkActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener, Observer  {

    public static  final String FROM = "LinkActivity";
    public static  final int REQUEST_CODE = 2;
    /**
     * Points at whichever LinkActivity ran onCreate most recently.
     */
    public static LinkActivity instance=null;
    /**
     * The current search filter; an empty string loads every contact, and refresh() resets it to
     * that.
     */
    private String keyword="";
    private boolean isSearch = false;           //是否是搜索
    private List<Link> mData = new ArrayList<Link>();
    /**
     * Page size. The offset sent to the server is pageCount*LIMIT, so pageCount 2 requests rows 40
     * to 59.
     */
    public static final int LIMIT = 20;
    /**
     * Zero-based index of the page last requested. The scroll listener increments it before a
     * load, and a failed load decrements it again.
     */
    private int pageCount = 0;

    private LmspApplication lmspApplication;  //全局对象
    private ProgressBar foot_progress;
    private TextView foot_more;
    private PullToRefreshListView LinkList;
    private View footer;
    private LinkAdapter mAdapter;

    private TextView mTextView;
    private EditText mSearchEditText;
    /**
     * Taken from the first record of page zero, or set to 0 when page zero comes back empty.
     */
    private int totalCount;
    /**
     * Chooses whether TaskFeedback is shown on getParent() or on this activity, whether the back
     * and new buttons are made visible, and how the back key behaves.
     */
    private Boolean isParent;
    private int listSelectIndex = -1; //本地记录选中的项

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_link_content);
        // isParent has to be read before prepareBack(), because prepareBack() uses it to decide
        // button visibility.
        instance=this;

        //获取是不是主窗口的参数
        isParent = getIntent().getBooleanExtra("isParent",false);

        prepareBack();
        prepareView();
        // pageCount is 0 and keyword is empty here, so the first load asks for rows 0 to 19 with
        // no filter.
        getApi(keyword);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void prepareBack() {
        Button mBackButton = (Button)findViewById(R.id.m_schedule_back);
        Button mNew = (Button)findViewById(R.id.m_link_new);
        mBackButton.setOnClickListener(this);
        mNew.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(LinkActivity.this,LinkAddActivity.class);
                LinkActivity.this.startActivity(i);
            }
        });
        // When isParent is true, the buttons keep whatever visibility the layout gives them.
        if(!isParent) {  //如果不是作为主窗口，显示返回及新建按钮
            mBackButton.setVisibility(View.VISIBLE);
            mNew.setVisibility(View.VISIBLE);
        }
    }

    private void prepareView() {
        mTextView = (TextView)findViewById(R.id.schedule_title_text);
        mTextView.setText("联系人");
        mSearchEditText = (EditText)findViewById(R.id.m_search_EditText);
        mSearchEditText.setHint("搜索|联系人");
        mSearchEditText.setOnKeyListener(this);
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);


        //初始化pull to refresh list view
        LinkList = (PullToRefreshListView)findViewById(R.id.m_schedule_list);

        //初始化加载更多...
        footer = LinkActivity.this.getLayoutInflater().inflate(R.layout.pull_footer,null);
        foot_more = (TextView)footer.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar)footer.findViewById(R.id.listview_foot_progress);

        //创建adapter对象,并赋值给listview
        mAdapter = new LinkAdapter(this, mData);
        // Both this listener and the touch listener below treat list position 0 as not being a
        // data row, so mData index n sits at list position n+1.
        LinkList.setOnItemClickListener(mOnClickListener);
        LinkList.setAdapter(mAdapter);
        // The footer shows the load-more state text and progress, and the scroll listener compares
        // its position to find the bottom of the list.
        LinkList.addFooterView(footer);
        LinkList.setOnScrollListener(mOnScrollListener);
        LinkList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                refresh();
            }
        });

        //左滑显示删除按钮，单击打开联系人
        LinkList.setOnTouchListener(new View.OnTouchListener() {
            // These fields persist across the events of one gesture: x and y are set on
            // ACTION_DOWN, and ux and uy on ACTION_UP.
            float x, y, ux, uy;

            @Override
            public boolean onTouch(View v, MotionEvent mv) {
                if (mv.getAction() == MotionEvent.ACTION_DOWN) {
                    x = mv.getX();
                    y = mv.getY();
                }
                if (mv.getAction() == MotionEvent.ACTION_MOVE) {

                    uy = mv.getY();
                    // Both this return and the final return give false, so move events always pass
                    // on to the list's own scrolling.
                    if (Math.abs(uy - y) < 20) return false;

                }

                if (mv.getAction() == MotionEvent.ACTION_UP) {

                    ux = mv.getX();
                    uy = mv.getY();
                    // pointToPosition gives -1 when the point is not over a row, and the
                    // rawPosition > 0 test below rejects both -1 and position 0.
                    int rawPosition = LinkList.pointToPosition((int) x, (int) y);
                    int uRawPosition = LinkList.pointToPosition((int) ux, (int) uy);
                    //按下和抬起在同一行，且左滑超过40时显示该行的删除按钮
                    if (rawPosition == uRawPosition && x - ux > 40 && rawPosition > 0) {
                        // Hides the marker on every row, then shows it only on the swiped row. For
                        // example, a swipe on list position 3 marks data index 2; uRawPosition
                        // equals rawPosition here.
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            mAdapter.visibleDeleteTv.put(i, View.GONE);
                            if (i == rawPosition - 1) {

                                mAdapter.visibleDeleteTv.put(uRawPosition - 1, View.VISIBLE);
                            }
                        }
                        mAdapter.notifyDataSetChanged();

                        return true;
                    }
                    //点击的时候首先判断删除图标存不存在，如果存在表示已经左滑过来，再点只要另其消失而不做点击的反应
                    if (x == ux && y == uy) {
                        int g = 0;
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            if (mAdapter.visibleDeleteTv.get(i) == View.VISIBLE) {//如果这一行显示的是删除图标就要先隐藏删除图标让其复位
                                g++;

                            }
                        }
                        // A tap while any delete marker is showing only clears the markers and
                        // consumes the event, so no contact opens.
                        if (g > 0) {//如果存在删除标签，则只把其删除标签复位不做别的操作
                            for (int i = 0; i < mAdapter.getCount(); i++) {
                                mAdapter.visibleDeleteTv.put(i, View.GONE);


                            }
                            mAdapter.notifyDataSetChanged();

                            return true;
                        }

                        if (rawPosition == 0 || v == footer) {
                            return false;
                        }
                        // Any exception from the lookup, such as an index past the end of mData,
                        // ends in a toast instead of a crash.
                        try {
                            String mID = mData.get(rawPosition - 1).getMbcustConctId();
                            getLinkApi(mID);
                            listSelectIndex = rawPosition - 1;
                        } catch (Exception e) {
                            UIHelper.ToastMessage(LinkActivity.this, "你点击的ID不存在!");
                        }
                        return true;
                    }
                }
                return false;
            }

        });

    }

    private void getLinkApi(String id) {
        // Starts a lookup only when none is running, so taps made during a lookup are dropped.
        if(QueryLinkTask == null || QueryLinkTask.getStatus() != AsyncTask.Status.RUNNING){
            QueryLinkTask = new QueryLinkTask();
            QueryLinkTask.setListener(QueryLinkTaskListener);
            TaskParams params = new TaskParams();
            params.put("id", id);
            QueryLinkTask.execute(params);
        }
    }

    /**
     * Returns the list to page zero with no filter, cancels any page load in flight, then loads
     * again.
     */
    private void refresh() {
        isSearch = false;
        pageCount=0;
        keyword = "";
        LinkList.setRefreshingStatus();
        // cancel(true) returns true only when the task could still be cancelled; only then is the
        // running progress feedback dismissed.
        if(LinkTask != null && LinkTask.cancel(true))
            TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel(); //取消正在进行的加载，按新的条件从第一页加载
        getApi(keyword);
    }

    private GenericTask LinkTask;
    private GenericTask QueryLinkTask;
    private void getApi(String keyword) {
        // The isCancelled() check lets refresh and search start a new load right after cancelling,
        // even while the cancelled task still reports RUNNING.
        if(LinkTask == null || LinkTask.getStatus() != AsyncTask.Status.RUNNING || LinkTask.isCancelled()){
            LinkTask = new LinkTask();
            LinkTask.setListener(LinkTaskListener);
            TaskParams params = new TaskParams();
            params.put("keyword", keyword);
            params.put("start", pageCount*LIMIT);
            params.put("limit", LIMIT);
            LinkTask.execute(params);
        }
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean rc = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            // isSearch makes the listener's onPreExecute show the searching feedback for this
            // load.
            isSearch = true;
            pageCount=0;
            listSelectIndex=-1;
            keyword = mSearchEditText.getText().toString();
            // Cancelling only on ACTION_DOWN stops the matching ACTION_UP from cancelling the load
            // that ACTION_DOWN just started.
            if(event.getAction() == KeyEvent.ACTION_DOWN && LinkTask != null && LinkTask.cancel(true))
                TaskFeedback.getInstance(1, isParent ? getParent() : this).cancel(); //取消正在进行的加载，按新的条件从第一页加载
            getApi(keyword);
            rc = true;
        }
        return rc;
    }

    /**
     * Runs off the UI thread and leaves msg and result for LinkTaskListener to read. It fails
     * early with a network message when there is no connection.
     */
    private class LinkTask extends GenericTask {
        private String msg="";
        private List<Link> result;

        public String getMsg() {
            return msg;
        }

        public List<Link> getResult() {
            return result;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            try {
                if (!LmspApplication.getInstance().isNetworkConnected(LinkActivity.this)) {
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }
                // getParam() passes on the keyword, start and limit values that getApi put in.
                result = ApiManager.getLinkList(LinkActivity.this, param.getParam());
            } catch (AppException e) {
                msg = e.getToastString(LinkActivity.this);
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }
    /**
     * Same pattern as LinkTask, but fetches one contact by the id that getLinkApi puts in.
     */
    private class QueryLinkTask extends GenericTask {
        private String msg="";
        private Link result;

        public String getMsg() {
            return msg;
        }

        public Link getResult() {
            return result;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            try {
                if (!LmspApplication.getInstance().isNetworkConnected(LinkActivity.this)) {
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }
                result = ApiManager.getQueryLink(LinkActivity.this, param.getParam());
            } catch (AppException e) {
                msg = e.getToastString(LinkActivity.this);
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    /**
     * Shows feedback before the load only for searches. After the load it hands the rows to
     * onSuccess or the message to onFail.
     */
    private TaskListener LinkTaskListener = new TaskAdapter() {
        @Override
        public String getName() {
            return null;
        }

        @Override
        public void onPreExecute(GenericTask task) {
            if(isSearch) {
                if(isParent) {
                    TaskFeedback.getInstance(1, getParent()).start("搜索中...");
                }else {
                    TaskFeedback.getInstance(1, LinkActivity.this).start("搜索中...");
                }
            }
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
                onSuccess(((LinkTask) task).getResult());
            }
            else {
                // Example: a scroll raises pageCount from 0 to 1 and that load fails. pageCount
                // drops back to 0, so the next scroll to the bottom asks for start 20 again.
                if(pageCount > 0)
                    pageCount--; //该页加载失败，下次滚动到底部时重新加载
                onFail(((LinkTask) task).getMsg());
            }
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);
        }
    };

    /**
     * On success, passes the fetched Link as the serializable extra "link" to LinkUpdateActivity;
     * on failure it reuses onFail, which also sets the footer text.
     */
    private TaskListener QueryLinkTaskListener = new TaskAdapter() {
        @Override
        public String getName() {
            return null;
        }

        @Override
        public void onPreExecute(GenericTask task) {
            if(isSearch) {
                if(isParent) {
                    TaskFeedback.getInstance(1, getParent()).start("搜索中...");
                }else {
                    TaskFeedback.getInstance(1, LinkActivity.this).start("搜索中...");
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
                bundle.putSerializable("link", ((QueryLinkTask) task).getResult());
                intent.putExtras(bundle);
                intent.setClass(LinkActivity.this, LinkUpdateActivity.class);
                startActivity(intent);
            }
            else {
                onFail(((QueryLinkTask) task).getMsg());
            }
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);
        }
    };

    /**
     * Replaces mData when pageCount is 0 and appends to it otherwise, then updates the title
     * count, the adapter, the refresh time, the footer text and the feedback.
     */
    private void onSuccess(List<Link> result) {
        if (pageCount == 0)
            mData.clear();

        int count = result.size();
        //add to mData
        if(count == 0) { //将页面totalCount 设置为0
            mTextView.setText("联系人" + "(0)");
            totalCount = 0;
        }

        for(int i = 0 ; i < count ; i++) {
            if(pageCount == 0 && i == 0) { //第一页第一条，更新totalCount，更新页面totalCount显示
                // The total is read from the first record only. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException.
                totalCount = Integer.parseInt(result.get(i).getTotalCount());
                mTextView.setText("联系人" + "(" + result.get(i).getTotalCount() + ")");
            }
            mData.add(result.get(i));
        }

        //界面更新
        mAdapter.refresh(mData);

        //更新时间
        LinkList.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());

        //刷新后选中项回到最顶端
        if(pageCount==0)
        {
            LinkList.setSelection(0);
        }

        // Fewer rows than LIMIT means no more pages. For example, 0 rows on page zero shows
        // load_empty, 7 rows shows load_full, and a full 20 shows load_more.
        if(count < LIMIT){
            if(pageCount == 0 && count == 0)
                foot_more.setText(R.string.load_empty);
            else
                foot_more.setText(R.string.load_full);
        }else{
            foot_more.setText(R.string.load_more);
        }
        foot_progress.setVisibility(View.GONE);

        if(isParent) {
            TaskFeedback.getInstance(1, getParent()).success();
        }else {
            TaskFeedback.getInstance(1, LinkActivity.this).success();
        }
        // Cleared so that later page loads from scrolling do not show the searching feedback.
        isSearch = false;
    }
    /**
     * Reports the failure through the same host that onPreExecute would use, and ends any
     * pull-to-refresh in progress.
     */
    private void onFail(String msg) {
        if(isParent) {
            TaskFeedback.getInstance(1, getParent()).failed(msg);
        }else {
            TaskFeedback.getInstance(1, LinkActivity.this).failed(msg);
        }
        LinkList.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
        foot_progress.setVisibility(View.GONE);
        foot_more.setText(R.string.load_error);
    }

    /**
     * Opens ApprovalDetailActivity with the row's custId under "reporId"; a missing row ends in a
     * toast.
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if(position == 0 || v == footer){
                return;
            }else{
                try{
                    Long mID = mData.get(position - 1).getCustId();
                    Intent intent = new Intent();
                    intent.putExtra("reporId", mID);
                    intent.putExtra("from", "LinkActivity");
                    intent.setClass(LinkActivity.this, ApprovalDetailActivity.class);
                    startActivity(intent);
                    listSelectIndex = position - 1;
                }catch(Exception e){
                    UIHelper.ToastMessage(LinkActivity.this, "你点击的ID不存在!");
                }
            }
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener(){
        @Override
        public void	onScrollStateChanged(AbsListView view, int scrollState){
            // Forwarded first so the pull-to-refresh list keeps its own state, even when the
            // paging checks below return early.
            LinkList.onScrollStateChanged(view, scrollState);

            if(mData.isEmpty()) return;
            // An empty list, or a first page shorter than LIMIT (for example 15 rows), has nothing
            // more to load, so paging is skipped.
            if(mData.size() < LIMIT) return;
            boolean scrollEnd = false;
            try {
                // The list counts as scrolled to the end when the footer's position is the last
                // visible one; if looking it up throws, no page is loaded.
                if(view.getPositionForView(footer) == view.getLastVisiblePosition())
                    scrollEnd = true;
                isSearch = false;
            } catch (Exception e) {
                scrollEnd = false;
            }

            // pageCount is incremented before getApi, so the request asks for the next page. From
            // page 0, the request sent is start 20 with limit 20.
            if(scrollEnd && (LinkTask == null || LinkTask.getStatus() != AsyncTask.Status.RUNNING)) {
                pageCount++;
                foot_progress.setVisibility(View.VISIBLE);
                foot_more.setText(R.string.load_ing);
                getApi(keyword);
            }
        }
        @Override
        public void	onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            LinkList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // The data must be an Integer: a different type throws ClassCastException, and null throws
        // NullPointerException when unboxed.
        int state = (Integer)data;
        // Only a notification value of 4096 reloads the list; every other value is ignored.
        if(4096 == state)
            refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        boolean ret = true;
        if(keyCode== KeyEvent.KEYCODE_BACK && isParent){
            if(isParent) {
                if(isParent)
                    UIHelper.Exit(getParent());
            }
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
