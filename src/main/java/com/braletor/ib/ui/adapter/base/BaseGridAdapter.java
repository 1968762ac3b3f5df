/*
 * Reuses BaseListAdapter's rows and centers their text for grid cells; the cast holds because the
 * parent inflates simple_list_item_1, whose root is a TextView.
 */
package com.braletor.ib.ui.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 九宫格模块适配器：与列表相同，标题居中
 */
public class BaseGridAdapter extends BaseListAdapter {

	public BaseGridAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setGravity(Gravity.CENTER);
		return view;
	}
}
