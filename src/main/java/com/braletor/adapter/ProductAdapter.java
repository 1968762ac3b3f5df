/*
 * Shows ProductMes entries as product rows: name, code, a status label, term, minimum amount and
 * yearly rate. getView inflates a row only when no recycled view is passed in, and caches its six
 * text views in a ViewHolder kept as the row tag. Status codes and a zero term are turned into
 * fixed labels. The other fields are shown as text, some with a unit suffix.
 */
package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.ProductMes;

import java.util.List;

public class ProductAdapter extends SuperAdapter<ProductMes>{
	private LayoutInflater mInflater;
	private List<ProductMes> mData;
	public ProductAdapter(Context context,List<ProductMes> data) {
		super(context, data);
		this.mInflater = LayoutInflater.from(context);
		this.mData =data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_product_adapter, null);
			holder = new ViewHolder();
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.product_money = (TextView) convertView.findViewById(R.id.product_money);
			holder.product_earn = (TextView) convertView.findViewById(R.id.product_earn);
			holder.product_term = (TextView) convertView.findViewById(R.id.product_term);
			holder.product_state = (TextView) convertView.findViewById(R.id.product_state);
			holder.product_code = (TextView) convertView.findViewById(R.id.product_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductMes product = mData.get(position);
		holder.product_name.setText(product.getProname());
		holder.product_code.setText(product.getCode());
		
		// Codes "0", "1" and "3" each get their own label. Any other code, such as "2" or an empty
		// string, falls through to the last label. getStatus must not be null.
		if(product.getStatus().equals("0")){
			holder.product_state.setText("购买中");	
		}else if(product.getStatus().equals("1")){
			holder.product_state.setText("收益中");
		}else if(product.getStatus().equals("3")){
			holder.product_state.setText("未发售");
		}else {
			holder.product_state.setText("已兑付");
		}
		// The term is trimmed only for this test, so " 0 " gets the placeholder. A term of 30
		// becomes "30天", built from the untrimmed value.
		if(product.getTerm().trim().equals("0")){
			holder.product_term.setText("无");
		}else{
			holder.product_term.setText(product.getTerm()+"天");
		}
		// minshare gets the suffix "元起", so 1000 becomes "1000元起". yearrate is shown unchanged.
		holder.product_money.setText(product.getMinshare()+"元起");
		holder.product_earn.setText(product.getYearrate());
		return convertView;
	}
	/**
	 * Kept as the row tag so recycled rows reuse these six views.
	 */
	public class ViewHolder {
		TextView product_name;
		TextView product_money;
		TextView product_earn;
		TextView product_term;
		TextView product_state;
		TextView product_code;
	}
}
