/*
 * Base adapter for checkbox selection lists: subclasses supply only each item's display text, and
 * the adapter keeps a map from position to checked state alongside the item list. refresh replaces
 * the items, resets every position to unchecked and redraws. Callers read or change selections
 * through getIsSelected, and since changing the map does not notify the list, they must call
 * notifyDataSetChanged themselves to redraw.
 */
package com.braletor.ib.ui.adapter.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braletor.R;

import java.util.HashMap;
import java.util.List;

/**
 * 选择列表：每项一个名称与一个CheckBox，选中状态按位置记录
 */
public abstract class SelAdapter<T> extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<T> mItems;
    //保存每项CheckBox的选中状态
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public SelAdapter(Context context, List<T> items) {
        layoutInflater = LayoutInflater.from(context);
        // items must not be null, because refresh reads its size.
        refresh(items);
    }

    public void refresh(List<T> items) {
        mItems = items;
        // Selections are keyed by position, so they are cleared whenever the list changes; without
        // this, old checks would land on whatever items now sit at those positions.
        isSelected.clear();
        // For example, three items give keys 0, 1 and 2, all set to false.
        for (int i = 0; i < items.size(); i++) {
            isSelected.put(i, false);
        }
        notifyDataSetChanged();
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /** 列表中显示的名称 */
    protected abstract String getText(T item);

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.m_sel_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.m_schedule_list_title);
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.m_sel_cb);
            // The holder is stored in the row's tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(getText(mItems.get(position)));
        // Every position has an entry after refresh; a removed key would give null, and unboxing
        // it would throw.
        viewHolder.cb.setChecked(isSelected.get(position));
        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
        public CheckBox cb;
    }
}
