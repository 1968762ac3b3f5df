/*
 * Lets the user tick several people from a server list, optionally filtered by a typed keyword,
 * and returns the ticked entries' values and texts as space-joined strings. onCreate stores the
 * static instance, reads isParent, sets up the buttons and list, then loads with an empty keyword.
 * Pressing Enter in the search box hides the keyboard and reloads with the typed keyword. A tap on
 * a row toggles its checkbox and records the state in the adapter's isSelected map by position.
 * The confirm button walks mData against that map to build the result. The start message is shown
 * only for searches, but success and failure are reported for every load.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.bean.People;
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
import com.braletor.ib.ui.adapter.approval.PeopleSelAdapter;
import com.braletor.ib.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PeopleSelActivity extends BaseActivity implements View.OnClickListener , View.OnKeyListener {
	
	/**
	 * Set in onCreate to the most recently created activity and never cleared in this class.
	 */
	public static PeopleSelActivity instance = null;
	public static final String FROM = "PeopleSelActivity";
	public static final int REQUEST_CODE = 2;
	public static final int LIMIT = 20;
	
	private ListView PeopleList;
	private EditText mSearchEditText;
	private TextView mTextView;
	/**
	 * Starts empty, and that empty value is what the first load in onCreate sends.
	 */
	private String keyword = "";
	/**
	 * Set true on the first Enter and never reset, so every later load also shows the searching
	 * message.
	 */
	private boolean isSearch = false;
	private List<People> mData = new ArrayList<People>();
	private PeopleSelAdapter mAdapter;
	private Boolean isParent;
	private GenericTask PeopleTask;
	private int resultCode = 0;
	private TaskListener PeopleTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}			

		@Override
		public void onPreExecute(GenericTask task) {
			
			// The initial load shows no start message, yet onSuccess and onFail still call success
			// or failed on the same feedback.
			if(isSearch){
				if(isParent){
					TaskFeedback.getInstance(1, getParent()).start("搜索中...");
				}else{
					TaskFeedback.getInstance(1, PeopleSelActivity.this).start("搜索中...");
				}
			}
			
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((PeopleTask)task).getResult());
			} else {
				onFail(((PeopleTask)task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

		
	};
	private int checkNum; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.m_people_sel_content);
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
		Button newBtn = (Button)findViewById(R.id.m_link_new);
		
		backBtn.setOnClickListener(this);
		newBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				
				// For example, if rows 0 and 2 are ticked with values "a" and "c", value becomes
				// "a c " with a trailing space, and text is built the same way.
				String value = "";
				String text = "";
				for(int i = 0;i<mData.size();i++){
					if(mAdapter.getIsSelected().get(i)){
						value += mData.get(i).getValue()+" ";
						text += mData.get(i).getText()+" ";
					}
				}
				
				mIntent.putExtra("value",value);
				mIntent.putExtra("text",text);
				// resultCode keeps its initial 0 in this class.
				setResult(resultCode,mIntent);
				finish();
			}
		});
		
		// Both buttons are made visible only when the screen runs on its own; when embedded, their
		// layout visibility is left unchanged.
		if(!isParent){
			backBtn.setVisibility(View.VISIBLE);
			newBtn.setVisibility(View.VISIBLE);
		}
	}

	private void prepareView() {
		mTextView = (TextView) findViewById(R.id.schedule_title_text);
		mTextView.setText("人员");
		
		mSearchEditText = (EditText) findViewById(R.id.m_search_EditText);
		mSearchEditText.setHint("搜索|人员");
		mSearchEditText.setOnKeyListener(this);
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		PeopleList = (ListView) findViewById(R.id.m_schedule_list);
		mAdapter = new PeopleSelAdapter(this,mData);
		PeopleList.setAdapter(mAdapter);
		
		PeopleList.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
	        @Override  
	        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  
	        	// The row's tag holds the adapter's ViewHolder; the toggled state is written back
	        	// under the same position so the confirm button reads it.
	        	PeopleSelAdapter.ViewHolder holder = (PeopleSelAdapter.ViewHolder) view.getTag();
	        	holder.cb.toggle();
	        	
	        	// checkNum is kept in step with each toggle.
	        	mAdapter.getIsSelected().put(position, holder.cb.isChecked());
	        	
	            if(holder.cb.isChecked() == true){  
	            	checkNum++;  
	            }else{  
	            	checkNum--;  
	            }  
	        }  
	    });  
	}
	
	private void getApi(String keyword) {
		// Same guard as a single-flight load: a search submitted while a load is running is
		// dropped.
		if (PeopleTask == null || PeopleTask.getStatus() != AsyncTask.Status.RUNNING) {
			PeopleTask = new PeopleTask();
			PeopleTask.setListener(PeopleTaskListener);

			TaskParams params = new TaskParams();
			// The keyword travels under the "keyword" key, and getParam hands the map to
			// getPeopleList.
			params.put("keyword",keyword);
			
			PeopleTask.execute(params);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click here finishes the
		// activity.
		finish();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Enter starts a search and returns true to consume the key; other keys fall through with
		// false.
		if (keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			isSearch = true;
			keyword = mSearchEditText.getText().toString();
			
			getApi(keyword);
			return true;
		}
		return false;
	}
	
	private void onSuccess(List<People> result) {
		// Replaces the list contents in place so the adapter and the confirm loop share the same
		// entries.
		mData.clear();
		int count = result.size();
		for(int i=0;i<count;i++){
			mData.add(result.get(i));
		}
		
		mAdapter.refresh(mData);
		
		if(isParent){
			TaskFeedback.getInstance(1, getParent()).success();
		}else{
			TaskFeedback.getInstance(1, this).success();
		}
	}

	private void onFail(String msg) {
		if(isParent){
			TaskFeedback.getInstance(1, getParent()).failed(msg);
		}else{
			TaskFeedback.getInstance(1, this).failed(msg);
		}
	}
	
	private class PeopleTask extends GenericTask {

		private List<People> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<People> getResult() {
			return result;
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (!LmspApplication.getInstance().isNetworkConnected(PeopleSelActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				
				result = ApiManager.getPeopleList(PeopleSelActivity.this, param.getParam());
				
			} catch (AppException e) {
				msg = e.getToastString(PeopleSelActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// When embedded, Back calls UIHelper.Exit on the parent and the key is consumed; every
		// other case uses the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isParent) {
			if (isParent) {
				if(isParent) UIHelper.Exit(getParent());
			}
			
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
