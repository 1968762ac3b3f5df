/*
 * Shows YiBanMes entries as rows with a title, details and a date. A row is inflated only when the
 * list passes no recycled view. Its three text views are cached in a ViewHolder stored as the row
 * tag, and each call copies the entry's three fields into them unchanged.
 */
package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.YiBanMes;

import java.util.List;

public class YiBanAdapter extends SuperAdapter<YiBanMes>{
	private List<YiBanMes> mData;
	private LayoutInflater mInflater;
	public YiBanAdapter(Context context,List<YiBanMes> data){
		super(context, data);
		// mData is the caller's list itself, so changes made to it are what later getView calls
		// read.
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to reuse, so one is inflated and its views are
		// looked up once. Otherwise the holder saved in the tag is used.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.layout_yiban_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.ybTitle = (TextView) convertView.findViewById(R.id.yb_title);
			viewHolder.ybDetails = (TextView) convertView.findViewById(R.id.yb_details);
			viewHolder.ybDate = (TextView) convertView.findViewById(R.id.yb_date);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		YiBanMes yiBanMes = mData.get(position);
		viewHolder.ybTitle.setText(yiBanMes.getYbtitle());
		viewHolder.ybDetails.setText(yiBanMes.getYbdetails());
		viewHolder.ybDate.setText(yiBanMes.getYbdate());
		return convertView;
	}
	/**
	 * Kept as the row tag so reused rows skip the three findViewById lookups.
	 */
	public class ViewHolder{
		TextView ybTitle;
		TextView ybDetails;
		TextView ybDate;
	}
}
