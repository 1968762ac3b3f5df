/*
 * Shows TransferDealMes records as rows with the stname value, the current date, the business
 * amount and the business balance. getView inflates a row only when no recycled view is supplied.
 * It caches the row's text views in a ViewHolder stored as the tag, then fills them from the entry
 * at that position.
 */
package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.TransferDealMes;

import java.util.List;

public class TransferDealAdapter extends SuperAdapter<TransferDealMes> {
	private LayoutInflater mInflater;
	private List<TransferDealMes> mData;

	public TransferDealAdapter(Context context, List<TransferDealMes> data) {
		super(context, data);
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_transferquery_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.transfer_details = (TextView) convertView.findViewById(R.id.transfer_details);
			viewHolder.transfer_time = (TextView) convertView.findViewById(R.id.transfer_time);
			viewHolder.transfer_share = (TextView) convertView.findViewById(R.id.transfer_share);
			viewHolder.transfer_money = (TextView) convertView.findViewById(R.id.transfer_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TransferDealMes transferDealMes = mData.get(position);
		// stname goes into the view named transfer_details, and currdate is shown as it comes.
		viewHolder.transfer_details.setText(transferDealMes.getStname());
		viewHolder.transfer_time.setText(transferDealMes.getCurrdate());
		// Busamount and busbalance are turned into text with toString, with no unit or rounding
		// added. Both must be non-null.
		viewHolder.transfer_share.setText(transferDealMes.getBusamount().toString());
		viewHolder.transfer_money.setText(transferDealMes.getBusbalance().toString());
		return convertView;
	}
	/**
	 * Stored as the row tag so recycled rows reuse the text views found at inflation.
	 */
	public class ViewHolder {
		TextView transfer_details;
		TextView transfer_kinds;
		TextView transfer_time;
		TextView transfer_share;
		TextView transfer_money;
	}
}
