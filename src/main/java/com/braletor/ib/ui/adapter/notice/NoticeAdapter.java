/*
 * Shows a list of Notice entries, with a date, a title and a creator per row. Each row also has a
 * confirmation marker that appears only when the notice reports that it needs confirmation. Rows
 * are recycled through a ViewHolder kept in the view's tag. refresh swaps in a new list and
 * redraws.
 */
package com.braletor.ib.ui.adapter.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.bean.Notice;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater inf;
	private Context mContext;
	private List<Notice> mItems;

	/**
	 * The list must be non-null, because getCount calls size on it with no check.
	 */
	public NoticeAdapter(Context context, List<Notice> items) {
		this.mContext = context;
		this.mItems = items;
		inf = LayoutInflater.from(context);
	}

	public void refresh(List<Notice> items) {
		// Replaces the reference instead of copying, so later changes the caller makes to this
		// list show up on the next redraw.
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Notice.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// Views are inflated only when there is no recycled row. Otherwise the ViewHolder stored
		// in the tag avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = inf.inflate(R.layout.m_notice_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView) convertView.findViewById(R.id.m_notice_list_date);
			viewHolder.title = (TextView) convertView.findViewById(R.id.m_notice_list_title);
			viewHolder.creator = (TextView) convertView.findViewById(R.id.m_notice_list_creator);
			viewHolder.needConfirm = (TextView) convertView.findViewById(R.id.m_notice_list_needConfirm);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.date.setText(mItems.get(position).getDate());
		viewHolder.title.setText(mItems.get(position).getTitle());
		viewHolder.creator.setText(mItems.get(position).getCreator());
		// Visibility is set in both branches because a recycled row may still be showing the
		// marker from an earlier notice.
		if (mItems.get(position).isNeedConfirm()) {
			viewHolder.needConfirm.setVisibility(View.VISIBLE);
		} else {
			viewHolder.needConfirm.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView date;
		public TextView title;
		public TextView creator;
		public TextView needConfirm;
	}
}
