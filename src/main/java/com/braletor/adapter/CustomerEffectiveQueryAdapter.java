/*
 * Each row shows getKhxm followed by getKhid in full-width parentheses, getBuyAmount as the detail
 * line and getFirstTradeDate in the date slot, with every value shown as returned and not
 * reformatted.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.CustomerEffectiveQueryMes;

import java.util.List;

/**
 * 有效户列表适配器：首次交易日期与买入金额
 */
public class CustomerEffectiveQueryAdapter extends TitleDetailDateAdapter<CustomerEffectiveQueryMes> {

	public CustomerEffectiveQueryAdapter(Context context, List<CustomerEffectiveQueryMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(CustomerEffectiveQueryMes item) {
		return new String[] {item.getKhxm() + "（" + item.getKhid() + "）", item.getBuyAmount(), item.getFirstTradeDate()};
	}
}
