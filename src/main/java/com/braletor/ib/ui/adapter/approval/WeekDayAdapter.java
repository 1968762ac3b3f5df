/*
 * Shows a list of Week entries, filling three text fields per row and a per-row delete control.
 * Whether each row's delete control shows comes from the public position-to-visibility map. The
 * constructor and refresh set every current position to GONE, so other code has to put
 * View.VISIBLE into the map to reveal a row's delete control. Tapping that control sends a delete
 * request through ApiManager with the entry's detail id. If the request fails, a toast is shown
 * and nothing changes. If it succeeds, the entry is removed locally, all remaining rows are hidden
 * again and the list redraws.
 */
package com.braletor.ib.ui.adapter.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braletor.R;
import com.braletor.ib.bean.Week;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.task.TaskParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekDayAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/** 是否显示删除图标 */
	public Map<Integer, Integer> visibleDeleteTv;
	private Context mContext;
	private List<Week> mItems;

	public WeekDayAdapter(Context context, List<Week> items) {
		this.mContext = context;
		this.mItems = items;
		layoutInflater = LayoutInflater.from(context);
		visibleDeleteTv = new HashMap<Integer, Integer>();
		// 不显示删除按钮
		for (int i = 0; i < items.size(); i++) {
			visibleDeleteTv.put(i, View.GONE);
		}
	}

	public void refresh(List<Week> items) {
		// Only the list reference is replaced. Map keys above the new size are kept, but getCount
		// no longer reaches them.
		mItems = items;
		// 不显示删除按钮
		for (int i = 0; i < items.size(); i++) {
			visibleDeleteTv.put(i, View.GONE);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Week, so callers must look entries up in their own
		// copy of the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.m_week_day_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView) convertView.findViewById(R.id.textView2);
			viewHolder.title = (TextView) convertView.findViewById(R.id.textView3);
			viewHolder.date1 = (TextView) convertView.findViewById(R.id.textView4);
			viewHolder.listDeleteTv = (TextView) convertView.findViewById(R.id.my_delete_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.date.setText(mItems.get(position).getDayOfWeek());
		viewHolder.title.setText(mItems.get(position).getDayOverview());
		viewHolder.date1.setText(mItems.get(position).getWorkAddr());
		// 判断是否隐藏删除按钮
		if (visibleDeleteTv != null && visibleDeleteTv.size() > 0) {
			// The map is keyed by position, not by item, so a visibility stays with the row slot
			// when the list changes.
			viewHolder.listDeleteTv.setVisibility(visibleDeleteTv.get(position));
		}
		// A new listener is attached on every bind because row views are recycled. Each listener
		// captures the position its view currently shows, so the tap removes the right entry.
		viewHolder.listDeleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskParams params = new TaskParams();
				params.put("id", mItems.get(position).getDetailId());
				try {
					// The request runs directly inside the click handler, and the local removal
					// waits until it returns without an AppException.
					ApiManager.delWeek(mContext, params.getParam());
				} catch (AppException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "删除失败!", Toast.LENGTH_LONG).show();
					return;
				}
				// remove(int) shifts every later entry down by one. That is why each remaining
				// index is reset to GONE instead of only the removed one.
				mItems.remove(position);
				for (int i = 0; i < mItems.size(); i++) {
					visibleDeleteTv.put(i, View.GONE);
				}
				notifyDataSetChanged();
				Toast.makeText(mContext, "删除成功!", Toast.LENGTH_LONG).show();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public TextView date;
		public TextView title;
		public TextView listDeleteTv;
		public TextView date1;
	}
}
