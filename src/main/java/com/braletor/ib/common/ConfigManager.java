/*
 * Opens one private SharedPreferences file named lmsp_config through the application context, so
 * no Activity context is held. Each getInstance call builds a new wrapper around that file, and
 * every write uses commit, which blocks until the value is stored.
 */
package com.braletor.ib.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置管理：应用的共用变量保存在SharedPreferences中
 */
public class ConfigManager {
	private static final String SP_NAME = "lmsp_config";

	private final SharedPreferences sp;

	private ConfigManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 系统按名称缓存SharedPreferences，每次取得都是同一份配置
	 */
	public static ConfigManager getInstance(Context context) {
		return new ConfigManager(context);
	}

	public SharedPreferences getSP() {
		return sp;
	}

	/**
	 * 按类型取得共用变量，类型1（字符串）没有保存过返回空字符串
	 */
	public Object getShare(String key, int type) {
		// Type 1 reads a string that defaults to empty; any other type returns the raw stored
		// object, or null when the key is absent.
		if (type == 1) {
			return sp.getString(key, "");
		}
		return sp.getAll().get(key);
	}

	public String getStringShare(String key) {
		return sp.getString(key, "");
	}

	public void saveShare(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void set(String key, String value) {
		saveShare(key, value);
	}
}
