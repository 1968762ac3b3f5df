package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.TypeMes;

import java.util.List;

public class TypeAdapter extends SuperAdapter<TypeMes> {
	private LayoutInflater mInflater;
	private List<TypeMes> mData;

	public TypeAdapter(Context context, List<TypeMes> data) {
		super(context, data);
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_type_adapter, null);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.type_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TypeMes mes = mData.get(position);
		holder.type.setText(mes.getDvalue());
		return convertView;
	}

	public final class ViewHolder {
		TextView type;
	}
}
