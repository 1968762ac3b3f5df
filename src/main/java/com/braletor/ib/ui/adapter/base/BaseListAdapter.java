/*
 * Adapter over module config maps that shows each map's title value in the platform's single-line
 * list row.
 */
package com.braletor.ib.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.adapter.SuperAdapter;

import java.util.List;
import java.util.Map;

/**
 * 模块列表适配器：每项显示模块配置的标题(title)
 */
public class BaseListAdapter extends SuperAdapter<Map<String, Object>> {
	private final Context mContext;

	public BaseListAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(((Map<?, ?>) getItem(position)).get("title")));
		return convertView;
	}
}
