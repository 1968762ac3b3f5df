/*
 * A ProgressDialog with default settings; createDialog is a static factory that just calls the
 * constructor.
 */
package com.braletor.other;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中进度框
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}
}
