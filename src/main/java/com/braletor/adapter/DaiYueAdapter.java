/*
 * Maps each DaiYueMes straight onto the three-line row: getDytitle as the title, getDydetails as
 * the detail and getDydate as the date, with no joining or formatting.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.DaiYueMes;

import java.util.List;

/**
 * 待阅事项列表适配器
 */
public class DaiYueAdapter extends TitleDetailDateAdapter<DaiYueMes> {

	public DaiYueAdapter(Context context, List<DaiYueMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(DaiYueMes item) {
		return new String[] {item.getDytitle(), item.getDydetails(), item.getDydate()};
	}
}
