/*
 * Submits a workflow action for a process instance together with every value in the current form.
 * The host sets the action, target, instance id, source, reject node and optional choice list
 * through setters before the button is clicked. A click either submits at once or first shows a
 * list dialog, and the chosen entry's id goes with the submission. submit builds the parameters,
 * runs a WorkFlowTask and, on success, closes the hosting activity. On failure it shows the task's
 * message and keeps the screen open.
 */
package com.braletor.ib.widget.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.braletor.ib.bean.ButtonOption;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;

/**
 * 工作流行为按钮：把行为连同表单的输入提交给流程实例，有选项时先选择一项
 */
public class WorkFlowButton extends Button implements View.OnClickListener {
	private String action;
	private String target;
	private String insId;
	private String from;
	private String rejectNodeId;
	/**
	 * When set with a non-null options list, a click asks the user to pick one entry first.
	 */
	private ButtonOption option;

	public WorkFlowButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public void setTitle(String title) {
		setText(title);
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setInsId(String insId) {
		this.insId = insId;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setRejectNodeId(String rejectNodeId) {
		this.rejectNodeId = rejectNodeId;
	}

	public void setOption(ButtonOption option) {
		this.option = option;
	}

	@Override
	public void onClick(View v) {
		// Without a choice list the request goes out at once with a null optionId.
		if (option == null || option.getOptions() == null) {
			submit(null);
			return;
		}
		// The dialog rows follow the list order, so the row index which picks the entry with the
		// same index.
		String[] descs = new String[option.getOptions().size()];
		for (int i = 0; i < descs.length; i++) {
			descs[i] = option.getOptions().get(i).getDesc();
		}
		new AlertDialog.Builder(getContext()).setTitle(option.getTitle())
				.setItems(descs, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submit(option.getOptions().get(which).getId());
					}
				}).show();
	}

	private void submit(String optionId) {
		TaskParams params = new TaskParams();
		// Form values are read at click time from the static LItemContainer register, so the form
		// shown now must be the one registered.
		params.getParam().putAll(LItemContainer.getInputValues());
		params.put("insId", insId);
		params.put("action", action);
		params.put("target", target);
		params.put("from", from);
		params.put("rejectNodeId", rejectNodeId);
		// null when no choice was offered.
		params.put("optionId", optionId);
		GenericTask task = new WorkFlowTask();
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
				if (result == TaskResult.OK) {
					TaskFeedback.getInstance(1, getContext()).success();
					UIHelper.ToastMessage(getContext(), "提交成功");
					((Activity) getContext()).finish();
				} else {
					TaskFeedback.getInstance(1, getContext()).failed(task.getMsg());
				}
			}
		});
		task.execute(params);
	}

	private class WorkFlowTask extends GenericTask {
		private String msg = "";

		@Override
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// The result is not inspected; only an AppException counts as failure, and its
				// toast text becomes the message shown.
				ApiManager.doWorkFlow(getContext(), params[0].getParam());
			} catch (AppException e) {
				msg = e.getToastString(getContext());
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
