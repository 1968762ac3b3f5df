/*
 * Shows each JJRTCTJTCMXBean in a list as one row with its product name, its total and profit
 * amounts, and its khflmc value. The constructor keeps the caller's list and an inflater. getView
 * builds a row's views only when the list supplies no recycled row. Otherwise it takes the cached
 * ViewHolder back from the row's tag.
 */
package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.JJRTCTJTCMXBean;

import java.util.List;

public class JJRTCTJTCMXAdapter extends SuperAdapter<JJRTCTJTCMXBean> {
	private LayoutInflater mInflater;
	private List<JJRTCTJTCMXBean> mData;
	
	public JJRTCTJTCMXAdapter(Context context, List<JJRTCTJTCMXBean> data) {
		super(context, data);
		// mData points at the same list object given to the constructor, so getView reads whatever
		// that list holds at call time.
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_jjrtctjtcmx_adapter, null);
			vh = new ViewHolder();
			vh.tv_productName = (TextView) convertView.findViewById(R.id.tv_productname);
			vh.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			vh.tv_profit = (TextView) convertView.findViewById(R.id.tv_profit);
			vh.tv_khflmc=(TextView) convertView.findViewById(R.id.tv_khflmc);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		JJRTCTJTCMXBean entry=mData.get(position);
		vh.tv_productName.setText(entry.getProductName());
		// Both amounts are joined with a space and the unit, so a total of 1200.5 is shown as
		// "1200.5 元".
		vh.tv_total.setText(entry.getTotal()+" 元");
		vh.tv_profit.setText(entry.getProfit()+" 元");
		vh.tv_khflmc.setText(entry.getKhflmc());
		return convertView;
	}

	/**
	 * Set as the row's tag when the row is first inflated, so a recycled row reuses these four
	 * views without calling findViewById again.
	 */
	public class ViewHolder {
		TextView tv_productName;
		TextView tv_total;
		TextView tv_profit;
		TextView tv_khflmc;
	}
}
