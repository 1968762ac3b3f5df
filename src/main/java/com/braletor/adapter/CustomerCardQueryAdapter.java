/*
 * Maps each card record onto the three-line row: getYhmc as the title, getYhkh and getSfzk joined
 * by two spaces as the detail, and getBkrq in the date slot.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.CustomerCardQueryMes;

import java.util.List;

/**
 * 客户绑卡列表适配器
 */
public class CustomerCardQueryAdapter extends TitleDetailDateAdapter<CustomerCardQueryMes> {

	public CustomerCardQueryAdapter(Context context, List<CustomerCardQueryMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(CustomerCardQueryMes item) {
		return new String[] {item.getYhmc(), item.getYhkh() + "  " + item.getSfzk(), item.getBkrq()};
	}
}
