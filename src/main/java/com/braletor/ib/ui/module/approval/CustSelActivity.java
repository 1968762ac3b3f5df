/*
 * Lets the user pick one or more customers from a list fetched from the server, and returns them
 * to the caller as space-separated id and name strings. onCreate starts a fetch with an empty
 * keyword. Pressing Enter in the search box cancels any running fetch and starts a new one with
 * the typed text. Each fetch runs a CustTask in the background, and its listener sends the outcome
 * to onSuccess or onFail. Row taps store checkbox states in the adapter's selection map by
 * position, and the confirm button reads that map back. Progress feedback goes to the parent
 * activity when isParent is set, otherwise to this one.
 */
package com.braletor.ib.ui.module.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.braletor.ib.ui.adapter.approval.CustSelAdapter;
import com.braletor.ib.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功 能: 选择客户
 */
public	class CustSelActivity  extends BaseActivity implements View.OnClickListener,View.OnKeyListener{
	public final static String FROM = "CustSelActivity";
	/**
	 * Holds the most recently created instance; it is assigned in onCreate.
	 */
	public static CustSelActivity instance = null;	
	
	public final static int LIMIT = 20;
	
	private EditText mSearchEditText;
	/**
	 * Starts empty, so the first fetch sends an empty custName.
	 */
	private String keyword = "";
	/**
	 * Stays false for the initial load, so no progress indicator is shown then; once the user
	 * searches, every later fetch shows one.
	 */
	private boolean isSearch = false;

	private ListView CustList;
	private TextView mTextView;
	private List<Cust> mData = new ArrayList<Cust>();
	
