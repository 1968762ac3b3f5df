/*
 * Lists customers by getName and shows the Long number through String.valueOf as the detail, so a
 * null number appears as "null"; the date line stays empty.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.CustomerMes;

import java.util.List;

/**
 * 客户列表适配器
 */
public class CustomerMesAdapter extends TitleDetailDateAdapter<CustomerMes> {

	public CustomerMesAdapter(Context context, List<CustomerMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(CustomerMes item) {
		return new String[] {item.getName(), String.valueOf(item.getNumber()), ""};
	}
}
