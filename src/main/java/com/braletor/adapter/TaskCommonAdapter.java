/*
 * Shows TaskMes entries as rows with task name, quantity and cycle. getView inflates a row only
 * when no recycled view is passed in, and caches its three text views in a ViewHolder stored as
 * the row tag. It then copies the three fields of the entry at that position into them unchanged.
 */
package com.braletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.TaskMes;

import java.util.List;

public class TaskCommonAdapter extends SuperAdapter<TaskMes>{
	private LayoutInflater mInflater;
	private List<TaskMes> mData;
	public TaskCommonAdapter(Context context,List<TaskMes> data) {
		super(context, data);
		this.mInflater = LayoutInflater.from(context);
		this.mData =data;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_task_adapter, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.rw_title);
			holder.mTaskCount = (TextView) convertView.findViewById(R.id.rw_number);
			holder.mTaskPeriod = (TextView) convertView.findViewById(R.id.rw_period);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// mData is the list handed to the constructor, so position must be below its current size.
		TaskMes taskMes = mData.get(position);
		holder.mTitle.setText(taskMes.getTask_name());
		holder.mTaskCount.setText(taskMes.getTask_quantity());
		holder.mTaskPeriod.setText(taskMes.getTask_cycle());
		return convertView;
	}
	/**
	 * Reused through the row tag so each row view is searched for its three text views only once.
	 */
	public class ViewHolder {
		TextView mTitle;
		TextView mTaskCount;
		TextView mTaskPeriod;
	}
	
}
