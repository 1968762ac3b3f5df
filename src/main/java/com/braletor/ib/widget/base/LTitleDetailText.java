/*
 * Horizontal pair of a blue title and its detail text, set through setTitle and setDetail.
 */
package com.braletor.ib.widget.base;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.ib.common.LmspLayoutFactory;

/**
 * 标题与内容文本
 */
public class LTitleDetailText extends LinearLayout {
	private final TextView mTitle;
	private final TextView mDetail;

	public LTitleDetailText(Context context) {
		super(context);
		setPadding(10, 10, 10, 10);
		mTitle = new TextView(context);
		mTitle.setTextColor(LmspLayoutFactory.BLUE);
		mDetail = new TextView(context);
		addView(mTitle);
		addView(mDetail);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setDetail(String detail) {
		mDetail.setText(detail);
	}
}
