/*
 * Declares callbacks for a task's start, progress and failed, successful or cancelled end, plus an
 * availability check.
 */
package com.braletor.ib.task;

public interface Feedback {
	void start(CharSequence prompt);
	void setIndeterminate(boolean indeterminate);
	void update(Object params);
	void failed(CharSequence details);
	void success(CharSequence details);
	void cancel(CharSequence details);
	boolean isAvailable();
}
