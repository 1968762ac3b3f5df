package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.DealMes;

import java.util.List;

public class DealAdapter extends SuperAdapter<DealMes> {
	private LayoutInflater mInflater;
	private List<DealMes> mData;

	public DealAdapter(Context context, List<DealMes> data) {
		super(context, data);
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_deal_adapter, null);
			holder = new ViewHolder();
			holder.details = (TextView) convertView.findViewById(R.id.deal_details);
			holder.time = (TextView) convertView.findViewById(R.id.deal_time);
			holder.money = (TextView) convertView.findViewById(R.id.deal_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DealMes mes = mData.get(position);
		holder.details.setText(mes.getDetails());
		holder.time.setText(mes.getDealdate() + " " + mes.getDealtime());
		holder.money.setText(mes.getMoney());
		return convertView;
	}

	public final class ViewHolder {
		TextView details;
		TextView time;
		TextView money;
	}
}
