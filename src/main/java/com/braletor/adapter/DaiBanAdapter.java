/*
 * Maps each DaiBanMes straight onto the three-line row: getDbtitle as the title, getDbdetails as
 * the detail and getDbdate as the date, with no joining or formatting.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.DaiBanMes;

import java.util.List;

/**
 * 待办事项列表适配器
 */
public class DaiBanAdapter extends TitleDetailDateAdapter<DaiBanMes> {

	public DaiBanAdapter(Context context, List<DaiBanMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(DaiBanMes item) {
		return new String[] {item.getDbtitle(), item.getDbdetails(), item.getDbdate()};
	}
}
