/*
 * Feeds an expandable list whose groups are the entries of the dataSource array, titled from the
 * parallel group array, with each child a string-keyed map shown in four text fields. Group rows
 * switch between a right and a down arrow by expanded state. Child rows choose which map keys to
 * show by group index: group 0, group 1 and every later group each read a different set of keys.
 * Child rows are reported as not selectable.
 */
package com.braletor.ib.ui.adapter.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.R;

import java.util.List;
import java.util.Map;

public class ScheduleDetailAdapter extends BaseExpandableListAdapter {

    private LayoutInflater layoutInflater;
    private Context mContext;
    private List<Map<String, Object>>[] dataSource;
    private String[][] mItems;
    private String[] group;

    /**
     * group needs at least as many entries as childData: the group count comes from childData,
     * while titles are read from group at the same index.
     */
    public ScheduleDetailAdapter(Context context,String[] group,
                              List<Map<String, Object>>[] childData) {
        mContext = context;
        this.group=group;
        layoutInflater = LayoutInflater.from(context);
        dataSource = childData;
    }

    @Override
    public int getGroupCount() {
        // Each entry of dataSource must be a non-null list, since getChildrenCount takes its size.
        return dataSource.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return dataSource[groupPosition].size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dataSource[groupPosition].get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // 初始化分组GroupHolder
        GroupHolder groupHolder = null;

        if(convertView == null)
        {
            // 获取分组项布局文件的视图
            convertView = layoutInflater.inflate(R.layout.m_approval_schedule_group_item, null);

            groupHolder = new GroupHolder();

            // 获取控件对象
            groupHolder.g_arrow = (ImageView) convertView
                    .findViewById(R.id.m_approval_group_arrow);

            groupHolder.g_title = (TextView) convertView
                    .findViewById(R.id.m_approval_group_title);

            convertView.setTag(groupHolder);
        }else
        {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // The arrow is set on every bind because a recycled group view keeps its last image. A
        // collapsed group shows the right-pointing arrow and an expanded one the downward arrow.
        if(!isExpanded)
            groupHolder.g_arrow.setImageResource(R.drawable.m_approval_list_arrow_r);
        else
            groupHolder.g_arrow.setImageResource(R.drawable.m_approval_list_arrow_d);

        groupHolder.g_title.setText(group[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup viewGroup) {
        // 初始化ViewHolder
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = layoutInflater.inflate(
                    R.layout.m_approval_schedule_child_item, null);

            viewHolder = new ViewHolder();

            // 获取控件对象
            viewHolder.text1 = (TextView) convertView
                    .findViewById(R.id.m_schedule_child_text_1);
            viewHolder.text2 = (TextView) convertView
                    .findViewById(R.id.m_schedule_child_text_2);
            viewHolder.text3 = (TextView) convertView
                    .findViewById(R.id.m_schedule_child_text_3);
            viewHolder.text4 = (TextView) convertView
                    .findViewById(R.id.m_schedule_child_text_4);

            // 设置控件集到convertView
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 根据分组设置子项内容
        if(groupPosition == 0)
        {
            // Group 0 rows show date, code, detail and id. Each key must map to a non-null value,
            // because toString is called on each.
            viewHolder.text1.setText(dataSource[groupPosition].get(childPosition).get("date").toString());
            viewHolder.text2.setText(dataSource[groupPosition].get(childPosition).get("code").toString());
            viewHolder.text3.setText(dataSource[groupPosition].get(childPosition).get("detail").toString());
            viewHolder.text4.setText(dataSource[groupPosition].get(childPosition).get("id").toString());
        }
        else if(groupPosition == 1)
        {
            // Group 1 rows show date, detail and tool in the first three fields.
            viewHolder.text1.setText(dataSource[groupPosition].get(childPosition).get("date").toString());
            viewHolder.text2.setText(dataSource[groupPosition].get(childPosition).get("detail").toString());
            viewHolder.text3.setText(dataSource[groupPosition].get(childPosition).get("tool").toString());
            // The fourth field is cleared so that a view recycled from a group 0 row, for example
            // one showing an id, does not keep that text.
            viewHolder.text4.setText("");
        }else{
            // Every group after group 1 shows date, name, detail and result, so the maps for a
            // third or later group must all carry these four keys.
            viewHolder.text1.setText(dataSource[groupPosition].get(childPosition).get("date").toString());
            viewHolder.text2.setText(dataSource[groupPosition].get(childPosition).get("name").toString());
            viewHolder.text3.setText(dataSource[groupPosition].get(childPosition).get("detail").toString());
            viewHolder.text4.setText(dataSource[groupPosition].get(childPosition).get("result").toString());
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves as not selectable, so the list does not treat them as
        // selectable items.
        return false;
    }

    /**
     * Holds a group row's arrow and title so that rebinding a recycled view skips findViewById.
     */
    static class GroupHolder {
        public ImageView g_arrow;
        public TextView g_title;
    }

    /**
     * Holds the four child text fields; what each field shows depends on the group, not on the
     * field.
     */
    static class ViewHolder {
        public TextView text1;
        public TextView text2;
        public TextView text3;
        public TextView text4;
    }

}
