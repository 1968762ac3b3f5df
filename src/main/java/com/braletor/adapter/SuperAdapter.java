/*
 * Holds the list behind an Android list view. getCount, getItem and getItemId read the current
 * list by position, and refresh and clear change it and then call notifyDataSetChanged so the view
 * redraws.
 */
package com.braletor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有数据列表，刷新或清空后通知列表
 */
public abstract class SuperAdapter<T> extends BaseAdapter {
	private List<T> mList;

	public SuperAdapter(Context context, List<T> data) {
		mList = data;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(List<T> data) {
		mList = data;
		notifyDataSetChanged();
	}

	public void clear() {
		// Empties the very list object passed to the constructor or last given to refresh, so the
		// list the caller holds is emptied too.
		mList.clear();
		notifyDataSetChanged();
	}
}
