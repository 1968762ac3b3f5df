/*
 * Shows a paged, searchable customer list in a pull-to-refresh list and loads each page of LIMIT
 * records in a background task that calls ApiManager. Search on Enter, pull-to-refresh, Observer
 * notifications and scrolling to the footer all end in getApi, which starts a CustTask from the
 * current keyword and pageCount. Its listener then fills or appends mData in onSuccess, or reports
 * the error in onFail. A left swipe on a row reveals that row's delete control in the adapter,
 * while a plain tap loads the full customer with QueryCustTask and opens CustUpdateActivity with
 * it. The fields keyword, pageCount, isSearch and mData are shared by these paths, and pageCount
 * must be set before getApi because it fixes the start offset.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.bean.Cust;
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
import com.braletor.ib.ui.adapter.approval.CustAdapter;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The back button uses this class as its OnClickListener and finishes the screen. The search box
 * uses it as its OnKeyListener, and it receives Observer notifications that can trigger a refresh.
 */
public class CustActivity extends BaseActivity implements OnClickListener, OnKeyListener, Observer {

    /**
     * Sent as the "from" extra when a row opens ApprovalDetailActivity.
     */
    public static final String FROM = "CustActivity";
    
    private TextView mTextView;
    private EditText mSearchEditText;
    private PullToRefreshListView CustList;
    private View footer;
    private TextView foot_more;
    private ProgressBar foot_progress;
    private CustAdapter mAdapter;
    private LmspApplication lmspApplication;
    /**
     * CustTask loads list pages and QueryCustTask loads one customer; each field is replaced with
     * a new task whenever a request actually starts.
     */
    private GenericTask CustTask,QueryCustTask;
    /**
     * Current search text sent as "keyword"; refresh resets it to empty so the whole list is
     * loaded.
     */
    private String keyword="";
    private boolean isSearch=false;
    private List<Cust> mData=new ArrayList<Cust>();
    /**
     * Zero-based page index; the request offset is pageCount*LIMIT, so page 2 asks for start 40.
     */
    private int pageCount=0;
    public static final int LIMIT = 20;
    /**
     * Set only from the first record of page 0, or to 0 when a response is empty.
     */
    private int totalCount;
    private Boolean isParent;
    /**
     * Assigned in onCreate so other code can reach the live instance.
     */
    public static CustActivity instance = null;
    public final static int REQUEST_CODE = 2;
    /**
     * Index into mData of the last row tapped; a new search resets it to -1.
     */
    private int listSelectIndex=-1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_cust_content);
        instance = this;

        // When true, the screen runs inside a parent activity: feedback goes to getParent() and
        // Back exits through UIHelper.
        isParent = getIntent().getBooleanExtra("isParent",false);
        prepareBack();
        prepareView();

        // The first load uses the empty keyword at page 0.
        getApi(keyword);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void prepareBack() {
        Button backBtn = (Button)findViewById(R.id.m_schedule_back);
        Button newBtn = (Button)findViewById(R.id.m_cust_new);
        backBtn.setOnClickListener(this);
        newBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CustActivity.this, CustAddActivity.class);
                startActivity(intent);
            }
        });
        // The buttons are made visible only when the screen stands alone; inside a parent they
        // keep their layout visibility.
        if (!isParent){
            backBtn.setVisibility(View.VISIBLE);
            newBtn.setVisibility(View.VISIBLE);
        }
    }

    
    private void prepareView() {
    	mTextView=(TextView) findViewById(R.id.schedule_title_text);
    	mTextView.setText("客户");
    	mSearchEditText = (EditText) findViewById(R.id.m_search_EditText);
    	mSearchEditText.setHint("搜索|客户");
    	mSearchEditText.setOnKeyListener(this);
    	mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    	
    	
    	CustList = (PullToRefreshListView) findViewById(R.id.m_schedule_list);
    	// The footer shows the load state (more, loading, full, empty, error) and is added after
    	// the adapter is set.
    	footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
        foot_more = (TextView)footer.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar)footer.findViewById(R.id.listview_foot_progress);
        
        
        //创建适配器
        mAdapter = new CustAdapter(this,mData);
        CustList.setOnItemClickListener(mOnClickListener);
        CustList.setAdapter(mAdapter);
        CustList.addFooterView(footer);
        CustList.setOnScrollListener(mOnScrollListener);
        CustList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
        
        CustList.setOnTouchListener(new OnTouchListener() {

			// Fields hold the ACTION_DOWN point (x, y) and the ACTION_UP point (ux, uy), so they
			// survive across the separate events of one gesture.
			float ux;
			float uy;//声明起点,终点坐标
			float x;
			float y;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	//event.getAction() 获取  Touch 事件
            	//事件坐标表示手指所出位置相对于其父组件 自左上角向下和向右增加
                boolean handled = false;

                if(event.getAction() == MotionEvent.ACTION_DOWN){
			           x= event.getX();//当你的手指接触到屏幕时候的坐标
			           y= event.getY();//当你的手指接触到屏幕时候的坐标
			     }
			 
			    // A move with less than 20 px of vertical travel returns false at once, so the
			    // list keeps its own handling of that event.
			    if(event.getAction() == MotionEvent.ACTION_MOVE){
			           uy= event.getY();
			           if (Math.abs(uy - y) < 20) //阀值为 20
			            return false;
			     }
			 
			    if(event.getAction() == MotionEvent.ACTION_UP){
			           ux= event.getX();
			           uy= event.getY();//当你的手指离开屏幕时候的坐标
			           // List positions count the pull-to-refresh header as 0, so data index =
			           // position - 1.
			           int Down_Index=CustList.pointToPosition((int) x, (int) y);
			           int UP_Index=CustList.pointToPosition((int) ux, (int) uy);
				
			           // A swipe needs the same row at down and up, more than 40 px of leftward
			           // travel and a non-header row. For example, down at x=300 and up at x=250
			           // on position 3 marks adapter entry 2 VISIBLE.
			           if (Down_Index == UP_Index && x-ux>40 &&Down_Index>0)
			           {
			            	// Every entry is reset to GONE before the chosen one is shown, so at
			            	// most one row's delete control is visible.
			            	for (int i = 0; i < mAdapter.getCount(); i++) {
			            		mAdapter.visibleDeleteTv.put(i, View.GONE);//全部设置隐藏
			            		if(i==Down_Index-1){//我们要显示的
			            			mAdapter.visibleDeleteTv.put(Down_Index-1, View.VISIBLE); //Down_Index-1 设置显示类型值
			            		}
							}
			            	mAdapter.notifyDataSetChanged();
			            	handled = true;
			           }
			           else if(x==ux&&y==uy)//进行正常的listview Item点击事件
			           {
				         //判断是否 由其他删除 或者没有的话 才可以点击
			        	int PopNum=0;
			        	// A tap whose up point equals its down point first counts rows with a
			        	// visible delete control; if there are any, the tap only hides them all
			        	// and consumes the event.
			        	for (int i = 0; i < mAdapter.getCount(); i++) {
			        		if(mAdapter.visibleDeleteTv.get(i)==View.VISIBLE){
			        			PopNum++;
			        		}
						}
			        	if(PopNum>0)
			        	{
			        		for (int i = 0; i < mAdapter.getCount(); i++) {
			        			 mAdapter.visibleDeleteTv.put(i, View.GONE);
			        		}
				        	 mAdapter.notifyDataSetChanged();
			        		 handled = true;
			        		 return handled;
			        	}
				        	
				       // Taps on the header row or the footer are passed on unhandled.
				       if(Down_Index == 0 || v == footer) 
				       {
				    	   //在这里是防止下拉和上拉的时候误点  
				    	   return false;
				       }
				       try {
				    	   // The tapped row's mbcust id drives the single-customer query; a bad
				    	   // index throws inside the try and shows a toast instead.
				    	   String mID = mData.get(Down_Index - 1).getMbcustId();
				    	   getCustApi(mID);
				    	   listSelectIndex = Down_Index - 1;
			            } catch (Exception  e) {
			            	UIHelper.ToastMessage(CustActivity.this, "你点击的ID不存在!");
			            }
				     
				       handled = true;
			    	   
			           }
			     }
	
		    return handled;
            }
        });
    }

    private void getCustApi(String id) {
        // A new query starts only when none is running, so taps during a running query do nothing.
        if (QueryCustTask == null || QueryCustTask.getStatus() != AsyncTask.Status.RUNNING ){
        	QueryCustTask = new QueryCustTask();
        	QueryCustTask.setListener(QueryCustTaskListener);
            TaskParams params = new TaskParams();
            params.put("custId", id);
            QueryCustTask.execute(params);
        }
    }
    
    /**
     * Resets to an unfiltered first page and cancels any running list task and its feedback before
     * reloading.
     */
    private void refresh() {
    	isSearch=false;
    	pageCount=0;
    	keyword="";
    	CustList.setRefreshingStatus();
    	if (CustTask != null && CustTask.cancel(true))
    		TaskFeedback.getInstance(1, this).cancel();
    	getApi(keyword);
    }

    private void getApi(String keyword) {
        // A task starts only if none exists, the last one is not running, or it was cancelled;
        // otherwise nothing is started.
        if (CustTask == null || CustTask.getStatus() != AsyncTask.Status.RUNNING || CustTask.isCancelled()) {
        	CustTask = new CustTask();
        	CustTask.setListener(CustTaskListener);
            TaskParams params = new TaskParams();
            params.put("keyword", keyword);
            // For example, pageCount 3 gives start 60 with limit 20.
            params.put("start", pageCount*LIMIT);
            params.put("limit", LIMIT);
            CustTask.execute(params);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            isSearch=true;
            pageCount=0;
            listSelectIndex=-1;
            keyword = mSearchEditText.getText().toString();
            if (event.getAction() == KeyEvent.ACTION_DOWN && CustTask != null && CustTask.cancel(true))
                TaskFeedback.getInstance(1, this).cancel();
            getApi(keyword);
            handled = true;
        }

        return handled;
    }
    
    
    private OnItemClickListener mOnClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Position 0 is the pull-to-refresh header, so data rows begin at 1.
			if(position == 0 || v == footer) 
		       {
		           //在这里是防止下拉和上拉的时候误点  
		           return;
		       }
			try {
                // The customer's custId is passed as the "reporId" extra to
                // ApprovalDetailActivity.
                Long mID = mData.get(position - 1).getCustId();
                Intent intent = new Intent();
                intent.putExtra("reporId",mID);
                intent.putExtra("from", FROM);
                intent.setClass(CustActivity.this, ApprovalDetailActivity.class);
                startActivity(intent);
                listSelectIndex = position-1;
            } catch (Exception  e) {
            	UIHelper.ToastMessage(CustActivity.this, "你点击的ID不存在!");
            }
		}
    	
    };
    
    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The scroll state is forwarded first so the pull-to-refresh list can track its own
            // state.
            CustList.onScrollStateChanged(view, scrollState);
            if (mData.isEmpty())
                return;

            	// With fewer than LIMIT rows loaded, the first page was already short, so there is
            	// no next page to ask for.
            	if (mData.size() < LIMIT) 
            		return;
                boolean loadMore = false;
                // More is loaded only when the footer is the last visible item; if the position
                // lookup throws, no load starts.
                try {loadMore = view.getPositionForView(footer) == view.getLastVisiblePosition();
                isSearch=false;
                } catch (Exception e) { loadMore = false;}
                 
                // pageCount is raised before the request, and CustTaskListener lowers it again on
                // failure so the same page is retried.
                if (loadMore && (CustTask == null || CustTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    //加载下一页
                	pageCount=pageCount+1;
                    foot_progress.setVisibility(View.VISIBLE);
                    foot_more.setText(R.string.load_ing);
                    getApi(keyword);
                }
        }
        public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            CustList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    /**
     * Page 0 replaces mData, and later pages append to it. For example, a second full page takes
     * mData from 20 to 40 rows before mAdapter.refresh.
     */
    private void onSuccess(List<Cust> result)
    {
        if (pageCount==0) {
            mData.clear();
        }
        int size = result.size();
        if (size==0){
            mTextView.setText("客户"+"(0)");
            totalCount=0;
        }

        for(int i=0;i<size;i++)
        {
        	if (pageCount==0&&i==0) {
				// The total is parsed from the first record's getTotalCount string and is read
				// only on the first page.
				totalCount = Integer.parseInt(result.get(i).getTotalCount());
				mTextView.setText("客户"+"("+result.get(i).getTotalCount()+")");
			}
            mData.add(result.get(i));
        }
        mAdapter.refresh(mData);

        CustList.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
        if (pageCount == 0) {
            CustList.setSelection(0);
        }


        // A short page means the end was reached; an empty first page shows the empty text, and a
        // full page shows the load-more text.
        if(size<LIMIT){
            if (pageCount == 0 && size == 0) {
                foot_more.setText(R.string.load_empty);
            } else {
                foot_more.setText(R.string.load_full);
            }
        } else {
            foot_more.setText(R.string.load_more);
        }
        //隐藏进度条
        foot_progress.setVisibility(View.GONE);
        // Feedback is shown in the parent activity when embedded, otherwise in this one.
        if(isParent)
            TaskFeedback.getInstance(1,getParent()).success();
        else
            TaskFeedback.getInstance(1,this).success();
        isSearch=false;
    }


    /**
     * Reports the message, shows the error text in the footer and ends the refresh animation,
     * leaving mData as it was.
     */
    private void onFail(String msg) {
        if(isParent)
            TaskFeedback.getInstance(1,getParent()).failed(msg);
        else
            TaskFeedback.getInstance(1,this).failed(msg);

        foot_progress.setVisibility(View.GONE);
        foot_more.setText(R.string.load_error);
        CustList.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
    }

    private TaskListener CustTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {

                CustActivity.this.onSuccess(((CustTask) task).getResult());
            } else {
               // Undoes the increment made before a load-more request.
               if (pageCount > 0)
                   pageCount--;
               CustActivity.this.onFail(((CustTask) task).getMsg());
            }
        }

        @Override
        public String getName() { return null; }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);
        }

        @Override
        public void onPreExecute(GenericTask task) {
            // The progress message is shown only for searches, not for paging or refresh.
            if (isSearch){
                if(isParent)
                    TaskFeedback.getInstance(1, getParent()).start("搜索中...");
                else
                    TaskFeedback.getInstance(1, CustActivity.this).start("搜索中...");
            }
            super.onPreExecute(task);
        }
    };

    private TaskListener QueryCustTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
            	Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The loaded Cust is passed to CustUpdateActivity as the serializable "cust"
                // extra.
                bundle.putSerializable("cust", ((QueryCustTask) task).getResult());
                intent.putExtras(bundle);
                intent.setClass(CustActivity.this, CustUpdateActivity.class);
                startActivity(intent);
            } else {
               // A failed single-customer query goes through the same onFail, so the list footer
               // also shows the error text.
               CustActivity.this.onFail(((QueryCustTask) task).getMsg());
            }
        }

        @Override
        public String getName() { return null; }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
            super.onProgressUpdate(task, param);
        }

        @Override
        public void onPreExecute(GenericTask task) {
            if (isSearch){
                if(isParent)
                    TaskFeedback.getInstance(1, getParent()).start("搜索中...");
                else
                    TaskFeedback.getInstance(1, CustActivity.this).start("搜索中...");
            }
            super.onPreExecute(task);
        }
    };

    /**
     * Runs off the main thread: it fails early with a message when no network is connected and
     * turns an AppException into toast text. result stays unset on failure, and the listener reads
     * it only on OK.
     */
    private class CustTask extends GenericTask {

        private List<Cust> result;
        private String msg = "";

        @Override
        public String getMsg() {
            return msg;
        }

        @Override
        public List<Cust> getResult() {
            return result;
        }


        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];

            try {
                if (!LmspApplication.getInstance().isNetworkConnected(CustActivity.this)){
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }
                // The parameter map holds keyword, start and limit as set in getApi.
                result = ApiManager.getCustList(CustActivity.this, param.getParam());

            } catch (AppException e) {
                msg = e.getToastString(CustActivity.this);
                e.printStackTrace();
                return TaskResult.FAILED;
            }

            return TaskResult.OK;
        }


    }
    
    /**
     * Same flow as CustTask, but its parameters carry only custId and it returns a single Cust.
     */
    private class QueryCustTask extends GenericTask {

        private Cust result;
        private String msg = "";

        @Override
        public String getMsg() {
            return msg;
        }

        @Override
        public Cust getResult() {
            return result;
        }


        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];

            try {
                if (!LmspApplication.getInstance().isNetworkConnected(CustActivity.this)){
                    msg = getString(R.string.network_not_connected);
                    return TaskResult.FAILED;
                }
                result = ApiManager.getQueryCust(CustActivity.this, param.getParam());

            } catch (AppException e) {
                msg = e.getToastString(CustActivity.this);
                e.printStackTrace();
                return TaskResult.FAILED;
            }

            return TaskResult.OK;
        }


    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a flag equal to 4096 triggers a refresh; other values are ignored.
        Integer flag = (Integer)data;
        if(4096 == flag){
            refresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When embedded, Back calls UIHelper.Exit on the parent and reports the key as
                // handled; otherwise the default handling applies.
                if (isParent) {
                    if(isParent)
                        UIHelper.Exit(getParent());
                } else
                    isExit = super.onKeyDown(keyCode, event);
                break;
            default:
                isExit = super.onKeyDown(keyCode, event);
                break;
        }
        return isExit;
    }
}
