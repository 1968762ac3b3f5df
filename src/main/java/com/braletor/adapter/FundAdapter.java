/*
 * Each FundMes row shows getProductName as the title, getBalance as the detail and getDate in the
 * date slot, passing the strings through unchanged.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.FundMes;

import java.util.List;

/**
 * 资金列表适配器
 */
public class FundAdapter extends TitleDetailDateAdapter<FundMes> {

	public FundAdapter(Context context, List<FundMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(FundMes item) {
		return new String[] {item.getProductName(), item.getBalance(), item.getDate()};
	}
}
