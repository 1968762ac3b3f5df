/*
 * Button that changes its label and its click target with the download status set through
 * setStatus. Callers register one listener per state and attach the file id, name and download id
 * for those listeners to read. Each click goes to the listener of the current status and receives
 * this button as the view.
 */
package com.braletor.ib.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 附件下载按钮：1未下载时下载，2下载中时取消，3已下载时打开
 */
public class DownloadButton extends Button implements View.OnClickListener {
	private String fileId;
	private String fileName;
	/**
	 * A boxed Long, so it can stay null until a download has been started.
	 */
	private Long mDownloadId;
	/**
	 * 1 not downloaded, 2 downloading, any other value downloaded. It starts at 0, so a button
	 * whose status was never set acts as downloaded but keeps its layout text.
	 */
	private int status;
	private OnClickListener downLoadFileListner;
	private OnClickListener stopDownLoadListner;
	private OnClickListener openFileListner;

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getmDownloadId() {
		return mDownloadId;
	}

	public void setmDownloadId(Long downloadId) {
		mDownloadId = downloadId;
	}

	public void setDownLoadFileListner(OnClickListener listener) {
		downLoadFileListner = listener;
	}

	public void setStopDownLoadListner(OnClickListener listener) {
		stopDownLoadListner = listener;
	}

	public void setOpenFileListner(OnClickListener listener) {
		openFileListner = listener;
	}

	public void setStatus(int status) {
		this.status = status;
		setText(status == 1 ? "下载" : status == 2 ? "取消" : "打开");
	}

	@Override
	public void onClick(View v) {
		OnClickListener listener = status == 1 ? downLoadFileListner : status == 2 ? stopDownLoadListner : openFileListner;
		if (listener != null) {
			// Passes this button, not v, so the listener can cast it back and read fileId,
			// fileName and mDownloadId.
			listener.onClick(this);
		}
	}
}
