/*
 * Backs a list of customer contacts: each row shows the contact name, the customer name and a
 * delete label whose visibility comes from the public visibleDeleteTv map, keyed by position.
 * Construction and refresh hide every label. A tap on a label sends that contact's id to
 * ApiManager.delLink. A thrown AppException leaves the list unchanged and shows a failure toast;
 * success removes the row, hides all labels and redraws.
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
import com.braletor.ib.bean.Link;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.task.TaskParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context mContext;
    private List<Link> mItems;
    //保存每项删除按钮的显示状态
    public Map<Integer,Integer> visibleDeleteTv;

    public LinkAdapter(Context context, List<Link> items) {
        mContext = context;
        // The caller's list object is held directly, so deletions made here shrink it as well.
        mItems = items;
        layoutInflater = LayoutInflater.from(context);

        visibleDeleteTv = new HashMap<Integer, Integer>();
        for(int i=0;i<items.size();i++){
            visibleDeleteTv.put(i, View.GONE);
        }
    }

    public void refresh(List<Link> items) {
        mItems = items;

        // Only positions within the new list are reset; larger keys from an earlier, longer list
        // are left in the map but are never read.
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
        // Hands back the position as an Integer rather than the Link at that position.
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
                    R.layout.m_link_list_item, null);

            viewHolder = new ViewHolder();

            // 获取控件对象
            viewHolder.date = (TextView) convertView
                    .findViewById(R.id.m_schedule_list_date);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.m_schedule_list_title);
            viewHolder.listDeleteTv = (TextView) convertView
                    .findViewById(R.id.my_delete_tv);
            // 设置控件集到convertView
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置标题
        viewHolder.date.setText(mItems.get(position).getConctName().toString());
        // The contact name goes in the view bound as date and the customer name in title.
        // getConctName must not return null, since toString is called on it.
        viewHolder.title.setText(mItems.get(position).getCustName());
        //根据保存的状态设置删除按钮的显示
        if (visibleDeleteTv != null && visibleDeleteTv.size() > 0) {
            // Reapplied on each bind because recycled rows keep the last visibility they were
            // given. An empty map skips this step.
            viewHolder.listDeleteTv.setVisibility(visibleDeleteTv.get(position));
        }
        // The listener is replaced on every bind so that a recycled row deletes the item it
        // currently shows.
        viewHolder.listDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskParams params = new TaskParams();
                params.put("id", mItems.get(position).getMbcustConctId());
                try {
                    // Runs synchronously inside the click handler; the toast and list update wait
                    // for it.
                    ApiManager.delLink(mContext, params.getParam());
                } catch (AppException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "删除失败!", Toast.LENGTH_LONG).show();
                    return;
                }
                // After removal the positions after the deleted one shift down, so all labels are
                // reset to GONE. Deleting row 0 of 2, for instance, leaves one row at position 0,
                // hidden.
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

    static class ViewHolder {

        public TextView title;
        public TextView date;
        public TextView listDeleteTv;
    }

}
