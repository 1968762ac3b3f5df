/*
 * Each row shows getDetails as the title and getMoney as the detail; the date slot holds
 * getDealdate and getDealtime separated by one space.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.DealMes;

import java.util.List;

/**
 * 交易列表适配器
 */
public class DealAdapter extends TitleDetailDateAdapter<DealMes> {

	public DealAdapter(Context context, List<DealMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(DealMes item) {
		return new String[] {item.getDetails(), item.getMoney(), item.getDealdate() + " " + item.getDealtime()};
	}
}
