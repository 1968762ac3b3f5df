/*
 * Shows NotificationBean entries as rows with four text fields: ggbt, a type label chosen from
 * gglx, fbzxm and fbsj. A row is inflated only when the list passes no recycled view. Its text
 * views are then cached in a ViewHolder stored as the row tag, and each call fills them from the
 * entry at that position.
 */
package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.NotificationBean;

import java.util.List;

public class NotificationAdapter extends SuperAdapter<NotificationBean> {
	private LayoutInflater mInflater;
	private List<NotificationBean> mData;
	
	public NotificationAdapter(Context context, List<NotificationBean> data) {
		super(context, data);
		this.mInflater = LayoutInflater.from(context);
		this.mData=data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_notifinfo_adapter, null);

			holder = new ViewHolder();
			holder.ggbt = (TextView) convertView.findViewById(R.id.tv_ggbt);
			holder.gglx = (TextView) convertView.findViewById(R.id.tv_gglx);
			holder.fbzxm = (TextView) convertView.findViewById(R.id.tv_fbzxm);
			holder.fbsj = (TextView) convertView.findViewById(R.id.tv_fbsj);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotificationBean nBean=mData.get(position);
		holder.ggbt.setText(nBean.getGgbt());
		// Only a gglx of exactly "1" selects the first label. Any other value, including an empty
		// string, gets the second. gglx must not be null, because equals is called on it.
		if (nBean.getGglx().equals("1")) {
			holder.gglx.setText("系统公告");
		}else {
			holder.gglx.setText("渠道公告");
		}
		holder.fbzxm.setText(nBean.getFbzxm());
		holder.fbsj.setText(nBean.getFbsj());
		return convertView;
	}
	/**
	 * Carried as the row tag so a recycled row skips the four findViewById lookups.
	 */
	public class ViewHolder {
		TextView gglx;
		TextView ggbt;
		TextView fbzxm;
		TextView fbsj;
	}
}
