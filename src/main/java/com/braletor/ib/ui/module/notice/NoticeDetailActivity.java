/*
 * Fetches one notice's detail by id as a raw string in DetailTask and builds the screen from it.
 * Results shorter than TAG_COUNT characters are read as a JSON object holding an error, which is
 * shown as a toast; longer ones are rendered by LmspLayoutFactory and parsed again for needConfirm
 * and files. When the notice has files, a button becomes visible that hands the files array as
 * JSON text to DownloadActivity.
 */
package com.braletor.ib.ui.module.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.braletor.ib.widget.base.NoticeConfirmButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends Activity {

	private String noticeId;
	private LinearLayout mLayout;
	public static NoticeDetailActivity instance;
	private GenericTask detailTask;
	private String from;
	/**
	 * JSON text of the notice's files array, filled in onSuccess; it stays null until a detail
	 * with both needConfirm and files parses.
	 */
	private String filejsonArr;
    //返回结果短于TAG_COUNT个字符时视为错误信息
	public static int TAG_COUNT = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is prepared before the id is read, and getApi runs only after noticeId is set
		// because the request sends it.
		setContentView(R.layout.test);
		prepareView();
		Intent it = getIntent();
		noticeId = it.getStringExtra("id");
		from = it.getStringExtra("from");
		getApi();
		instance = this;
	}

	private void prepareView() {
		mLayout = (LinearLayout) findViewById(R.id.test_main_layout_id);
		TextView headTv =  (TextView) findViewById(R.id.headTextView);
		headTv.setText("通知公告");
	}

	public void onBackToScheduleClick(View v) {
		this.finish();
	}
	
	public void onGotoFileLstClick(View v) {
		Intent intent = new Intent(NoticeDetailActivity.this,DownloadActivity.class); 
		// Sent under "files", the extra DownloadActivity parses into its list.
		intent.putExtra("files", filejsonArr);
		NoticeDetailActivity.this.startActivity(intent);
	}
	//从网络获取的数据在本方法中进行处理
	private void onSuccess(String result) {
		// The length alone picks the branch, e.g. a 30-character result is parsed as an error
		// object.
		if(result.length()<TAG_COUNT){
			try {
				JSONObject dataObj;
				dataObj = new JSONObject(result);
				String err = dataObj.getString("error");
				// A leading "0" is stripped from the error text, e.g. "0Timeout" becomes
				// "Timeout"; an empty error throws and falls to the generic toast.
				if(err.substring(0,1).equals("0"))err=err.substring(1);
				UIHelper.ToastMessage(this, err);
			} catch (Exception e) {
				Log.e("LoginJsonError", e.toString());
				UIHelper.ToastMessage(this,"获取数据 解析异常!");
			}
		}else {
			LmspLayoutFactory layoutFactoryInstance = LmspLayoutFactory.getInstance();
			mLayout.addView(layoutFactoryInstance.getLayout(this, result,noticeId, from));
			// The content layout is read right after getLayout, and the confirm button is added to
			// it.
			LinearLayout contentLayout = layoutFactoryInstance.getContentLayout();
			try {
				JSONObject dObj = new JSONObject(result);
				// getBoolean throws when needConfirm is missing, which also skips the files
				// handling below.
				boolean needConfirm = dObj.getBoolean("needConfirm");
				if(needConfirm){//开始添加按钮
					NoticeConfirmButton btn = new NoticeConfirmButton(this);
					// noticeId must be decimal digits, e.g. "57", for parseLong.
					btn.setNoticeId(Long.parseLong(noticeId));
					btn.setText("确认");
					contentLayout.addView(btn);
				}
				JSONArray fileArr = dObj.getJSONArray("files");
				// The button is shown only for a non-empty array; an empty array still sets
				// filejsonArr to "[]".
				if(fileArr!=null&&fileArr.length()>0){
					Button gotoFileLstBtn = (Button) findViewById(R.id.btn_gotoFileLst);
					gotoFileLstBtn.setVisibility(View.VISIBLE);
				}
				filejsonArr = fileArr.toString();
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		// Success feedback is sent for both branches, including when an error toast was shown.
		TaskFeedback.getInstance(1, this).success();
	}
	
	private void onFail(String msg) {
		TaskFeedback.getInstance(1, this).failed(msg);
	}
	
	private void getApi() {
		// A second call while a request is running is ignored.
		if (detailTask == null || detailTask.getStatus() != AsyncTask.Status.RUNNING) {
			detailTask = new DetailTask();
			detailTask.setListener(detailTaskListener);
			TaskParams params = new TaskParams();
			params.put("id", noticeId);
			detailTask.execute(params);
		}
	}

	private TaskListener detailTaskListener = new TaskAdapter() {

		public String getName() {
			return null;
		}

		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			// Blocking feedback starts before every detail request.
			TaskFeedback.getInstance(1, NoticeDetailActivity.this).start("获取详情中...");
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((DetailTask)task).getResult());
			} else {
				onFail(((DetailTask)task).getMsg());
			}
		}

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
				// Offline devices fail early with the network message instead of a request.
				if (!LmspApplication.getInstance().isNetworkConnected(NoticeDetailActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getNoticeDetailData(NoticeDetailActivity.this,param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(NoticeDetailActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
