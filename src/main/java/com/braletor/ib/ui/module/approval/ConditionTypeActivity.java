/*
 * Shows a picker that loads a list of types in the background and returns the tapped one to the
 * caller. prepareView binds an empty adapter and then starts a TypeTask; its listener fills mData
 * on success or shows the error. A tap sends the item's key and display value back with result
 * code 3. As an Observer, the screen reloads the list when it receives the matching command.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.TypeAdapter;
import com.braletor.bean.TypeMes;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ConditionTypeActivity extends BaseActivity implements Observer{
	private static final String TITLE = "请选择";
	/**
	 * Result code the caller receives along with the "type" and "type_show" extras.
	 */
	private static final int CONDITYPE_RES = 3;
	private Intent it;
	private boolean isParent;
	private TextView mTitle;
	private ImageView mLeftImg;
	/**
	 * This field has the same name as the TypeTask class. In casts and in new expressions the name
	 * means the class; elsewhere it means the field.
	 */
	private GenericTask TypeTask;
	private ListView mListView;
	private TypeAdapter adapter;
	/**
	 * List shared with the adapter; an index in it is the same as a row position.
	 */
	private List<TypeMes> mData = new ArrayList<TypeMes>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_condition_type);
		it = getIntent();
		isParent = it.getBooleanExtra("isParent", false);
		
		prepareView();
	}
	
	private void prepareView() {
		mTitle = (TextView) findViewById(R.id.layout_title);
		mTitle.setText(TITLE);
		
		mLeftImg = (ImageView) findViewById(R.id.left_image);
		mLeftImg.setImageResource(R.drawable.back);
		mLeftImg.setVisibility(View.VISIBLE);
		
		mListView = (ListView)findViewById(R.id.type_list);
		
		adapter = new TypeAdapter(this, mData);
		mListView.setAdapter(adapter);
		
		mLeftImg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ConditionTypeActivity.this.finish();
			}
			
		});
		mListView.setOnItemClickListener(mOnClickListener);
		// Called after the adapter is bound, so onSuccess always has an adapter to refresh.
		getApi();
	}
	
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// No header or footer is added to this ListView, so the clicked position indexes mData
			// directly.
			String type = mData.get(position).getDkey();
			String type_show = mData.get(position).getDvalue();
			
			it = new Intent();
			it.putExtra("type", type);
			it.putExtra("type_show", type_show);
			ConditionTypeActivity.this.setResult(CONDITYPE_RES, it);
			ConditionTypeActivity.this.finish();
			
		}

	};
	
	private TaskListener TypeTaskListener = new TaskAdapter(){

		@Override public String getName() {return null;}

		@Override
		public void onPreExecute(GenericTask task) {
			// When isParent is set, the loading indicator is shown on the parent activity.
			if(isParent)
				TaskFeedback.getInstance(1, ConditionTypeActivity.this.getParent()).start("种类列表加载中...");
			else
				TaskFeedback.getInstance(1, ConditionTypeActivity.this).start("种类列表加载中...");
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if(result == TaskResult.OK){
				onSuccess(((TypeTask)task).getResult());
			}
			else{
				onFail(((TypeTask)task).getMsg());
			}
		}

		@Override public void onProgressUpdate(GenericTask task, Object param) {super.onProgressUpdate(task, param);}

	};
	
	/**
	 * Clears mData before adding, so a reload triggered from update() replaces the rows instead of
	 * duplicating them.
	 */
	private void onSuccess(List<TypeMes> result) {
		mData.clear();
		int count = result.size();
		for (int i = 0; i < count; i++) {
			mData.add(result.get(i));
		}
		adapter.refresh(mData);
		
		if(isParent)
			TaskFeedback.getInstance(1, ConditionTypeActivity.this.getParent()).success();
		else
			TaskFeedback.getInstance(1, ConditionTypeActivity.this).success();
	}

	/**
	 * Only reports the message; rows from an earlier successful load stay on screen.
	 */
	private void onFail(String msg) {
		if(isParent)
			TaskFeedback.getInstance(1, ConditionTypeActivity.this.getParent()).failed(msg);
		else
			TaskFeedback.getInstance(1, ConditionTypeActivity.this).failed(msg);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The notification payload must be an Integer. Any other command value is ignored.
		int cmd = (Integer) data;
		// 收到 4096 通知时重新加载列表
		if (4096 == cmd) {
			getApi();
		}
	}

	/**
	 * Starts a load unless the previous one is still running. It sends an empty TaskParams, so the
	 * request carries no filter.
	 */
	private void getApi() {
		if (TypeTask == null
				|| TypeTask.getStatus() != AsyncTask.Status.RUNNING) {
			TypeTask = new TypeTask();
			TypeTask.setListener(TypeTaskListener);
			TaskParams params = new TaskParams();
			TypeTask.execute(params);
		}
	}
	
	private class TypeTask extends GenericTask{
		
		private String msg = "";
		private List<TypeMes> result;
		
		public String getMsg(){
			return msg;
		}
		
		public List<TypeMes> getResult(){
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Checks the network first, then calls ApiManager.getTypeMes. An AppException becomes
			// user-facing text in msg, and result stays unset on failure.
			TaskParams param = params[0];
			try {
				if(!LmspApplication.getInstance().isNetworkConnected(ConditionTypeActivity.this)){
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				
				result = ApiManager.getTypeMes(ConditionTypeActivity.this, param.getParam());
				
			} catch (AppException e) {
				msg = e.getToastString(ConditionTypeActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}

}
