/*
 * Application subclass that publishes itself as a static instance in onCreate and counts started
 * activities to tell whether any screen is visible. It also checks connectivity, reads and writes
 * string properties through ConfigManager, and keeps a generated client ID. getInstance returns
 * null until onCreate has run.
 */
package com.braletor.ib.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.UUID;

/**
 * 全局应用程序：网络状态、应用属性、前后台状态
 */
public class LmspApplication extends Application {
	private static final String APP_UNIQUEID = "APP_UNIQUEID";
	private static LmspApplication instance;

	/** 应用是否在前台 */
	public boolean isActive = true;
	/** 最后一次在前台的时间 */
	public static long timeLast;

	/**
	 * Rises in onActivityStarted and falls in onActivityStopped; because the next activity starts
	 * before the previous one stops, the count stays above 0 while moving between screens.
	 */
	private int startedActivities;

	public static LmspApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available; a null NetworkInfo means there
		// is no active network.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 应用是否被切换到后台：已没有可见的Activity
	 */
	public boolean isApplicationBroughtToBackground() {
		// For example, opening two activities and then leaving both takes the count 0 to 2 and
		// back to 0, so this returns true.
		return startedActivities <= 0;
	}

	public String getProperty(String key) {
		return ConfigManager.getInstance(this).getSP().getString(key, null);
	}

	public void setProperty(String key, String value) {
		ConfigManager.getInstance(this).saveShare(key, value);
	}

	/**
	 * 客户端唯一标识
	 */
	public String getAppId() {
		String uniqueID = getProperty(APP_UNIQUEID);
		if (StringUtil.isEmpty(uniqueID)) {
			// The first call stores a random UUID and later calls return the saved one, so the ID
			// changes only if the preference is removed.
			uniqueID = UUID.randomUUID().toString();
			setProperty(APP_UNIQUEID, uniqueID);
		}
		return uniqueID;
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// When the lookup fails, an empty PackageInfo is returned, so callers get a null
			// versionName instead of an exception.
			return new PackageInfo();
		}
	}
}
