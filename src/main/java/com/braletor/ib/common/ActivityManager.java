/*
 * Tracks opened activities on one shared stack, reached through a lazily created singleton.
 * Activities are added as they open; finishActivity drops one and finishes it, and
 * finishAllActivity repeats that from the top until the stack is empty.
 */
package com.braletor.ib.common;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity管理：记录打开的Activity，退出时统一关闭
 */
public class ActivityManager {
	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * synchronized so two threads calling first at once cannot create two instances; later calls
	 * return the same one.
	 */
	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束并移除指定的Activity
	 */
	public void finishActivity(Activity activity) {
		// remove runs before finish, and an activity not on the stack is left alone. isFinishing
		// stops a second finish call, for example when the same activity was added twice and is
		// removed twice.
		if (activity != null && activityStack.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			// Ends because each pass removes one stack entry equal to the top element; with three
			// activities added, three passes empty the stack.
			finishActivity(activityStack.peek());
		}
	}
}
