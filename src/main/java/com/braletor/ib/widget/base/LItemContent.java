/*
 * Vertical holder for the rows of one form item. LItemTitle shows or hides it by calling
 * setExpand.
 */
package com.braletor.ib.widget.base;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 表单项目的内容，由若干行组成
 */
public class LItemContent extends LinearLayout {

	public LItemContent(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/** 1闭合，其他展开 */
	public void setExpand(int expand) {
		setVisibility(expand == 1 ? GONE : VISIBLE);
	}
}
