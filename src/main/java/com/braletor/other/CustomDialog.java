/*
 * An AlertDialog with a builder that applies each setting straight to the one dialog it creates.
 * create hands back that same instance, so calling create again returns the same dialog. Setters
 * called after create still change it.
 */
package com.braletor.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 带标题、内容和确定、取消按钮的对话框
 */
public class CustomDialog extends AlertDialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private CustomDialog dialog;

		public Builder(Context context) {
			dialog = new CustomDialog(context);
		}

		public Builder setTitle(String title) {
			dialog.setTitle(title);
			return this;
		}

		public Builder setContentView(View view) {
			dialog.setView(view);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			// BUTTON_POSITIVE and BUTTON_NEGATIVE come from DialogInterface through AlertDialog.
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public CustomDialog create() {
			return dialog;
		}
	}
}
