/*
 * Stores a gesture-lock pattern as an MD5 hash from XDecoderUtil in the shared config preferences,
 * together with an on/off flag. Saving a pattern also turns the check on, and checking hashes the
 * input the same way and compares the result with the stored hash.
 */
package com.braletor.ib.common;

import android.content.SharedPreferences;

import com.braletor.ib.util.XDecoderUtil;

/**
 * 手势密码：保存、校验、开启与关闭
 */
public class HandPasswordUtil {
	private static final String HAND_PWD = "hand_password";
	private static final String HAND_PWD_ON = "hand_password_on";
	private static HandPasswordUtil instance;

	public static synchronized HandPasswordUtil instance() {
		if (instance == null) {
			instance = new HandPasswordUtil();
		}
		return instance;
	}

	private SharedPreferences sp() {
		return ConfigManager.getInstance(LmspApplication.getInstance()).getSP();
	}

	/** 是否设置过手势密码 */
	public boolean havePassword() {
		return sp().contains(HAND_PWD);
	}

	/** 是否开启了手势密码校验 */
	public boolean whetherSetHandpwd() {
		// The check counts as enabled only when a pattern exists, so turning the flag on without a
		// saved pattern has no effect.
		return havePassword() && sp().getBoolean(HAND_PWD_ON, false);
	}

	public void turnOnOrOffHandpwd(boolean on) {
		sp().edit().putBoolean(HAND_PWD_ON, on).commit();
	}

	/** 保存手势密码并开启校验 */
	public void savePassword(String pattern) {
		sp().edit().putString(HAND_PWD, XDecoderUtil.encodeMD5(pattern)).putBoolean(HAND_PWD_ON, true).commit();
	}

	public boolean checkPassword(String pattern) {
		// With no saved pattern, the hash is compared against null, so the check fails.
		return XDecoderUtil.encodeMD5(pattern).equals(sp().getString(HAND_PWD, null));
	}
}
