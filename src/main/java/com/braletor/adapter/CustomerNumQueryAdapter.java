/*
 * Each row shows getKhxm with getKhid in full-width parentheses, and getProductName with
 * getProductCode the same way; getMarketValue fills the right-hand date slot, so that slot carries
 * an amount here.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.CustomerNumQueryMes;

import java.util.List;

/**
 * 客户保有量列表适配器
 */
public class CustomerNumQueryAdapter extends TitleDetailDateAdapter<CustomerNumQueryMes> {

	public CustomerNumQueryAdapter(Context context, List<CustomerNumQueryMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(CustomerNumQueryMes item) {
		return new String[] {item.getKhxm() + "（" + item.getKhid() + "）", item.getProductName() + "（" + item.getProductCode() + "）", item.getMarketValue()};
	}
}
