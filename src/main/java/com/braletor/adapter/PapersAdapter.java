/*
 * Shows the Dvalue of each PapersMes in a one-text row. A row is inflated only when no recycled
 * view is given, and its text view is cached in a ViewHolder kept as the row tag.
 */
package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.PapersMes;

import java.util.List;

/**
 * 证件类型列表Adapter
 */ 
public class PapersAdapter extends SuperAdapter<PapersMes> {
	private LayoutInflater mInflater;
	private List<PapersMes> mData;

	public PapersAdapter(Context context, List<PapersMes> data) {
		super(context, data);
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_papers_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.mPapers = (TextView) convertView.findViewById(R.id.papers_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position indexes the list given to the constructor directly, so it must be below that
		// list's current size.
		PapersMes papersMes = mData.get(position);
		viewHolder.mPapers.setText(papersMes.getDvalue());
		return convertView;
	}

	/**
	 * Holds the single text view so reused rows need no new lookup.
	 */
	public class ViewHolder {
		TextView mPapers;
	}

}
