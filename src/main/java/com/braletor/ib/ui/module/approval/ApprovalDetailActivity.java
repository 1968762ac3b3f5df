/*
 * Fetches one workflow instance's detail by the "id" intent extra and inflates the returned layout
 * into the main container. When the response lists attached files, it shows a button that opens
 * DownloadActivity with them. onCreate calls getApi, which runs DetailTask in the background. Its
 * listener then calls onSuccess or onFail on the UI thread, and both report through TaskFeedback.
 * The static instance field points at the most recently created screen.
 */
package com.braletor.ib.ui.module.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.braletor.R;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.LmspLayoutFactory;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.module.download.DownloadActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日程详细页面
 * 
 */
public class ApprovalDetailActivity extends Activity {

	/**
	 * Assigned in every onCreate, so it holds only the most recent screen.
	 */
	public static ApprovalDetailActivity instance = null;
	private LinearLayout mLayout;
	private GenericTask detailTask;
	/**
	 * Length threshold in onSuccess: a response shorter than this is treated as an error message
	 * rather than a detail payload.
	 */
	public static int TAG_COUNT = 50;
	private String insId;
	/**
	 * Files JSON array as a string. It stays null until a successful response with a "files" array
	 * is parsed.
	 */
	private String filejsonArr;
	private String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		prepareView();
		instance = this;
		Intent it = getIntent();
		insId=it.getStringExtra("id");
		Log.i("流程insid",insId);
		from=it.getStringExtra("from");
		getApi();
	}

	private void prepareView() {
		mLayout = (LinearLayout)this.findViewById(R.id.test_main_layout_id);
	}
	
	/**
	 * 跳转文件列表
	 */
	public void onGotoFileLstClick(View view) {
		Intent intent = new Intent(this,DownloadActivity.class);
		// Passes the stored files string as the "files" extra; this is null if no file list was
		// parsed.
		intent.putExtra("files",filejsonArr);
		startActivity(intent);
	}
	
	public void onBackToScheduleClick(View view){
		finish();
	}
	
	private void getApi() {
		// No new request starts while one is running, so repeated calls cannot stack up.
		if (detailTask == null
				|| detailTask.getStatus() != AsyncTask.Status.RUNNING) {
			detailTask = new DetailTask();
			detailTask.setListener(detailTaskListener);
			TaskParams params = new TaskParams();
			params.put("id", insId);
			detailTask.execute(params);
		}
	}

	private TaskListener detailTaskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			TaskFeedback.getInstance(1,
					ApprovalDetailActivity.this).start("获取详情中...");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((DetailTask) task).getResult());
			} else {
				onFail(((DetailTask) task).getMsg());
			}
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private class DetailTask extends GenericTask {
		private String result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public String getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				if (LmspApplication.getInstance().isNetworkConnected(
						ApprovalDetailActivity.this)) {
					result = ApiManager.getScheduleDetailData(
							ApprovalDetailActivity.this, param.getParam());
					Log.i("工作流详细",result);
				} else {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
			} catch (AppException e) {
				msg = e.getToastString(ApprovalDetailActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private void onSuccess(String result) {
		// a short response carries only an error message
		if (result.length() < TAG_COUNT) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String err = jsonObject.getString("error");
				if (err.substring(0, 1).equals("0"))
					err = err.substring(1);
				UIHelper.ToastMessage(this, err);
			} catch (Exception e) {
				Log.e("LoginJsonError", e.toString());
				UIHelper.ToastMessage(this, "获取数据解析异常!");
			}
		} else {
			// The factory builds the whole detail view from the raw response plus insId and from,
			// and the view is appended below the existing layout content.
			mLayout.addView(LmspLayoutFactory.getInstance().getLayout(
					ApprovalDetailActivity.this, result,insId,from));			
			try {
				JSONObject jsonObject=new JSONObject(result);
				// If "files" is missing, getJSONArray throws, so the button is not made visible
				// and filejsonArr keeps its previous value.
				JSONArray fileArr=jsonObject.getJSONArray("files");
				if (fileArr!=null && fileArr.length()>0){
					((Button) findViewById(R.id.btn_gotoFileLst)).setVisibility(View.VISIBLE);					
				}
				filejsonArr=fileArr.toString();
			} catch (Exception e) {
				Log.e("LoginJsonError", e.toString());
			}			
		}
		// Called on both branches, so the loader closes as a success even when an error message
		// was shown.
		TaskFeedback.getInstance(1,
				ApprovalDetailActivity.this).success();
	}

	private void onFail(String msg) {
		TaskFeedback.getInstance(1,
				ApprovalDetailActivity.this).failed(msg);
	}
}
