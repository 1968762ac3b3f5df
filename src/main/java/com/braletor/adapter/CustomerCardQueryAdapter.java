package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.CustomerCardQueryMes;

import java.util.List;

public class CustomerCardQueryAdapter extends SuperAdapter<CustomerCardQueryMes> {
	private LayoutInflater mInflater;
	private List<CustomerCardQueryMes> mData;

	public CustomerCardQueryAdapter(Context context, List<CustomerCardQueryMes> data) {
		super(context, data);
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_customer_card_adapter, null);
			holder = new ViewHolder();
			holder.yhmc = (TextView) convertView.findViewById(R.id.card_bank);
			holder.yhkh = (TextView) convertView.findViewById(R.id.card_number);
			holder.bkrq = (TextView) convertView.findViewById(R.id.card_date);
			holder.sfzk = (TextView) convertView.findViewById(R.id.card_main);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomerCardQueryMes mes = mData.get(position);
		holder.yhmc.setText(mes.getYhmc());
		holder.yhkh.setText(mes.getYhkh());
		holder.bkrq.setText(mes.getBkrq());
		holder.sfzk.setText(mes.getSfzk());
		return convertView;
	}

	public final class ViewHolder {
		TextView yhmc;
		TextView yhkh;
		TextView bkrq;
		TextView sfzk;
	}
}
