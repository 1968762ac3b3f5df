/*
 * Blue header for a form item that toggles the LItemContent placed right after it in the same
 * parent. It keeps its own expand state and passes the new state on at each click.
 */
package com.braletor.ib.widget.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.ib.common.LmspLayoutFactory;

/**
 * 表单项目的标题，点击展开或闭合其后的内容
 */
public class LItemTitle extends TextView implements View.OnClickListener {
	private int mExpand;

	public LItemTitle(Context context) {
		super(context);
		setPadding(10, 10, 10, 10);
		setTextColor(LmspLayoutFactory.WHITE);
		setBackgroundColor(LmspLayoutFactory.BLUE);
		setOnClickListener(this);
	}

	public void setTitle(String title) {
		setText(title);
	}

	/** 1闭合，其他展开 */
	public void setExpand(int expand) {
		mExpand = expand;
	}

	@Override
	public void onClick(View v) {
		ViewGroup parent = (ViewGroup) getParent();
		// The state starts at 0 (expanded), so the first click collapses the content.
		mExpand = mExpand == 1 ? 0 : 1;
		((LItemContent) parent.getChildAt(parent.indexOfChild(this) + 1)).setExpand(mExpand);
	}
}
