/*
 * Shows a list of PapersMes entries loaded in the background and returns the tapped entry's key
 * and display value to the calling activity. onCreate reads the isParent extra, then prepareView
 * wires the back controls and the list adapter before getApi starts a PapersTask. The task
 * listener sends an OK result to onSuccess, which copies the entries into mData and refreshes the
 * adapter, and sends any other result to onFail. Loading, success and failure feedback go through
 * TaskFeedback, attached to getParent() when isParent is true and to this activity otherwise. An
 * Observer update carrying 4096 reloads the list.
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
import com.braletor.adapter.PapersAdapter;
import com.braletor.bean.PapersMes;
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

public class PapersStyleActivity extends BaseActivity implements View.OnClickListener, Observer{

	/**
	 * Result code given to setResult with the chosen item; the back controls finish without
	 * calling setResult.
	 */
	private static final int RESULT_PAPERS = 3;
	/**
	 * Backing list shared with the adapter; onSuccess replaces its contents in place, so the
	 * adapter and the item click handler index the same entries.
	 */
	private List<PapersMes> mData = new ArrayList<PapersMes>();
	private static final String papers_title = "选择证件类型";
	private TextView title;
	private ListView mPaperslist;
	private ImageView left_image;
	private TextView left_text;
	private PapersAdapter adapter;
	private Intent it;
	/**
	 * Read from the "isParent" extra (default false) before prepareView starts the first load,
	 * because every feedback call branches on it.
	 */
	private Boolean isParent;
	
	private GenericTask PapersTask;
	private TaskListener PapersTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}			

		@Override
		public void onPreExecute(GenericTask task) {
			if(isParent){
				TaskFeedback.getInstance(1, getParent()).start("证件列表加载中...");
			}else{
				TaskFeedback.getInstance(1, PapersStyleActivity.this).start("证件列表加载中...");
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// getApi attaches this listener only to PapersTask instances, so the casts hold.
				onSuccess(((PapersTask)task).getResult());
			} else {
				onFail(((PapersTask)task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_papers_style);

		it = getIntent();
		isParent = it.getBooleanExtra("isParent", false);
		
		prepareView();		
	}
	
	private void prepareView() {
		title = (TextView) findViewById(R.id.layout_title);
		title.setText(papers_title);

		left_image = (ImageView) findViewById(R.id.left_image);
		left_image.setImageResource(R.drawable.back);
		left_image.setVisibility(View.VISIBLE);
		
		mPaperslist = (ListView) findViewById(R.id.papers_list);

		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setText("返回");
		left_text.setVisibility(View.VISIBLE);
		left_text.setOnClickListener(this);
		left_image.setOnClickListener(this);

		adapter = new PapersAdapter(this, mData);
		mPaperslist.setAdapter(adapter);
		mPaperslist.setOnItemClickListener(mOnClickListener);
		// The load starts only after the adapter exists, so onSuccess always has an adapter to
		// refresh.
		getApi();
	}

	private void onSuccess(List<PapersMes> result) {
		mData.clear();
		int count = result.size();
		for(int i=0;i<count;i++){
			mData.add(result.get(i));
		}
		
		adapter.refresh(mData);
		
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
	
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			// The position indexes mData directly; the Dkey goes back as "papers" and the Dvalue
			// as "papers_show".
			String papers = mData.get(position).getDkey();
			String papers_show = mData.get(position).getDvalue();
			
			it = new Intent();
			it.putExtra("papers", papers);
			it.putExtra("papers_show", papers_show);
			
			setResult(RESULT_PAPERS, it);
			finish();

		}

	};

	@Override
	public void onClick(View v) {
		// Both back controls only finish, so the caller gets no extras.
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.left_text:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// 4096 triggers a reload of the list
		if (4096 == (Integer) data) {
			getApi();
		}
	}
	
	private void getApi() {
		// A new request starts only when no task exists or the last one is no longer running; a
		// reload that arrives during a running load is dropped, not queued.
		if (PapersTask == null || PapersTask.getStatus() != AsyncTask.Status.RUNNING) {
			PapersTask = new PapersTask();
			PapersTask.setListener(PapersTaskListener);

			// Parameters are empty, so getPapersMes receives no filter entries from here.
			TaskParams params = new TaskParams();
			PapersTask.execute(params);
		}
	}
	
	private class PapersTask extends GenericTask {

		private List<PapersMes> result;
		/**
		 * Stays empty on success; it is set only on the two failure paths.
		 */
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<PapersMes> getResult() {
			return result;
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// Without a connection the task fails with the localized message and makes no API
				// call.
				if (!LmspApplication.getInstance().isNetworkConnected(PapersStyleActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				
				// result is assigned only here, but onPostExecute reads it only for an OK result,
				// so the failure paths never hand a null list to onSuccess.
				result = ApiManager.getPapersMes(PapersStyleActivity.this, param.getParam());
				
			} catch (AppException e) {
				msg = e.getToastString(PapersStyleActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}

}
