/*
 * Checks a server for a newer build of the app, downloads that APK to external storage on a
 * background thread and opens it in the system installer. The constructor reads the installed
 * version code. checkUpdate fills the new-version fields from ApiManager and sets hasNewVersion to
 * true when the server's code is larger. showDownloadDialog and downloadPackage post message codes
 * to updateHandler, which turns each code into one UpdateCallback call on the handler's thread.
 * cancelDownload sets a flag that the download loop checks after each chunk, and update hands the
 * saved file to the installer.
 */
package com.braletor.ib.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateManager {
  /**
   * Values of msg.what handled by updateHandler; each one selects exactly one UpdateCallback
   * method.
   */
  private static final int UPDATE_CHECKCOMPLETED = 1;
  private static final int UPDATE_DOWNLOADING = 2;
  private static final int UPDATE_DOWNLOAD_ERROR = 3;
  private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
  private static final int UPDATE_DOWNLOAD_CANCELED = 5;

  /**
   * downloadPackage writes to this name under the external-storage "apk" folder and update() opens
   * the same path, so both must keep using it.
   */
  public static final String UPDATE_SAVENAME = "lmsp-ib-android.apk";

  private String apkName;
  private String curVersion;
  private int curVersionCode;
  private String newVersion;
  private int newVersionCode;
  private String updateInfo;
  private boolean hasNewVersion = false;
  /**
   * Written by the download thread and read later when the handler processes UPDATE_DOWNLOADING,
   * so a callback can see a newer value than the one set when the message was posted.
   */
  private int progress;
  /**
   * Set by cancelDownload on the caller's thread and read by the download loop after each chunk
   * has been written.
   */
  private boolean canceled;

  private UpdateCallback callback;
  private Context ctx;

  public UpdateManager(Context context, UpdateCallback callback) {
    this.ctx = context;
    this.callback = callback;
    this.canceled = false;
    // Read once here so that checkUpdate has the installed code to compare against.
    getCurVersion();
  }

  public String getApkName() {
    return apkName;
  }

  public void setApkName(String apkName) {
    this.apkName = apkName;
  }

  public String getNewVersionName() {
    return newVersion;
  }

  public String getUpdateInfo() {
    return updateInfo;
  }

  public Boolean getHasNewVersion() {
    return hasNewVersion;
  }

  public void setHasNewVersion(Boolean hasNewVersion) {
    this.hasNewVersion = hasNewVersion;
  }

  private void getCurVersion() {
    try {
      PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
      curVersion = pInfo.versionName;
      curVersionCode = pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("update", e.getMessage());
      // Fallback when the package lookup fails: with version code 1, any server code above 1
      // counts as newer.
      curVersion = "1.1.1000";
      curVersionCode = 1;
    }
  }

  /**
   * Runs ApiManager.getLastVersion on the calling thread, and a null result leaves every field
   * unchanged. For example, installed code 12 with server "13" sets hasNewVersion. Server "12"
   * leaves the flag at its previous value, because it is never cleared here.
   */
  public void checkUpdate() {
    Map<String, String> updateVerInfo = ApiManager.getLastVersion(ctx);
    if (updateVerInfo != null) {
      try {
        newVersionCode = Integer.parseInt(updateVerInfo.get("versionCode"));
        newVersion = updateVerInfo.get("version");
        apkName = updateVerInfo.get("apkName");
        updateInfo = updateVerInfo.get("updateInfo");
        if (newVersionCode > curVersionCode) {
          hasNewVersion = true;
        }
      } catch (NumberFormatException e) {

        // versionCode is parsed first, so a non-numeric value throws before version, apkName and
        // updateInfo are assigned, and they keep their earlier values.
        Log.e("checkUpdate", e.getMessage());

      }
    }
  }


  /**
   * Created without a Looper argument, so it binds to the thread that constructs UpdateManager.
   * That thread needs a Looper, and every callback runs on it.
   */
  Handler updateHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case UPDATE_CHECKCOMPLETED:
          callback.checkUpdateCompleted(hasNewVersion, curVersion, newVersion, updateInfo);
          break;

        case UPDATE_DOWNLOADING:
          callback.downloadProgressChanged(progress);
          break;

        case UPDATE_DOWNLOAD_ERROR:
          callback.downloadCompleted(false);
          break;

        case UPDATE_DOWNLOAD_COMPLETED:
          callback.downloadCompleted(true);
          break;

        case UPDATE_DOWNLOAD_CANCELED:
          callback.downloadCanceled();
          break;
      }
    }
  };




  public void update() {
    Intent intent = new Intent(Intent.ACTION_VIEW);

    // The path must match the one downloadPackage writes to, or the installer opens a missing
    // file.
    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/apk", UPDATE_SAVENAME)), "application/vnd.android.package-archive");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    ctx.startActivity(intent);

  }


  /**
   * Only posts the check result to checkUpdateCompleted and starts no download itself, so
   * checkUpdate should run first for the fields to be filled.
   */
  public void showDownloadDialog() {
    updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
  }

  public void downloadPackage() {
    // Cleared before the thread starts, so an earlier cancel does not stop this new download.
    canceled = false;
    String apkPath = Environment.getExternalStorageDirectory() + "/apk";
    File dir = new File(apkPath);
    if (!dir.exists())
      dir.mkdir();

    new Thread() {
      public void run() {
        HttpGet request = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
          String url = new StringBuilder(UrlConfig.getServerUrl(ctx)).append(UrlConfig.APK_DIR).append("/").append(apkName).toString();
          Log.e("apk_download_url", url);
          DefaultHttpClient client = HttpHelper.getHttpClient(ctx);
          request = new HttpGet();
          HttpParams httpParams = client.getParams();
          // 30 s to connect and 50 s of socket inactivity before the request fails and reaches the
          // catch below.
          HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
          HttpConnectionParams.setSoTimeout(httpParams, 50000);

          request.setURI(new URI(url));

          HttpResponse response = client.execute(request);
          int statusCode = response.getStatusLine().getStatusCode();

          if (statusCode != HttpStatus.SC_OK) {
            // A status other than 200 is caught below and reported as UPDATE_DOWNLOAD_ERROR.
            throw AppException.http(statusCode);
          }
          is = response.getEntity().getContent();
          Long length = response.getEntity().getContentLength();

          File file = new File(Environment.getExternalStorageDirectory() + "/apk", UPDATE_SAVENAME);
          if (file.exists())
            file.delete();
          fos = new FileOutputStream(file);
          byte[] b = new byte[1024];
          int charb = -1;
          int count = 0;
          do {
            charb = is.read(b);
            count += charb;
            // For example, 512000 bytes read of a 1024000-byte length gives progress 50.
            progress = (int) (((float) count / length) * 100);
            // 更新进度
            updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOADING));
            // A read of -1 marks the end of the stream. Completion is posted and the loop leaves
            // before writing anything.
            if (charb <= 0) {
              updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
              break;
            }
            fos.write(b, 0, charb);
          } while (!canceled); // 点击取消就停止下载.
          // The loop ends either through the break, where charb is at most 0, or through the
          // cancel flag. A positive charb therefore means the user cancelled.
          if (charb > 0) // 读完前停下的是取消
            updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
        } catch (Throwable e) {
          // The message text travels in obj, but the handler only reports
          // downloadCompleted(false).
          updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
        } finally {
          // 连接,输入流,输出流关闭
          if (request != null)
            request.abort();
          // Close failures are ignored, because the outcome has already been posted.
          try {
            if (fos != null)
              fos.close();
            if (is != null)
              is.close();
          } catch (IOException e) {
          }
        }
      }
    }.start();
  }

  public void cancelDownload() {
    canceled = true;
  }


  /**
   * Every method is called from updateHandler, so all run on the thread that created
   * UpdateManager.
   */
  public interface UpdateCallback {
    public void checkUpdateCompleted(Boolean hasUpdated, String curVersion, String newVersion, String updateInfo);

    public void downloadProgressChanged(int progress);

    public void downloadCompleted(Boolean sucess);

    public void downloadCanceled();
  }

}
