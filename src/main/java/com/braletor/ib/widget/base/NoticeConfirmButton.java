/*
 * Confirms a notice on the server when clicked. The click packs noticeId into TaskParams and runs
 * a ConfirmTask, which reports OK or FAILED with a message. The listener shows progress before the
 * task and shows the outcome after it. On success it asks NoticeActivity to refresh its list and
 * closes the hosting activity. The button must sit in an Activity for that final cast.
 */
package com.braletor.ib.widget.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.module.notice.NoticeActivity;

import java.util.Map;

/**
 * 通知公告确认按钮：向服务器确认已阅，成功后关闭详情并刷新公告列表
 */
public class NoticeConfirmButton extends Button implements View.OnClickListener {
	private long noticeId;

	public NoticeConfirmButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}

	@Override
	public void onClick(View v) {
		TaskParams params = new TaskParams();
		// noticeId defaults to 0 if setNoticeId was never called.
		params.put("noticeId", noticeId);
		GenericTask task = new ConfirmTask();
		task.setListener(new TaskAdapter() {
			@Override
			public String getName() {
				return null;
			}

			@Override
			public void onPreExecute(GenericTask task) {
				TaskFeedback.getInstance(1, getContext()).start("提交中...");
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				// On failure the message is the one the task stored, and the screen stays open.
				if (result == TaskResult.OK) {
					TaskFeedback.getInstance(1, getContext()).success();
					UIHelper.ToastMessage(getContext(), "确认成功");
					// 4112：公告列表刷新
					if (NoticeActivity.instance != null) {
						NoticeActivity.instance.update(null, 4112);
					}
					((Activity) getContext()).finish();
				} else {
					TaskFeedback.getInstance(1, getContext()).failed(task.getMsg());
				}
			}
		});
		task.execute(params);
	}

	private class ConfirmTask extends GenericTask {
		/**
		 * Starts empty so a failure without a message still gives failed() a string.
		 */
		private String msg = "";

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				Map<String, Object> result = ApiManager.confirmNotice(getContext(), params[0].getParam());
				// A map from the server that contains an "error" key counts as a failure even
				// though the call returned. That value becomes the message shown.
				if (result.containsKey("error")) {
					msg = String.valueOf(result.get("error"));
					return TaskResult.FAILED;
				}
			} catch (AppException e) {
				// Call errors become the AppException's toast text, chosen for this context.
				msg = e.getToastString(getContext());
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
