/*
 * Shows ProductCountDealMes entries as two-column rows, with the cplx value in one text view and
 * the ljje value in the other. A row is inflated only when the list passes no recycled view. Its
 * two text views are cached in a ViewHolder stored as the tag, and each call writes the entry at
 * that position into them without formatting.
 */
package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.ProductCountDealMes;

import java.util.List;

public class ProductCountDealAdapter extends SuperAdapter<ProductCountDealMes> {
	private LayoutInflater mInflater;
	private List<ProductCountDealMes> mData;

	public ProductCountDealAdapter(Context context, List<ProductCountDealMes> data) {
		super(context, data);
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_product_count_deal_query_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.product_type = (TextView) convertView.findViewById(R.id.product_type);
			viewHolder.count_deal_money = (TextView) convertView.findViewById(R.id.count_deal_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The entry comes straight from the caller's list, so position must be within its current
		// size.
		ProductCountDealMes pcdMes = mData.get(position);
		viewHolder.product_type.setText(pcdMes.getCplx());
		viewHolder.count_deal_money.setText(pcdMes.getLjje());
		return convertView;
	}
	/**
	 * Attached to the row as its tag when first inflated; reused rows read it back instead of
	 * looking views up.
	 */
	public class ViewHolder {
		TextView product_type;
		TextView count_deal_money;
	}
}
