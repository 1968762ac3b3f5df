/*
 * Backs a list of weekly reports: each row shows the report time, the previous-week text, a state
 * name and a delete label whose visibility is read from the public visibleDeleteTv map, keyed by
 * position. Construction and refresh set all positions to GONE. Tapping the label passes the
 * report id to ApiManager.delWeek. If that throws AppException, only a failure toast follows;
 * otherwise the report is removed, every label is hidden and the list redraws.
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

public class WeekAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context mContext;
    private List<Week> mItems;
    //保存每项删除按钮的显示状态
    public Map<Integer,Integer> visibleDeleteTv;

    public WeekAdapter(Context context, List<Week> items) {
        mContext = context;
        // The given list is shared rather than copied, so a delete here also shortens the caller's
        // list.
        mItems = items;
        layoutInflater = LayoutInflater.from(context);

        visibleDeleteTv = new HashMap<Integer, Integer>();
        for(int i=0;i<items.size();i++){
            visibleDeleteTv.put(i, View.GONE);
        }
    }

    public void refresh(List<Week> items) {
        mItems = items;

        // Only the new list's positions are reset to GONE; keys above its size survive from
        // earlier lists but are never looked up.
        for(int i=0;i<items.size();i++){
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
        // getItem yields the position, not the Week, so callers get an Integer back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // 初始化ViewHolder
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = layoutInflater.inflate(
                    R.layout.m_week_list_item, null);

            viewHolder = new ViewHolder();

            // 获取控件对象
            viewHolder.date = (TextView) convertView
                    .findViewById(R.id.m_schedule_list_date);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.m_schedule_list_title);
            viewHolder.date1 = (TextView) convertView
                    .findViewById(R.id.m_schedule_list_date1);
            viewHolder.listDeleteTv = (TextView) convertView
                    .findViewById(R.id.my_delete_tv);
            // 设置控件集到convertView
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置标题
        viewHolder.date.setText(mItems.get(position).getReportTime());
        // Report time, previous-week text and state name fill the date, title and date1 views in
        // that order.
        viewHolder.title.setText(mItems.get(position).getPreWeekView());
        viewHolder.date1.setText(mItems.get(position).getInsStateName());
        //根据保存的状态设置删除按钮的显示
        if (visibleDeleteTv != null && visibleDeleteTv.size() > 0) {
            // Visibility is applied on each bind because a recycled row carries over whatever
            // state it last had. It is skipped while the map is empty.
            viewHolder.listDeleteTv.setVisibility(visibleDeleteTv.get(position));
        }
        // The click handler is rebuilt on each bind so that it captures the position now shown by
        // this view.
        viewHolder.listDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskParams params = new TaskParams();
                params.put("id", mItems.get(position).getReportId());
                try {
                    // The delete request blocks the click handler until it returns; an
                    // AppException stops the handler before the list is touched.
                    ApiManager.delWeek(mContext, params.getParam());
                } catch (AppException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "删除失败!", Toast.LENGTH_LONG).show();
                    return;
                }
                // The removal shifts every later report up by one, so all positions are reset to
                // GONE. Removing row 0 of 3 leaves rows 0 and 1, both without a visible delete
                // label.
                mItems.remove(position);
                for(int i=0;i<mItems.size();i++){
                    visibleDeleteTv.put(i, View.GONE);
                }
                notifyDataSetChanged();
                Toast.makeText(mContext, "删除成功!", Toast.LENGTH_LONG).show();
            }
        });

        return convertView;
    }

    /**
     * Caches the row's four views so that recycled rows skip repeated findViewById lookups.
     */
    static class ViewHolder {

        public TextView title;
        public TextView date;
        public TextView date1;
        public TextView listDeleteTv;
    }

}
