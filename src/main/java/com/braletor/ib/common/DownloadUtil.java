/*
 * Hands attachment downloads to the system DownloadManager and later finds and opens the saved
 * file. downLoadFile builds the URL from UrlConfig plus the encoded fileId, sends the session
 * cookie from HttpHelper, and saves into the public Downloads directory as fileId-fileName.
 * checkFileExist and openFile look in that same directory through file(), so callers must pass the
 * combined name.
 */
package com.braletor.ib.common;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 附件下载：由系统下载到公共下载目录，文件名为"文件ID-文件名"
 */
public class DownloadUtil {

	/**
	 * 开始下载，返回下载ID，不能下载时返回0
	 */
	public static Long downLoadFile(String fileId, String fileName, Context context, DownloadManager downloadManager) {
		try {
			Uri uri = Uri.parse(UrlConfig.getDownLoadUrl(context) + "?fileId=" + Uri.encode(fileId));
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.addRequestHeader("Cookie", HttpHelper.getCookie());
			request.setTitle(fileName);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileId + "-" + fileName);
			// enqueue returns the system download ID, which callers use to track the download.
			return downloadManager.enqueue(request);
		} catch (RuntimeException e) {
			// A runtime error while parsing the URI, building the request or setting the
			// destination is shown as a toast, and 0 is returned as the failure value.
			UIHelper.ToastMessage(context, "无法下载：" + e.getMessage());
			return 0L;
		}
	}

	public static boolean checkFileExist(String name) {
		return file(name).exists();
	}

	/**
	 * 用能打开该类型文件的应用打开下载的文件
	 */
	public static void openFile(String name, Context context) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file(name)), type == null ? "*/*" : type);
		// NEW_TASK lets a non-Activity context start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UIHelper.ToastMessage(context, "没有可以打开该文件的应用");
		}
	}

	private static File file(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
	}
}
