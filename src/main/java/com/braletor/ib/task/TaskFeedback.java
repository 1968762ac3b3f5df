/*
 * Base for showing task progress to the user. getInstance ignores type, takes the instance from
 * DialogFeedback.getInstance, and sets its context to the caller before returning it.
 */
package com.braletor.ib.task;

import android.content.Context;

/**
 * 任务执行过程的反馈：开始、成功、失败、取消
 */
public abstract class TaskFeedback {
	protected Context _context;

	/**
	 * 取得反馈方式，目前只有对话框方式
	 */
	public static TaskFeedback getInstance(int type, Context context) {
		TaskFeedback feedback = DialogFeedback.getInstance();
		feedback._context = context;
		return feedback;
	}

	public abstract void start(String prompt);

	public abstract void success();

	public abstract void failed(String prompt);

	public abstract void cancel();
}
