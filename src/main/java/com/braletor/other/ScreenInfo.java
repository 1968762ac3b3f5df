/*
 * Reports the display height in pixels from the held activity's resources.
 */
package com.braletor.other;

import android.app.Activity;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
