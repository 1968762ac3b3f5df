/*
 * Empty TaskListener callbacks, so a listener overrides only the stages it needs; subclasses must
 * still supply getName.
 */
package com.braletor.ib.task;

/**
 * TaskListener的空实现，子类只覆盖需要的方法
 */
public abstract class TaskAdapter implements TaskListener {

	public abstract String getName();

	public void onPreExecute(GenericTask task) {
	}

	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	public void onProgressUpdate(GenericTask task, Object param) {
	}

	public void onCancelled(GenericTask task) {
	}
}
