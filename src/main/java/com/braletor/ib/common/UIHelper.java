/*
 * Static UI helpers: toasts with a short or a chosen duration, and an exit confirmation that
 * finishes the app's tracked activities.
 */
package com.braletor.ib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * UI帮助类：提示信息、退出程序
 */
public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * msg here is a string resource ID, not text.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * 询问后退出程序：关闭所有Activity及其父Activity
	 */
	public static void Exit(final Context cont) {
		new AlertDialog.Builder(cont)
				.setTitle("提示")
				.setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ActivityManager is resolved in this package, not android.app.
						ActivityManager.getInstance().finishAllActivity();
						// Walks from the given context up through getParent, so an embedded
						// activity such as tab content also closes its host; cont must be an
						// Activity or the cast throws.
						for (Activity a = (Activity) cont; a != null; a = a.getParent()) {
							a.finish();
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
