/*
 * Lets the user pick one or more departments from a searchable checkbox list and returns the picks
 * to the caller. onCreate loads the list with an empty keyword; pressing Enter in the search field
 * hides the keyboard and reloads with the typed keyword through getApi and DepTask. onSuccess
 * replaces mData with each result, and row clicks toggle per-position check states kept in the
 * adapter. The confirm button joins the checked entries' values and texts into the result intent
 * and finishes; isParent decides where TaskFeedback attaches and whether the two title buttons are
 * shown.
 */
package com.braletor.ib.ui.module.approval;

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
import com.braletor.ib.bean.Dep;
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
import com.braletor.ib.ui.adapter.approval.DepSelAdapter;
import com.braletor.ib.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DepSelActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener{

	public final static String FROM = "DepSelActivity";
	
	public final static int REQUEST_CODE = 2;
	

    private Boolean isParent;
	private int checkNum;
	
	private ListView DepList;
	private TextView mTextView;
	private EditText mSearchEditText;
	private String keyword="";
    private boolean isSearch=false;
	
    /**
     * Set to the latest created instance in onCreate.
     */
    public static DepSelActivity instance = null;
    
    public static final int LIMIT = 20;
    
    private List<Dep> mData = new ArrayList<Dep>();
    
    private GenericTask DepTask;
    
    private DepSelAdapter mAdapter;
	
	/**
	 * Not reassigned in the code shown, so the confirm button returns its extras with
	 * RESULT_CANCELED.
	 */
	private int resultCode = RESULT_CANCELED;  // 返回结果码
	
	private void getApi(String keyword) {
		// A call while a task is still running is ignored, so the keyword given then is not
		// searched.
		if (DepTask == null || DepTask.getStatus() != AsyncTask.Status.RUNNING) {
			DepTask =new DepTask();
			DepTask.setListener(DepTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", keyword);
			DepTask.execute(params);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_dep_sel_content);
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

	private void prepareBack(){
		  Button backBtn = (Button)findViewById(R.id.m_schedule_back);
		  Button newBtn = (Button)findViewById(R.id.m_link_new);
		  backBtn.setOnClickListener(this);
		  newBtn.setOnClickListener(new View.OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
			    String value="";
			    String text="";
			    // Adapter positions match mData indexes because the adapter is built on mData;
			    // each checked entry is followed by a space, so two picks give "v1 v2 " with a
			    // trailing space.
			    for(int i=0;i<mData.size();i++){
			    	if(mAdapter.getIsSelected().get(i)){
			    		value = value+mData.get(i).getValue()+" ";
			    		text = text+mData.get(i).getText()+" ";
			    	}
			    }
			    mIntent.putExtra("value", value);
                mIntent.putExtra("text", text);
                setResult(resultCode, mIntent);
	           DepSelActivity.this.finish();
			
			}});
		  // Both buttons are made visible only when the page is not embedded in a parent.
		  if(!isParent){
			  backBtn.setVisibility(View.VISIBLE);
			  newBtn.setVisibility(View.VISIBLE);
		  }
	}

	private void prepareView() {
		
		mTextView = (TextView) findViewById(R.id.schedule_title_text);
		mTextView.setText("部门");

		mSearchEditText = (EditText) findViewById(R.id.m_search_EditText);
		mSearchEditText.setHint("搜索|部门");
		mSearchEditText.setOnKeyListener(this);
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		DepList = (ListView) findViewById(R.id.m_schedule_list);
		mAdapter = new DepSelAdapter(this, mData);
		DepList.setAdapter(mAdapter);
		DepList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag is the adapter's ViewHolder; the toggled state is stored by
				// position so the confirm button can read it.
				DepSelAdapter.ViewHolder holder = (DepSelAdapter.ViewHolder)view.getTag();
				// 改变CheckBox的状态
				
				holder.cb.toggle();

				// 将CheckBox的选中状况记录下来
				mAdapter.getIsSelected().put(position, holder.cb.isChecked());
				// 调整选定条目
                if(holder.cb.isChecked()==true){
                	checkNum++;
                }
                else{
                	checkNum--;
                }
			}
		
		});

		
	}
	
	private TaskListener DepTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}
		@SuppressWarnings("rawtypes")
		@Override
		public void onPreExecute(GenericTask task) {
			// Progress is shown only for keyword searches; the first load in onCreate shows none.
			if (isSearch) {
				if (isParent) {
					TaskFeedback.getInstance(1, getParent()).start("搜索中...");
				}else{
					TaskFeedback.getInstance(1, DepSelActivity.this).start("搜索中...");
				}
			}
			super.onPreExecute(task);
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((DepTask)task).getResult());
			} else {
				onFail(((DepTask)task).getMsg());
			}
		}
		@SuppressWarnings("rawtypes")
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};
	
	public void onClick(View v) {
		finish();

	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Hides the soft keyboard before searching so the results are visible.
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
	        if (imm.isActive()){
	        	imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	        };	
			isSearch=true;
			keyword=mSearchEditText.getText().toString();
			getApi(keyword);flag=true;
		}
		return flag;
	}
	@SuppressWarnings("unchecked")
	private void onSuccess(List<Dep> result) {
		// The list is replaced, not extended, so each search shows only its own results.
		mData.clear();
		int size = result.size();
		for (int i = 0; i < size; i++) {
			mData.add(result.get(i));
		}
		mAdapter.refresh(mData);
		if (isParent) {
			TaskFeedback.getInstance(1, getParent()).success();
		}else{
			TaskFeedback.getInstance(1, this).success();
		}
	}
	
    /**
     * Closes the feedback the same way as onSuccess; the message is not shown and the list keeps
     * its previous content.
     */
    private void onFail(String msg) {
		if (isParent) {
			TaskFeedback.getInstance(1, getParent()).success();
		}else{
			TaskFeedback.getInstance(1, this).success();
		}
	}
    
    /**
   	 * 点击手机上的按钮
   	 */
   	@Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
   		// The back key is always consumed, so it does not finish this activity; when embedded it
   		// calls UIHelper.Exit on the parent, and other keys get the default handling.
   		boolean flag = true;
   		if (keyCode == KeyEvent.KEYCODE_BACK) {
   			if (isParent && isParent) {
				UIHelper.Exit(getParent());
   			}	
   		} else {
   			flag = super.onKeyDown(keyCode, event);
   		}
   		return flag;
   	}
   	
   	/**
   	 * Fetches departments for the keyword in the background; result and msg are read by
   	 * DepTaskListener after completion.
   	 */
   	private class DepTask extends GenericTask {
		private List<Dep> result;
		private String msg="";
		public String getMsg(){
			return this.msg;
		}
		public List<Dep> getResult() {
			return result;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// Without a network connection the task fails with a localized message and the API
				// is not called.
				if (!LmspApplication.getInstance()
						.isNetworkConnected(DepSelActivity.this)) {
					msg=getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getDepList(
						DepSelActivity.this,
						param.getParam());
			} catch (AppException e) {
				msg=e.getToastString(DepSelActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}		
	}
	
	
	

}
