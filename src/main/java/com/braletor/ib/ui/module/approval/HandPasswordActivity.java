/*
 * Lets the user set or check a gesture password drawn on a GestureLockView, which calls onComplete
 * with each finished pattern. onCreate picks the mode once: setting when the caller passes
 * modifyPwd or HandPasswordUtil has no stored password, otherwise checking. Setting needs the same
 * pattern drawn twice before it is saved. Checking finishes with RESULT_OK only on a match. The
 * caller gets RESULT_OK or RESULT_SKIP.
 */
package com.braletor.ib.ui.module.approval;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.common.HandPasswordUtil;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.widget.GestureLockView;

/**
 * 手势密码：没有手势密码或修改(modifyPwd)时绘制两次设置，否则校验
 */
public class HandPasswordActivity extends Activity implements GestureLockView.OnCompleteListener {
	/** 跳过设置手势密码 */
	public static final int RESULT_SKIP = 1003;
	/**
	 * A pattern is a string of single-digit point indexes, so its length is the number of points:
	 * "012" (3 points) is rejected, "0125" is accepted.
	 */
	private static final int MIN_POINTS = 4;

	private TextView mHint;
	private boolean isSetting;
	/**
	 * First accepted drawing, held until the confirming one arrives; null means the next drawing
	 * of at least MIN_POINTS is taken as the first.
	 */
	private String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_password);
		isSetting = getIntent().getBooleanExtra("modifyPwd", false) || !HandPasswordUtil.instance().havePassword();
		mHint = (TextView) findViewById(R.id.hp_hint);
		mHint.setText(isSetting ? "请绘制手势密码" : "请绘制手势密码解锁");
		findViewById(R.id.hp_skip).setVisibility(isSetting ? View.VISIBLE : View.GONE);
		((GestureLockView) findViewById(R.id.hp_lock)).setOnCompleteListener(this);
	}

	@Override
	public void onComplete(String pattern) {
		if (!isSetting) {
			if (HandPasswordUtil.instance().checkPassword(pattern)) {
				setResult(RESULT_OK);
				finish();
			} else {
				mHint.setText("手势密码错误，请重新绘制");
			}
		} else if (pattern.length() < MIN_POINTS) {
			mHint.setText("至少连接" + MIN_POINTS + "个点，请重新绘制");
		} else if (firstPattern == null) {
			firstPattern = pattern;
			mHint.setText("请再次绘制手势密码");
		} else if (firstPattern.equals(pattern)) {
			HandPasswordUtil.instance().savePassword(pattern);
			UIHelper.ToastMessage(this, "手势密码设置成功");
			setResult(RESULT_OK);
			finish();
		} else {
			// A mismatch drops the first drawing too, so the user starts again with two fresh
			// drawings.
			firstPattern = null;
			mHint.setText("两次绘制不一致，请重新绘制");
		}
	}

	/**
	 * Ends setup without saving anything and tells the caller the step was skipped.
	 */
	public void onSkipClick(View v) {
		setResult(RESULT_SKIP);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (isSetting) {
			super.onBackPressed();
		} else {
			// 校验时不能返回绕过手势密码
			moveTaskToBack(true);
		}
	}
}
