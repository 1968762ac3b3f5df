/*
 * Horizontal LinearLayout for one row of form controls.
 */
package com.braletor.ib.widget.base;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 表单的一行，行上的控件横向排列
 */
public class LItemRow extends LinearLayout {

	public LItemRow(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}
}
