/*
 * Lets the user change their password: it checks the three fields locally, asks for confirmation
 * in a dialog, then sends MD5 hashes of the old and new passwords to the server in a background
 * task. The shared listener starts the progress feedback before the request and sends the task's
 * outcome to onSuccess or onFail, which close that feedback. A server reply can still signal a
 * wrong original password through its text, so onSuccess inspects the returned string before
 * treating the change as done.
 */
package com.braletor.ib.ui.module.approval;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.R;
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
import com.braletor.ib.ui.LoginActivity;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.util.XDecoderUtil;

public class UpdatePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "UpdatePasswordActivity";
	private static final String TITLE = "修改密码";
	private Button btn_submit, btn_concel;
	private EditText et_oldpass, et_newpass, et_newpass2;
	private ImageView iv_leftImg;
	private Context mContext;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);
		mContext = UpdatePasswordActivity.this;

		tv_title = (TextView) findViewById(R.id.layout_title);
		tv_title.setText(TITLE);
		iv_leftImg = (ImageView) findViewById(R.id.left_image);
		iv_leftImg.setImageResource(R.drawable.back);
		iv_leftImg.setVisibility(View.VISIBLE);
		iv_leftImg.setOnClickListener(this);

		et_oldpass = (EditText) findViewById(R.id.et_oldpassword);
		et_newpass = (EditText) findViewById(R.id.et_newpassword);
		et_newpass2 = (EditText) findViewById(R.id.et_newpassword2);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_concel = (Button) findViewById(R.id.btn_cancel);

		btn_submit.setOnClickListener(this);
		btn_concel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image: {
			finish();
			break;
		}
		case R.id.btn_cancel: {
			finish();
			break;
		}
		case R.id.btn_submit: {
			// The checks run in order and each failure shows a toast and breaks out, so the
			// confirmation dialog appears only when all three fields are non-empty after trimming.
			if (et_oldpass.getText().toString().trim().isEmpty()) {
				UIHelper.ToastMessage(mContext, "原密码不能为空");
				break;
			}

			if (et_newpass.getText().toString().trim().isEmpty()) {
				UIHelper.ToastMessage(mContext, "新密码不能为空");
				break;
			}

			if (et_newpass2.getText().toString().trim().isEmpty()) {
				UIHelper.ToastMessage(mContext, "确认密码不能为空");
				break;
			}

			// Both values are trimmed before comparing, so "abc " matches "abc"; on a mismatch
			// only the confirmation field is cleared.
			if (!(et_newpass2.getText().toString().trim()).equals(et_newpass
					.getText().toString().trim())) {// 判断两次密码一致
				UIHelper.ToastMessage(mContext, "新密码输入不一致请重新输入");
				et_newpass2.setText("");
				break;
			}

			// The request starts only from the positive button; the negative button just closes
			// the dialog.
			new AlertDialog.Builder(this).setMessage("确认更改密码？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updatePassword();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		}
		}

	}

	private void updatePassword() {
		// The trimmed values are sent, which are the same values the checks in onClick looked at.
		getApi(et_oldpass.getText().toString().trim(),et_newpass.getText().toString().trim());
	}

	private GenericTask updatePasswordTask;
	/**
	 * This one listener is attached to every task that getApi creates; onPreExecute opens the
	 * progress feedback that onSuccess or onFail later closes.
	 */
	private TaskListener updatePasswordTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			TaskFeedback.getInstance(1,
					UpdatePasswordActivity.this).start("密码更新中...");

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// The cast holds because only UpdatePasswordTask instances are given this
				// listener.
				onSuccess(((UpdatePasswordTask) task).getResult());
			} else {
				onFail(((UpdatePasswordTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

	};

	private void getApi(String oldPass,String newPass) {
		// A new task is created only when there is none yet or the previous one is no longer
		// running, so a confirm made while a request is in flight is dropped without a message.
		if (updatePasswordTask == null
				|| updatePasswordTask.getStatus() != AsyncTask.Status.RUNNING) {
			updatePasswordTask = new UpdatePasswordTask();

			updatePasswordTask.setListener(updatePasswordTaskListener);
			TaskParams params = new TaskParams();
			// Both passwords are hashed with XDecoderUtil.encodeMD5 before going into the
			// parameters, so the typed text itself is not placed in the request.
			params.put("password", XDecoderUtil.encodeMD5(oldPass));
			params.put("newPassword", XDecoderUtil.encodeMD5(newPass));
			updatePasswordTask.execute(params);

		}
	}


	private class UpdatePasswordTask extends GenericTask {
		private String msg = "";
		private String result;

		public String getMsg() {

			return msg;
		}

		public String getResult() {

			return result;
		}

		/**
		 * Runs off the main thread; msg and result are written here and read by the listener in
		 * onPostExecute.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// When offline it fails at once with the resource message and skips the API call.
				if (!LmspApplication.getInstance().isNetworkConnected(UpdatePasswordActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				// Any AppException turns into FAILED with its toast text, and result stays null;
				// onSuccess is reached only on OK, so it does not see that null.
				result = ApiManager.updatePassword(UpdatePasswordActivity.this,param.getParam());

			} catch (AppException e) {
				msg = e.getToastString(UpdatePasswordActivity.this);

				e.printStackTrace();

				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	private void onSuccess(String result) {
		System.out.println("onSuccess： " + result);

		// The server can reply without error yet report a wrong original password, which is
		// detected by a substring match on either language's text; the feedback is cancelled
		// rather than marked as success, and the old-password field is cleared for retyping.
		if (result.contains("0原密码输入不正确")||result.contains("0The original password is not correct")) {
			TaskFeedback.getInstance(1, this).cancel();
			UIHelper.ToastMessage(UpdatePasswordActivity.this, "原密码输入不正确，请重新输入");
			et_oldpass.setText("");

		} else {
			TaskFeedback.getInstance(1, this).success();
			UIHelper.ToastMessage(UpdatePasswordActivity.this, "密码修改成功，请重新登录");
			// On success it opens the login screen, broadcasts action CLEAR_PASS with the boolean
			// extra cp set to true for any receiver registered for it, then closes this screen.
			Intent intent = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
			startActivity(intent);
			Intent clearAckIt = new Intent();
			clearAckIt.setAction("CLEAR_PASS");
			clearAckIt.putExtra("cp", true);
			sendBroadcast(clearAckIt);
			finish();
		}
	}

	private void onFail(String msg) {
		System.out.println("onFail： " + msg);

		// Only the feedback is told about the failure; the fields keep what was typed, so the user
		// can submit again.
		TaskFeedback.getInstance(1, this).failed(msg);
	}
}
