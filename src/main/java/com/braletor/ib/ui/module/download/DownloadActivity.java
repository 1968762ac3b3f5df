/*
 * Shows a list of files received as a JSON string extra and lets the user download, cancel or open
 * each one through the system DownloadManager. Each row's DownloadButton is stored in
 * viewContainer under the download id it is given, so the completion broadcast can find that
 * button and set it to status 3. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the activity.
 */
package com.braletor.ib.ui.module.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ib.common.DownloadUtil;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.ui.adapter.base.FileListAdapter;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.widget.base.DownloadButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends BaseActivity {

	private DownloadManager downloadManager;
	private ListView fileLstview;
	/**
	 * Download id to the button that started it; entries are added when a download starts and
	 * removed on cancel, and the receiver looks buttons up here.
	 */
	private Map<Long, View> viewContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are set before the layout and listeners are built, since the click listeners
		// and the receiver read them.
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		viewContainer = new HashMap<Long, View>(); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file_list);
		prepareView();
		// 注册一个广播，用于监听系统下载完成后的通知信息
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	private void prepareView() {
		// 创建一个list
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// Each element must be an object with string keys fileId, fileName, creator and
		// createDate; a missing key throws JSONException.
		String filesStr = getIntent().getStringExtra("files");
		// Any parse error aborts the whole list: no adapter is set, so the screen stays empty and
		// only a toast is shown.
		try {
			JSONArray filesJArr = new JSONArray(filesStr);
			for (int i = 0; i < filesJArr.length(); i++) {
				JSONObject fileJsonObj = filesJArr.getJSONObject(i);
				// 创建一个Map，用来储存信息
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("fileId", fileJsonObj.getString("fileId"));
				map.put("fileName", fileJsonObj.getString("fileName"));
				map.put("creator", fileJsonObj.getString("creator"));
				map.put("createDate", fileJsonObj.getString("createDate"));
				data.add(map);
			}
			fileLstview = (ListView) findViewById(R.id.fileList);
			// A zero cache color hint keeps the list from drawing a solid background while
			// scrolling.
			fileLstview.setCacheColorHint(0);
			FileListAdapter listItemAdapter = new FileListAdapter(this, data);
			// The three listeners route button clicks in each row back to this activity.
			listItemAdapter.setDownLoadFileListner(downloadFileListner);
			listItemAdapter.setOpenFileListner(openFileListner);
			listItemAdapter.setCancelDownLoadListner(cancelDownLoadListner);
			fileLstview.setAdapter(listItemAdapter);
		} catch (JSONException jsone) {
			Log.e("downloadfileErr", jsone.toString());
			UIHelper.ToastMessage(this, "获取数据解析异常!");
		}

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// 获得下载ID
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadButton button = (DownloadButton) viewContainer
						.get(Long.valueOf(downId));
				// Null when the id was never stored here or was removed by cancel.
				if (button != null)
					button.setStatus(3);
			}
		}

	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void onBackToDetailClick(View v) {
		finish();
	}

	private View.OnClickListener downloadFileListner = new View.OnClickListener() {

		public void onClick(View v) {
			DownloadButton button = (DownloadButton) v;
			String fileId = button.getFileId();
			String fileName = button.getFileName();
			Long downId = DownloadUtil.downLoadFile(fileId, fileName,
					DownloadActivity.this, downloadManager);
			// A returned id of 0 means the download did not start, so the button keeps its status
			// and nothing is tracked.
			if(downId.longValue()!=0){
				((DownloadButton) v).setmDownloadId(downId);
				((DownloadButton) v).setStatus(2);
				viewContainer.put(downId, v);
			}
		}
	};
	
	private View.OnClickListener cancelDownLoadListner = new View.OnClickListener() {
		public void onClick(View v) {
			DownloadButton button = (DownloadButton) v;
			button.setStatus(1);
			Long downId = button.getmDownloadId();
			// The entry is dropped before the download is removed, so a later completion broadcast
			// for this id finds no button.
			viewContainer.remove(downId);
			downloadManager.remove(downId);
		}
	};
	
	private View.OnClickListener openFileListner = new View.OnClickListener() {

		public void onClick(View v) {
			DownloadButton button = (DownloadButton) v;
			String fileId = button.getFileId();
			String fileName = button.getFileName();
			// The name passed is the file id, a dash, then the file name, e.g. id 12 and "a.pdf"
			// give "12-a.pdf".
			DownloadUtil.openFile(fileId + "-" + fileName, DownloadActivity.this);
		}
	};
}
