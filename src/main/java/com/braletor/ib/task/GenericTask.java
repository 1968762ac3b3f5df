/*
 * AsyncTask base for background work: subclasses implement _doInBackground, and each framework
 * callback is forwarded to an optional TaskListener. The listener must be set before execute so
 * that onPreExecute reaches it. getMsg and getResult are defaults that subclasses override to
 * report failure text and results.
 */
package com.braletor.ib.task;

import android.os.AsyncTask;

/**
 * 后台任务：在后台执行_doInBackground，把执行的各阶段报告给TaskListener
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
	private TaskListener mListener;

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	public TaskListener getListener() {
		return mListener;
	}

	/** 失败时的提示信息，由子类提供 */
	public String getMsg() {
		return "";
	}

	/** 执行结果，由子类提供 */
	public Object getResult() {
		return null;
	}

	protected abstract TaskResult _doInBackground(TaskParams... params);

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only the first published value is forwarded; publishProgress called with no arguments
		// reports nothing.
		if (mListener != null && values != null && values.length > 0) {
			mListener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}
}
