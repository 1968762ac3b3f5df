package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.CreditStockMes;

import java.util.List;

public class CreditPositionAdapter extends SuperAdapter<CreditStockMes> {
	private LayoutInflater mInflater;
	private List<CreditStockMes> mData;

	public CreditPositionAdapter(Context context, List<CreditStockMes> data) {
		super(context, data);
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_credit_position_adapter, null);
			holder = new ViewHolder();
			holder.stockname = (TextView) convertView.findViewById(R.id.stock_name);
			holder.stockid = (TextView) convertView.findViewById(R.id.stock_id);
			holder.chiyou = (TextView) convertView.findViewById(R.id.credit_chiyou);
			holder.benjin = (TextView) convertView.findViewById(R.id.credit_benjin);
			holder.lixi = (TextView) convertView.findViewById(R.id.credit_lixi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CreditStockMes mes = mData.get(position);
		holder.stockname.setText(mes.getStockname());
		holder.stockid.setText(mes.getStockid());
		holder.chiyou.setText(String.valueOf(mes.getChiyou()));
		holder.benjin.setText(String.valueOf(mes.getBenjin()));
		holder.lixi.setText(String.valueOf(mes.getLixi()));
		return convertView;
	}

	public final class ViewHolder {
		TextView stockname;
		TextView stockid;
		TextView chiyou;
		TextView benjin;
		TextView lixi;
	}
}
