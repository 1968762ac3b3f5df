/*
 * Fills each row of a Schedule list with the item's title and date, and inflates the row layout
 * only when no recycled view is passed in.
 */
package com.braletor.ib.ui.adapter.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.adapter.SuperAdapter;
import com.braletor.ib.bean.Schedule;

import java.util.List;

/**
 * 流程列表适配器：标题与日期
 */
public class ScheduleAdapter extends SuperAdapter<Schedule> {
	private LayoutInflater layoutInflater;

	public ScheduleAdapter(Context context, List<Schedule> items) {
		super(context, items);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// With a null parent, the row root's layout parameters are dropped and the list
			// applies its default size.
			convertView = layoutInflater.inflate(R.layout.m_schedule_list_item, null);
		}
		// The two text views are looked up again on every call instead of being cached in a
		// holder.
		Schedule item = (Schedule) getItem(position);
		((TextView) convertView.findViewById(R.id.m_schedule_list_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.m_schedule_list_date)).setText(item.getDate());
		return convertView;
	}
}
