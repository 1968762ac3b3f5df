/*
 * Shared base for the list adapters. A subclass only turns an item into three strings, and getView
 * writes them into the yb_title, yb_details and yb_date views of one row layout.
 */
package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;

import java.util.List;

/**
 * 每项显示标题、说明、日期的列表适配器
 */
abstract class TitleDetailDateAdapter<T> extends SuperAdapter<T> {
	private final LayoutInflater mInflater;

	TitleDetailDateAdapter(Context context, List<T> data) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
	}

	/** 一项的标题、说明、日期 */
	protected abstract String[] texts(T item);

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when the list offers no recycled view; a reused row just has its
		// three texts overwritten below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_yiban_adapter, parent, false);
		}
		// The cast is unchecked because getItem returns Object. texts must return at least three
		// entries, or the indexing below throws ArrayIndexOutOfBoundsException.
		String[] texts = texts((T) getItem(position));
		((TextView) convertView.findViewById(R.id.yb_title)).setText(texts[0]);
		((TextView) convertView.findViewById(R.id.yb_details)).setText(texts[1]);
		((TextView) convertView.findViewById(R.id.yb_date)).setText(texts[2]);
		return convertView;
	}
}
