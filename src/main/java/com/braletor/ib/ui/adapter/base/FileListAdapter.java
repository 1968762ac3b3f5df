/*
 * Shows downloadable files, one per map in the given list. Each map needs "fileName" and "fileId"
 * and may carry "creator" and "createDate". Each row holds a DownloadButton. On every bind the
 * button gets the file id, the file name and the three click listeners currently stored in the
 * adapter. Listeners set after rows are drawn only reach a row when it is bound again. The
 * button's status is chosen by asking DownloadUtil whether a file named "fileId-fileName" already
 * exists locally.
 */
package com.braletor.ib.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.common.DownloadUtil;
import com.braletor.ib.widget.base.DownloadButton;

import java.util.List;
import java.util.Map;

public class FileListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * May be null. getCount then reports zero rows, so getView is never asked for an item.
	 */
	private List<Map<String, Object>> mItems;
	private View.OnClickListener downLoadFileListner;
	private View.OnClickListener openFileListner;
	private View.OnClickListener cancelDownLoadListner;
	public FileListAdapter(Context context, List<Map<String, Object>> files) {
		this.mItems = files;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
	    return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	   /**
	    * These listeners are stored, not attached here. getView copies them onto each row's
	    * DownloadButton, so set them before the list is first drawn or call notifyDataSetChanged
	    * afterwards.
	    */
	   public View.OnClickListener getDownLoadFileListner() {
	        return downLoadFileListner;
	    }

	    public void setDownLoadFileListner(View.OnClickListener downLoadFileListner) {
	        this.downLoadFileListner = downLoadFileListner;
	    }

	    public View.OnClickListener getOpenFileListner() {
	        return openFileListner;
	    }

	    public void setOpenFileListner(View.OnClickListener openFileListner) {
	        this.openFileListner = openFileListner;
	    }

	    public View.OnClickListener getCancelDownLoadListner() {
	        return cancelDownLoadListner;
	    }

	    public void setCancelDownLoadListner(View.OnClickListener cancelDownLoadListner) {
	        this.cancelDownLoadListner = cancelDownLoadListner;
	    }
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.download_file_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.fileName);
			
			viewHolder.button = (DownloadButton) convertView.findViewById(R.id.download_bt);
			viewHolder.createUser = (TextView) convertView.findViewById(R.id.tv_createUser);
            viewHolder.createDate = (TextView) convertView.findViewById(R.id.tv_createDate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
				
		// Both keys must be present and non-null, because toString is called on them with no
		// check. The optional fields below are checked before use.
		String fileName = mItems.get(position).get("fileName").toString();
		String fileId = mItems.get(position).get("fileId").toString();
        viewHolder.title.setText(fileName);
        viewHolder.button.setFileId(fileId);
        viewHolder.button.setFileName(fileName);
        // All three listeners are assigned again on every bind, so a recycled button never keeps
        // the listeners or file identity of the row it showed before.
        viewHolder.button.setOpenFileListner(openFileListner);
        viewHolder.button.setStopDownLoadListner(cancelDownLoadListner);
        viewHolder.button.setDownLoadFileListner(downLoadFileListner);
        
        Object creatorValue = mItems.get(position).get("creator");
        Object createDateValue = mItems.get(position).get("createDate");
        // A missing or null value becomes null here, and the label then shows only its prefix
        // text.
        String creator = creatorValue != null ? creatorValue.toString() : null;
        String createDate = createDateValue != null ? createDateValue.toString() : null;
        
        // The label is set in both branches so a recycled row never keeps the previous file's
        // creator.
        if( creator != null ){
        	viewHolder.createUser.setText("创建者:" + creator );
        }else{
        	viewHolder.createUser.setText("创建者:");
        }
        
        if( createDate != null ){
        	viewHolder.createDate.setText("创建时间:" + createDate );
        }else{
        	viewHolder.createDate.setText("创建时间:");
        }
        
        // The lookup name joins the id and the name with a hyphen. For example, fileId "42" and
        // fileName "a.pdf" check for "42-a.pdf".
        if (DownloadUtil.checkFileExist(fileId+"-"+fileName)) {
            // Status is set in both branches so a recycled button always reflects the file it now
            // shows.
            viewHolder.button.setStatus(3);
        } else {
            viewHolder.button.setStatus(1);
        }
		
		return convertView;
	}

	static class ViewHolder {
		public TextView title;
		public ImageView image;
		public DownloadButton button;
		public TextView createUser;
		public TextView createDate;
	}
}
