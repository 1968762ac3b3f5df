/*
 * Each row titles the client as getClientName with getClientId in full-width parentheses and joins
 * getProductName and getDealBalance with two spaces; the date slot holds getInitDate and
 * getCurrTime separated by one space. A null part prints as "null" through string concatenation.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.CustomerHistoryDealQueryMes;

import java.util.List;

/**
 * 客户历史交易列表适配器
 */
public class CustomerHistoryDealQueryAdapter extends TitleDetailDateAdapter<CustomerHistoryDealQueryMes> {

	public CustomerHistoryDealQueryAdapter(Context context, List<CustomerHistoryDealQueryMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(CustomerHistoryDealQueryMes item) {
		return new String[] {item.getClientName() + "（" + item.getClientId() + "）", item.getProductName() + "  " + item.getDealBalance(),
				item.getInitDate() + " " + item.getCurrTime()};
	}
}
