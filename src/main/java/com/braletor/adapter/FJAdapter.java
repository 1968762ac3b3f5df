/*
 * Lists attachments by getDocName, with getXm as the detail line and getRecGenTime in the date
 * slot, each passed through unchanged.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.FJBean;

import java.util.List;

/**
 * 附件列表适配器
 */
public class FJAdapter extends TitleDetailDateAdapter<FJBean> {

	public FJAdapter(Context context, List<FJBean> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(FJBean item) {
		return new String[] {item.getDocName(), item.getXm(), item.getRecGenTime()};
	}
}