	/**
	 * Read from the "isParent" intent extra, defaulting to false.
	 */
	private Boolean isParent;
	private CustSelAdapter mAdapter;
	private GenericTask CustTask;
	public final static int REQUEST_CODE = 2;// requesttcode
	/**
	 * Never reassigned here, so setResult always passes 0 to the caller.
	 */
	private int resultCode = 0;//进入后回传的 resultcode
	/**
	 * Changes by one on each row tap, following the checkbox's new state.
	 */
	private int checkNum; // 记录选中的条目数量
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_cust_sel_content);
		instance = this;
		isParent = getIntent().getBooleanExtra("isParent", false);
		prepareBack();
		prepareView();
		
		getApi(keyword);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void prepareBack() {
		Button backBtn = (Button) findViewById(R.id.m_schedule_back);	
		Button newBtn  = (Button) findViewById(R.id.m_cust_new);
		backBtn.setOnClickListener(this);
		newBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
                String custid = ""; 
                String custName = "";
				// mData and the adapter's selection map share positions; each checked row appends
				// its id and name plus a space, so checking A1 and B2 gives "A1 B2 ".
				for(int i=0;i<mData.size();i++){
					if (mAdapter.getIsSelected().get(i)) {		
		                custid +=mData.get(i).getCustId()+" ";
		                custName += mData.get(i).getCustName()+" ";  //添加多个   空格将其拆开
		                }
				}
                mIntent.putExtra("custid", custid);
                mIntent.putExtra("custName", custName);
                  //设置返回数据
                CustSelActivity.this.setResult(resultCode, mIntent);
                CustSelActivity.this.finish();
			}
		});
		
		// The buttons are made visible only when not hosted in a parent; otherwise they keep the
		// layout's visibility.
		if(!isParent){
			backBtn.setVisibility(View.VISIBLE);
			newBtn.setVisibility(View.VISIBLE);
		}
	}

	private void prepareView() {
		mTextView = (TextView) findViewById(R.id.schedule_title_text);
		mTextView.setText("客户");

		mSearchEditText = (EditText) findViewById(R.id.m_search_EditText);
		mSearchEditText.setHint("搜索|客户");
		mSearchEditText.setOnKeyListener(this);
		// Shows a search action on the soft keyboard; its Enter is handled in onKey.
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		CustList = (ListView) findViewById(R.id.m_schedule_list);	
		mAdapter = new CustSelAdapter(this, mData);	
		CustList.setAdapter(mAdapter);
		CustList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The row tag is the adapter's ViewHolder, so toggling its checkbox updates the
				// visible row; the new state is then stored by position for the confirm button.
				CustSelAdapter.ViewHolder holder = (CustSelAdapter.ViewHolder) view.getTag();			
		        holder.cb.toggle();
                mAdapter.getIsSelected().put(position, holder.cb.isChecked());
                if (holder.cb.isChecked()) {
                    checkNum++;
                    } else {
                    checkNum--;                        
                        }
			}
		});
	}
	
	private void getApi(String keyword) {
		// A task starts only if there is none, or the previous one isn't running, or it was
		// cancelled; otherwise the call does nothing.
		if (CustTask == null || CustTask.getStatus() != AsyncTask.Status.RUNNING || CustTask.isCancelled()) {
			CustTask = new CustTask();
			CustTask.setListener(CustTaskListener);

			TaskParams params = new TaskParams();
			params.put("custName", keyword);
			CustTask.execute(params);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = true;
		// Only Enter is consumed; other keys return false so the EditText handles them normally.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {

			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
			}
			
			isSearch = true;		
			keyword =  mSearchEditText.getText().toString();
			// Enter arrives as key-down and key-up. On down, the running fetch is cancelled and
			// its indicator dismissed, so getApi starts a fresh task; on up, that task is usually
			// still running and getApi skips.
			if (event.getAction() == KeyEvent.ACTION_DOWN && CustTask != null && CustTask.cancel(true))
				TaskFeedback.getInstance(1, this).cancel();
			getApi(keyword);

		} else {
			result = false;
		}
		return result;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Inside a parent, Back calls UIHelper.Exit on the parent and consumes the event;
		// otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isParent){
				if(isParent){
					UIHelper.Exit(getParent());
				}
			}else {
				result = super.onKeyDown(keyCode, event);
			}
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private TaskListener CustTaskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return null;
		}
		
		@Override
		public void onPreExecute(GenericTask task) {
			if(isSearch){
				if(isParent){
					TaskFeedback.getInstance(1, getParent()).start("搜索中...");
				}else{
					TaskFeedback.getInstance(1, CustSelActivity.this).start("搜索中...");
				}			
			}
			
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task,TaskResult result) {
			super.onPostExecute(task, result);
			// Any result other than OK goes to onFail with the task's message.
			if (result == TaskResult.OK) {
				onSuccess(((CustTask) task).getResult());
			} else {
				onFail(((CustTask) task).getMsg());
			}
			
			
		}
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);		
		}
	};
	
	private void onSuccess(List<Cust> result) {
		// Replaces rather than appends, so each search shows only its own results.
		mData.clear();
		int count = result.size();

		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}
		mAdapter.refresh(mData);
		
		if(isParent){
			TaskFeedback.getInstance(1, getParent()).success();
		}else{
			TaskFeedback.getInstance(1, CustSelActivity.this).success();
		}
		
		
	}
	
	private void onFail(String msg) {		
		if(isParent){
			TaskFeedback.getInstance(1, getParent()).failed(msg);
		}else{
			TaskFeedback.getInstance(1, CustSelActivity.this).failed(msg);
		}
	}
	
	
	/**
	 * result and msg are written in _doInBackground and read by the listener's onPostExecute.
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
				// Checked first, so no request is made while offline and the failure message comes
				// from a string resource.
				if(!LmspApplication.getInstance().isNetworkConnected(CustSelActivity.this)){	
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				// Passes the task parameters holding custName to the server call.
				result = ApiManager.getCustList(CustSelActivity.this, param.getParam());
			} catch (AppException e) {
				// Turns the exception into toast text for onFail and reports FAILED.
				msg = e.getToastString(CustSelActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}	
	}

}
