/*
 * Shows NormalStockMes position entries as list rows with stock name, stock id, share, market
 * value and earnings. getView inflates a row only when no recycled view is passed in, and caches
 * its five text views in a ViewHolder kept as the row tag. It then fills those views from the
 * entry at that position. An earnings value whose text is "0" is replaced by a fixed label.
 */
package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.NormalStockMes;

import java.util.List;

public class NormalPositionAdapter extends SuperAdapter<NormalStockMes> {
	private LayoutInflater mInflater;
	private List<NormalStockMes> mData;

	public NormalPositionAdapter(Context context, List<NormalStockMes> data) {
		super(context, data);
		// mData is the caller's list itself, so position must be below that list's current size
		// when getView runs.
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_positionquery_adapter, null);
			holder = new ViewHolder();
			holder.earnings = (TextView) convertView.findViewById(R.id.position_earnings);
			holder.stockname = (TextView) convertView.findViewById(R.id.stock_name);
			holder.stockid = (TextView) convertView.findViewById(R.id.stock_id);
			holder.share = (TextView) convertView.findViewById(R.id.position_share);
			holder.marketvalue = (TextView) convertView.findViewById(R.id.position_marketvalue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NormalStockMes normalStockMes = mData.get(position);
		// The test compares exact strings. Earnings whose toString is "0" get the fixed label,
		// while "0.0" or "0.00" are shown as they are. getEarnings must return a non-null object,
		// because toString is called on it.
		if(normalStockMes.getEarnings().toString().equals("0")){
			holder.earnings.setText("浮动");
		}else{
			holder.earnings.setText(normalStockMes.getEarnings().toString());
		}
		holder.stockname.setText(normalStockMes.getStockname());
		holder.stockid.setText(normalStockMes.getStockid());
		holder.share.setText(normalStockMes.getShare());
		holder.marketvalue.setText(normalStockMes.getMarketvalue());
		return convertView;
	}
	/**
	 * Filled once at inflation and fetched back from the tag for reused rows, so each row view is
	 * looked up only once.
	 */
	public final class ViewHolder {
		  TextView stockname;
		  TextView stockid;
		  TextView earnings;
		  TextView marketvalue;
		  TextView share;
	}
}
