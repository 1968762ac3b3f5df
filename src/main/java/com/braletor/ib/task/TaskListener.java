/*
 * Listener for a GenericTask: hooks before execution, on progress, after execution with its
 * TaskResult, and on cancellation, plus a name getter.
 */
package com.braletor.ib.task;

public interface TaskListener {
    /**
     * 获取任务名称
     * @return 任务名称
     */
    public String getName();

    public void onPreExecute(GenericTask task);

    public void onPostExecute(GenericTask task, TaskResult result);

    public void onProgressUpdate(GenericTask task, Object param);

    public void onCancelled(GenericTask task);
}
