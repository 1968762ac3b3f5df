package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.FundMes;

import java.util.List;

public class FundAdapter extends SuperAdapter<FundMes> {
	private LayoutInflater mInflater;
	private List<FundMes> mData;

	public FundAdapter(Context context, List<FundMes> data) {
		super(context, data);
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_fund_adapter, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.fund_name);
			holder.date = (TextView) convertView.findViewById(R.id.fund_date);
			holder.balance = (TextView) convertView.findViewById(R.id.fund_balance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FundMes mes = mData.get(position);
		holder.name.setText(mes.getProductName());
		holder.date.setText(mes.getDate());
		holder.balance.setText(mes.getBalance());
		return convertView;
	}

	public final class ViewHolder {
		TextView name;
		TextView date;
		TextView balance;
	}
}
