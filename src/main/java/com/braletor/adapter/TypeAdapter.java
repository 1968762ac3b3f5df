package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.TypeMes;

import java.util.List;

/**
 * 条件类型列表适配器
 */
public class TypeAdapter extends TitleDetailDateAdapter<TypeMes> {

	public TypeAdapter(Context context, List<TypeMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(TypeMes item) {
		return new String[] {item.getDvalue(), "", ""};
	}
}
