package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.CustomerMes;

import java.util.List;

public class CustomerMesAdapter extends SuperAdapter<CustomerMes> {
	private LayoutInflater mInflater;
	private List<CustomerMes> mData;

	public CustomerMesAdapter(Context context, List<CustomerMes> data) {
		super(context, data);
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_customer_adapter, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.customer_name);
			holder.number = (TextView) convertView.findViewById(R.id.customer_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomerMes mes = mData.get(position);
		holder.name.setText(mes.getName());
		holder.number.setText(String.valueOf(mes.getNumber()));
		return convertView;
	}

	public final class ViewHolder {
		TextView name;
		TextView number;
	}
}
