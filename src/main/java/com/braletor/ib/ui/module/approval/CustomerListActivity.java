/*
 * Shows a paged customer list that two background tasks fill: a keyword query and an advanced
 * query whose criteria live in static fields of AdvancedQueryActivity. Each request fetches LIMIT
 * rows at offset pageCount * LIMIT, and the task listeners pass the rows to onSuccess or
 * onSuccessAdv, which replace or extend mData and set the footer text. Scrolling onto the footer
 * raises pageCount and asks whichever query AdvancedQueryActivity.Tag selects for the next page,
 * while a failure lowers pageCount again. Pressing Enter in the search box, pulling to refresh or
 * an observer notification starts again from page 0 after cancelling running tasks. Loading and
 * error feedback goes through TaskFeedback, bound to the parent activity when the "isParent" extra
 * is true.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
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
import com.braletor.adapter.CustomerMesAdapter;
import com.braletor.bean.CustomerMes;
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
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 客户列表
 */
public class CustomerListActivity extends BaseActivity implements View.OnClickListener,	View.OnKeyListener,Observer
{
	public static final	String left_name = "高级查询";
	public static final String FROM = "CustomerListActivity";
	public static final String TAG = "key";
	/**
	 * Page size and end-of-data test: page 2 starts at row 40, and a page shorter than 20 rows
	 * means no further pages exist.
	 */
	private static final int LIMIT = 20;
	private static final int	FEEDBACK_TYPE = 1;
	private View footer;
	/**
	 * The adapter reads this list, but onResume can swap in the list held by
	 * AdvancedQueryActivity, and later pages are then appended to that list.
	 */
	private List<CustomerMes> mData = new ArrayList<CustomerMes>();
	private GenericTask AdvTask;
	private GenericTask CustTask;
	private CustomerMesAdapter adapter;
	private TextView right_text;	
	private ImageView left_image;
	private EditText mSearchEditText;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private PullToRefreshListView customer_list;
	private Intent it;
	/**
	 * Chooses the TaskFeedback target and the back-key behaviour: the parent activity when true,
	 * this activity otherwise.
	 */
	private Boolean isParent;
	// 查询框输入的查询关键字
	private String keyword = "";
	// 查询框查询标示
	private boolean isSearch = false;
	/**
	 * Zero-based index of the last requested page; the scroll handler raises it before a request
	 * and onFail lowers it, so a retry asks for the same page.
	 */
	private int pageCount = 0;
	/**
	 * Row in mData of the last opened customer, or -1 after a new search.
	 */
	private int listSelectIndex = -1;
	private int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_activity);
		it = getIntent();	
		
		isParent = it.getBooleanExtra("isParent", false);
		
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText("预约");
		right_text.setOnClickListener(this);
		left_image = (ImageView) findViewById(R.id.left_image);
		left_image.setImageResource(R.drawable.search);
		left_image.setVisibility(View.VISIBLE);
		left_image.setOnClickListener(this);
		mSearchEditText = (EditText) findViewById(R.id.m_search_customer);
		mSearchEditText.setOnKeyListener(this);
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		// The footer is inflated on its own so the click and scroll handlers can recognise it by
		// identity.
		footer = getLayoutInflater().inflate(R.layout.pull_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) 
				footer.findViewById(R.id.listview_foot_progress);
		customer_list = (PullToRefreshListView) findViewById(R.id.customer_list);
		adapter = new CustomerMesAdapter(this, mData);
		customer_list.setAdapter(adapter);
		customer_list.setOnItemClickListener(mOnClickListener);

		customer_list.addFooterView(footer);
		customer_list.setOnScrollListener(mOnScrollListener);

		customer_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() 
		{	
			@Override
			public void onRefresh() 
			{
				refresh();
			}
		});
		
		// First load uses the empty keyword at page 0.
		getApi(keyword);
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// When the advanced query screen has set its static flag, its result list is shown
		// directly and paging restarts at 0, so the next scroll load fetches page 1 of the
		// advanced query.
		if (AdvancedQueryActivity.Tag == true) 
		{
			pageCount = 0;
			mData = AdvancedQueryActivity.CusList;
			adapter = new CustomerMesAdapter(this, mData);
			customer_list.setAdapter(adapter);
			customer_list.setSelection(0);
			adapter.refresh(mData);
		}
	}
	
	/**
	 * 获取接口
	 */
	private void getApi(String keyword) 
	{
		
		// A new task starts unless one is still running; a cancelled task counts as finished, so a
		// search can begin right after cancelling the old one.
		if (CustTask == null || CustTask.getStatus() != AsyncTask.Status.RUNNING || CustTask.isCancelled()) 
		{
			CustTask = new CustTask();
			CustTask.setListener(CustTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", keyword);
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			CustTask.execute(params);
		}
	}

	private void onSuccess(List<CustomerMes> result) 
	{

		// Page 0 replaces the whole list; every later page is appended.
		if (pageCount == 0) 
		{
			mData.clear();
		}
		
		int count = result.size();
		for (int i = 0; i < count; i++) 
		{
			mData.add(result.get(i));
		}
		
		adapter.refresh(mData);
		customer_list.onRefreshComplete(getString(
				R.string.pull_to_refresh_update) + new Date().toLocaleString());

		if (pageCount == 0) 
		{
			customer_list.setSelection(0);
		}
		
		// Footer text follows the page size: 20 rows gives load_more, 7 rows on page 2 gives
		// load_full, and 0 rows on page 0 gives load_empty.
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
			TaskFeedback.getInstance(FEEDBACK_TYPE, getParent()).success();
		}
		else
		{
			TaskFeedback.getInstance(FEEDBACK_TYPE, this).success();
		}
	}

	/**
	 * 获取接口失败
	 */
	private void onFail(String msg) 
	{
		
		// Undoes the increment made by the scroll handler, so the next scroll retries the failed
		// page; page 0 stays at 0.
		if (pageCount > 0)
		{
			pageCount--;
		}
		if (isParent)
		{
			TaskFeedback.getInstance(FEEDBACK_TYPE, getParent()).failed(msg);
		}
		else
		{
			TaskFeedback.getInstance(FEEDBACK_TYPE, this).failed(msg);
		}
		foot_progress.setVisibility(View.GONE);
		foot_more.setText(R.string.load_error);
		customer_list.onRefreshComplete(getString(
				R.string.pull_to_refresh_update) + new Date().toLocaleString());
	}
	/**
	 * 获取高级查询接口
	 */
	private void getApiAdv(String sTime,String eTime,List<Map<String, String>> list)	
	{
		// Unlike getApi, this check does not consider whether the task was cancelled.
		if (AdvTask == null || AdvTask.getStatus() != AsyncTask.Status.RUNNING) 
		{
			AdvTask = new AdvTask();
			AdvTask.setListener(advTaskListener);
			TaskParams params = new TaskParams();
			
			params.put("startTime", sTime);
			params.put("endTime", eTime);
			params.put("list", list);
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			
			AdvTask.execute(params);
		}
	}
	/**
	 * Same merge and footer logic as onSuccess, applied to advanced query results.
	 */
	private void onSuccessAdv(List<CustomerMes> result) 
	{

		if (pageCount == 0) 
		{
			mData.clear();
		}
		
		int count = result.size();
		for (int i = 0; i < count; i++) 
		{
			mData.add(result.get(i));
		}
		
		adapter.refresh(mData);
		customer_list.onRefreshComplete(getString(
				R.string.pull_to_refresh_update) + new Date().toLocaleString());

		if (pageCount == 0) 
		{
			customer_list.setSelection(0);
		}
		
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
			TaskFeedback.getInstance(FEEDBACK_TYPE, getParent()).success();
		}
		else
		{
			TaskFeedback.getInstance(FEEDBACK_TYPE, this).success();
		}
	}
	/**
	 * Reports keyword query results. A loading message is shown only for searches started from the
	 * search box, because scroll loads and refreshes clear isSearch.
	 */
	private TaskListener CustTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (isSearch) {
				
				if (isParent)
				{
					TaskFeedback.getInstance(FEEDBACK_TYPE, getParent()).start("客户列表加载中...");
				}
				else
				{
					TaskFeedback.getInstance(FEEDBACK_TYPE, CustomerListActivity.this).start("客户列表加载中...");
				}
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);

			if (result == TaskResult.OK) 
			{
				// This listener is attached only to CustTask instances in getApi, so the cast
				// matches the task type.
				onSuccess(((CustTask) task).getResult());
			} 
			else 
			{
				onFail(((CustTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	
	/**
	 * Sends advanced query results to onSuccessAdv. Failures share onFail with the keyword query,
	 * so the pageCount rollback applies to both.
	 */
	private TaskListener advTaskListener = new TaskAdapter() 
	{

			@Override
			public String getName() {
				return null;
			}

			@Override
			public void onPreExecute(GenericTask task) {
				super.onPreExecute(task);
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				super.onPostExecute(task, result);

				if (result == TaskResult.OK) 
				{
					onSuccessAdv(((AdvTask) task).getResult());
				} 
				else 
				{
					onFail(((AdvTask) task).getMsg());
				}
			}

			@Override
			public void onProgressUpdate(GenericTask task, Object param) {
				super.onProgressUpdate(task, param);
			}
	};
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) 
		{		
			// 点击头部、底部栏无效
			if (position == 0 || v == footer) return;

			Long mID;
			try 
			{
				// An index out of range lands in the catch block and shows a toast instead of
				// opening the details screen.
				mID = mData.get(position - 1).getNumber();
				Intent intent = new Intent(CustomerListActivity.this, 
						CustomerDetailsActivity.class);	
				intent.putExtra("id", mID);
				intent.putExtra("from", FROM);
				startActivity(intent);
				listSelectIndex = position - 1;
			}
			catch (Exception e) 
			{
				UIHelper.ToastMessage(CustomerListActivity.this, "你点击的ID不存在!");
			}
		}
	};

 /**
  * Drives paging. The next page is requested only when the list holds at least LIMIT rows, the
  * footer is the last visible row and neither task is running.
  */
 private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener(){

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		customer_list.onScrollStateChanged(view, scrollState);
		if (mData.isEmpty()) return;
		
		if (mData.size() < LIMIT) return;
		
		boolean scrollEnd = false;
		try 
		{
			// If the footer position cannot be found, the exception is treated as not being at the
			// end.
			if (view.getPositionForView(footer) == view.getLastVisiblePosition())
			{
				scrollEnd = true;
			}
			// Clearing isSearch keeps scroll-triggered loads from showing the loading message in
			// CustTaskListener.
			isSearch = false;
		} 
		catch (Exception e) 
		{
			scrollEnd = false;
		}
		
		if (scrollEnd && (CustTask == null || CustTask.getStatus() != AsyncTask.Status.RUNNING)
				&& (AdvTask == null || AdvTask.getStatus() != AsyncTask.Status.RUNNING)) 
		{
			// The static flag decides which query continues, so later pages come from the same
			// query that produced the current list.
			if (AdvancedQueryActivity.Tag) 
			{
				pageCount++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApiAdv(AdvancedQueryActivity.mStart,
						  AdvancedQueryActivity.mEnd,
						  AdvancedQueryActivity.mList);
			}
			else 
			{
				pageCount++;
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.load_ing);
				getApi(keyword);
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, 
            int visibleItemCount, int totalItemCount)
	{
		customer_list.onScroll(view, firstVisibleItem, 
				visibleItemCount, totalItemCount);
	}
};
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.left_image:
			{
				it = new Intent(this,AdvancedQueryActivity.class);
				startActivity(it);
				break;
			}
			case R.id.right_text:
			{
				it = new Intent(this,BookOpenAccountActivity.class);
				startActivity(it);
				break;
			}
		}
	}
	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		if( (keyCode==KeyEvent.KEYCODE_ENTER) )
		{
			// 只在按下时查询，避免抬起时再次触发
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// 关闭键盘
				InputMethodManager imm = 
					(InputMethodManager)v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {    
					imm.hideSoftInputFromWindow(                                 
				    v.getApplicationWindowToken(), 0);   
				} 
				// A new search resets to page 0 and cancels both tasks; the TaskFeedback cancel
				// runs only if the keyword task was actually cancelled.
				isSearch = true;
				pageCount = 0;
				listSelectIndex = -1;
				keyword = mSearchEditText.getText().toString();
				if (AdvTask != null)
					AdvTask.cancel(true);
				if (CustTask != null && CustTask.cancel(true))
					TaskFeedback.getInstance(FEEDBACK_TYPE, this).cancel();
				getApi(keyword);
				// The box is cleared only after the text has been copied to keyword, which later
				// page loads reuse.
				mSearchEditText.setText("");
			}
			handled = true;
		}
		return handled;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		// With isParent, Back exits through UIHelper using the parent activity; otherwise the
		// default handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isParent){
				if(isParent){
					UIHelper.Exit(getParent());	
				}
				}else{
					flag=super.onKeyDown(keyCode, event);
				}
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	// 收到刷新通知时刷新列表
	@Override
	public void update(Observable observable, Object data) 
	{
		// The payload is unboxed as an Integer, and the list refreshes only when it equals 4096; a
		// non-Integer payload throws ClassCastException and null throws NullPointerException.
		if (4096 == (Integer) data)
		{
			refresh();
		}		
	}
    
    /**
     * 刷新
     */
	private void refresh() 
	{
		isSearch = false;
		pageCount = 0;
		keyword = "";
		mSearchEditText.setText("");
		customer_list.setRefreshingStatus();
		// Clearing the advanced query flag makes onResume and scroll paging fall back to the
		// keyword query.
		AdvancedQueryActivity.Tag = false;
		if (AdvTask != null)
			AdvTask.cancel(true);
		if (CustTask != null && CustTask.cancel(true))
			TaskFeedback.getInstance(FEEDBACK_TYPE, this).cancel();
		getApi(keyword);
	}

	/**
 	 * 按条件查询
 	 */
	private class AdvTask extends GenericTask 
	{
		private List<CustomerMes> result;
	
		private String msg="";

		public String getMsg()
		{
			return msg;
		}
		public List<CustomerMes> getResult()
		{
			return result;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) 
		{
			// Only the first parameter set is used; its map carries the startTime, endTime, list,
			// start and limit values put in by getApiAdv.
			TaskParams param = params[0];
			try 
			{
				// Without a network connection the task fails with the network_not_connected
				// message and skips the API call.
				if (!LmspApplication.getInstance()
						.isNetworkConnected(CustomerListActivity.this)) 
				{
					msg=getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getAdvQueryMes(CustomerListActivity.this, param.getParam());
			} catch (AppException e) {

				// The AppException becomes toast text, which the listener passes to onFail through
				// getMsg.
				msg=e.getToastString(CustomerListActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}
	}
	/**
	 * Mirrors AdvTask but calls getCustomerList with the keyword, start and limit map built in
	 * getApi.
	 */
	private class CustTask extends GenericTask {

		private List<CustomerMes> result;
	
		private String msg="";

		public String getMsg()
		{
			return msg;
		}

		public List<CustomerMes> getResult()
		{
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			
			TaskParams param = params[0];
			try 
			{
				if (!LmspApplication.getInstance()
						.isNetworkConnected(CustomerListActivity.this)) 
				{
					msg=getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getCustomerList(CustomerListActivity.this, param.getParam());
			} 
			catch (AppException e) 
			{
				msg=e.getToastString(CustomerListActivity.this);
				e.printStackTrace();
				
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}
	}
}
