/*
 * Builds server URLs from connection settings in shared preferences and falls back to string
 * resources for unset keys. getServerUrl joins protocol, host, port and project id, and the other
 * getters append a fixed path segment. Preferences are read again on each call, so a changed
 * setting takes effect on the next call.
 */
package com.braletor.ib.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.braletor.R;

import java.io.Serializable;

public class UrlConfig implements Serializable {
  private static final long serialVersionUID = 8106863520630146944L;
  private static final String URL_SPLITTER = "/";

  public static final String LOGIN = "MLogin";
  public static final String LDOWNLOAD_BASE_URL = "ldownload.lmsp";
  public static final String LOGOUT = "logout";
  public static final String CONNECT = "connect";
  public static final String APK_DIR = "apkinstall";
  public static final String UPDATEXML = "update.xml";
  public static final String HTTP = "http://";
  public static final String HTTPS = "https://";

  /**
   * Uses the same key and default as getServerUrl, so both report the same host.
   */
  public static String getHost(Context ctx) {
    SharedPreferences sp = ConfigManager.getInstance(ctx).getSP();
    return sp.getString("ip_address", ctx.getString(R.string.default_host));
  }

  public static String getServerUrl(Context ctx) {
    SharedPreferences sp = ConfigManager.getInstance(ctx).getSP();
    String protocol = sp.getString("protocol", HTTP);
    String host = sp.getString("ip_address", ctx.getString(R.string.default_host));
    String port = sp.getString("port", ctx.getString(R.string.default_port));
    String projectId = sp.getString("project_id", ctx.getString(R.string.default_projectId));
    return protocol + host + ":" + port + URL_SPLITTER + projectId + URL_SPLITTER;
  }

  public static String getLoginUrl(Context ctx) {
    return getServerUrl(ctx) + LOGIN;
  }

  public static String getDownLoadUrl(Context ctx) {
    return getServerUrl(ctx) + LDOWNLOAD_BASE_URL;
  }

  public static String getConnectUrl(Context ctx) {
    return getServerUrl(ctx) + CONNECT;
  }

}
