/*
 * Each CreditStockMes row shows getStockname with getStockid in full-width parentheses as the
 * title, the 持有 and 本金 amounts as the detail, and the 利息 amount in the date slot.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.CreditStockMes;

import java.util.List;

/**
 * 信贷持仓列表适配器
 */
public class CreditPositionAdapter extends TitleDetailDateAdapter<CreditStockMes> {

	public CreditPositionAdapter(Context context, List<CreditStockMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(CreditStockMes item) {
		return new String[] {item.getStockname() + "（" + item.getStockid() + "）", "持有：" + item.getChiyou() + "  本金：" + item.getBenjin(), "利息：" + item.getLixi()};
	}
}
