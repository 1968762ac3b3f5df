/*
 * Shows the details of one notice and opens the list of its attachments. onCreate reads the notice
 * id from the Intent and prepareView starts NotificationDetailTask; on success updateUI fills the
 * fields and, when an attachment id is present, shows the attachment row and keeps the id in fjid.
 * Tapping that row runs GetFjTask with fjid, and its results are packed into a JSON array passed
 * as the "files" extra to DownloadActivity. Both tasks run a network check, then an ApiManager
 * call, and on failure leave a message in msg that the listeners show through TaskFeedback.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.FJBean;
import com.braletor.bean.NotificationDetailBean;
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
import com.braletor.ib.ui.module.download.DownloadActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Intent it;
	private ImageView mLeftImg;
	private final static String TITLE = "公告详情";
	private TextView mTitle;
	private TextView tv_ggbt;
	private TextView tv_fbz;
	private TextView tv_gglx;
	private TextView tv_fbsj;
	private TextView tv_sxsj;
	private EditText et_ggnr;
	private TextView tv_fj;
	private TextView tv_linebelowfj;
	/**
	 * Notice id from the "ggid" extra, sent to the server as "noticeId".
	 */
	private String ggidGetFromNIF;
	/**
	 * Set only when updateUI finds an attachment id; getFJ sends it as "docIds".
	 */
	private String fjid;

	private static final String TAG = "NotificationDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifinfo_details);

		it = getIntent();
		ggidGetFromNIF = it.getStringExtra("ggid");
		prepareView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	private void prepareView() {

		mTitle = (TextView) findViewById(R.id.layout_title);
		mTitle.setText(TITLE);

		mLeftImg = (ImageView) findViewById(R.id.left_image);
		mLeftImg.setImageResource(R.drawable.back);
		mLeftImg.setVisibility(View.VISIBLE);
		mLeftImg.setOnClickListener(this);

		tv_ggbt = (TextView) findViewById(R.id.tv_ggbt);// 标题
		tv_fbz = (TextView) findViewById(R.id.tv_fbz);// 发布者
		tv_gglx = (TextView) findViewById(R.id.tv_gglx);// 公告类型
		tv_fbsj = (TextView) findViewById(R.id.tv_fbsj);// 发布时间
		tv_sxsj = (TextView) findViewById(R.id.tv_sxsj);// 有效时间
		et_ggnr = (EditText) findViewById(R.id.et_ggnr);// 公告内容
		tv_fj = (TextView) findViewById(R.id.tv_fj);// 附件
		tv_fj.setOnClickListener(this);
		tv_linebelowfj = (TextView) findViewById(R.id.tv_linebelowfj);

		// 获取公告详情
		getApi(ggidGetFromNIF);

	}

	private GenericTask notificationDetailTask;

	/**
	 * Calls made while a detail task is still RUNNING are ignored; otherwise a new task is built,
	 * because an AsyncTask runs only once.
	 */
	private void getApi(String ggid) {
		if (notificationDetailTask == null
				|| notificationDetailTask.getStatus() != AsyncTask.Status.RUNNING) {

			notificationDetailTask = new NotificationDetailTask();
			notificationDetailTask
					.setListener(notificationDetailTaskListener);

			TaskParams params = new TaskParams();

			params.put("noticeId", ggid);
			notificationDetailTask.execute(params);
		}
	}

	// 获取公告详情的任务回调处理
	private TaskListener notificationDetailTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {

			TaskFeedback
					.getInstance(1,
							NotificationDetailActivity.this).start("公告信息加载中...");

			super.onPreExecute(task);
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			super.onPostExecute(task, result);
			// On OK the fields are filled before success feedback is shown; otherwise the task's
			// message is shown as the failure.
			if (result == TaskResult.OK) {
				NotificationDetailBean ndb = ((NotificationDetailTask) task)
						.getResult();
				updateUI(ndb);
				TaskFeedback.getInstance(1,
						NotificationDetailActivity.this).success();
			} else {
				TaskFeedback
						.getInstance(1,
								NotificationDetailActivity.this)
						.failed(((NotificationDetailTask) task).getMsg()
								.toString());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private void updateUI(NotificationDetailBean ndb) {
		// Each field is set only when its value is non-empty, so empty values leave the layout's
		// text in place.
		if (!ndb.getGgbt().isEmpty()) {
			tv_ggbt.setText(ndb.getGgbt());
		}

		if (!ndb.getFbzxm().isEmpty()) {
			tv_fbz.setText(ndb.getFbzxm());
		}

		if (!ndb.getGglx().isEmpty()) {// 1 系统公告，其余 渠道公告

			// "1" shows as a system notice; any other non-empty value shows as a channel notice.
			if (ndb.getGglx().equals("1")) {
				tv_gglx.setText("系统公告");
			} else {
				tv_gglx.setText("渠道公告");
			}
		}

		if (!ndb.getFbsj().isEmpty()) {
			tv_fbsj.setText(ndb.getFbsj());
		}

		if (!ndb.getSxsj().isEmpty()) {
			tv_sxsj.setText(ndb.getSxsj());
		}

		if (!ndb.getGgnr().isEmpty()) {
			// Carriage returns become newlines, so "a\r\nb" turns into "a\n\nb" and shows a blank
			// line.
			String ggnr = ndb.getGgnr().replace("\r", "\n");
			et_ggnr.setText(ggnr);
		}

		// The attachment id is compared with the text "null", not with a Java null reference.
		if (!"null".equals(ndb.getFjid())) {
			tv_fj.setVisibility(View.VISIBLE);
			tv_linebelowfj.setVisibility(View.VISIBLE);

			fjid = ndb.getFjid();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.tv_fj:
			getFJ(fjid);
			break;
		}
	}

	private GenericTask getFjTask;

	/**
	 * Only one attachment request runs at a time; taps during a running request are ignored.
	 */
	private void getFJ(String fjids) {

		if (getFjTask == null
				|| getFjTask.getStatus() != AsyncTask.Status.RUNNING) {

			getFjTask = new GetFjTask();
			getFjTask.setListener(getFjTaskListener);

			TaskParams params = new TaskParams();
			params.put("docIds", fjids);

			getFjTask.execute(params);
		}
	}

	// 获取附件的任务回调处理
	private TaskListener getFjTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {

			TaskFeedback.getInstance(1,
					NotificationDetailActivity.this).start("附件获取中...");

			super.onPreExecute(task);
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				onSuccess(((GetFjTask) task).getResult());

			} else {
				onFail(((GetFjTask) task).getMsg());

			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	private class NotificationDetailTask extends GenericTask {

		private NotificationDetailBean result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public NotificationDetailBean getResult() {

			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskParams param = params[0];
			try {

				if (!LmspApplication.getInstance().isNetworkConnected(
						NotificationDetailActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}

				result = ApiManager.getNotificationDetail(
						NotificationDetailActivity.this, param.getParam());

			} catch (AppException e) {
				msg = e.getToastString(NotificationDetailActivity.this);

				e.printStackTrace();
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}
	}

	/**
	 * Turns each attachment into a JSON object with fileId, fileName, creator and createDate. With
	 * zero attachments no screen is started and TaskFeedback is left as it is.
	 */
	private void onSuccess(List<FJBean> result) {
		int count = result.size();
		JSONArray files = new JSONArray();
		if (count > 0) {

			for (int i = 0; i < count; i++) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("fileId", result.get(i).getDocNum());// 文件ID
					obj.put("fileName", result.get(i).getDocName());// 文件名
					obj.put("creator", result.get(i).getXm());// 上传人
					obj.put("createDate", result.get(i).getRecGenTime());// 上传时间
				} catch (JSONException e) {
					// On a JSONException the partly filled object is still added to the array.
					e.printStackTrace();
				}
				files.put(obj);
			}

			/* 跳转到文件下载列表 **/
			Intent intent = new Intent(this, DownloadActivity.class);
			// The whole array is passed as a single string extra.
			intent.putExtra("files", files.toString());
			startActivity(intent);

			// Cancel rather than success is used once the download list has been started.
			TaskFeedback.getInstance(1, this)
					.cancel();
		}
	}

	// 异步任务报错处理
	private void onFail(String msg) {
		TaskFeedback.getInstance(1, this).failed(
				msg);

	}

	/**
	 * Same pattern as NotificationDetailTask, but it fetches the attachment list through
	 * ApiManager.getFJ.
	 */
	private class GetFjTask extends GenericTask {

		private List<FJBean> result;
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		public List<FJBean> getResult() {

			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskParams param = params[0];
			try {

				if (!LmspApplication.getInstance().isNetworkConnected(
						NotificationDetailActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}

				result = ApiManager.getFJ(NotificationDetailActivity.this,
						param.getParam());

			} catch (AppException e) {
				msg = e.getToastString(NotificationDetailActivity.this);

				e.printStackTrace();
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}
	}

}
