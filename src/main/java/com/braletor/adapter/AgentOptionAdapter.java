/*
 * Shows each agent as a row, with getName as the title and getPhone as the detail; an empty string
 * leaves the date line blank.
 */
package com.braletor.adapter;

import android.content.Context;

import com.braletor.bean.AgentMes;

import java.util.List;

/**
 * 经纪人列表适配器
 */
public class AgentOptionAdapter extends TitleDetailDateAdapter<AgentMes> {

	public AgentOptionAdapter(Context context, List<AgentMes> data) {
		super(context, data);
	}

	@Override
	protected String[] texts(AgentMes item) {
		return new String[] {item.getName(), item.getPhone(), ""};
	}
}
