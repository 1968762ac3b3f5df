/*
 * Parses a notification list response into NotificationBean rows for id, title, type, publisher
 * name and publish date. parse walks the "data" array and fills each field from its key, or from a
 * fixed placeholder text when the key is absent. The nested publish timestamp is formatted as a
 * yyyy-MM-dd string.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的公告列表类
 */
public class NotificationBean extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	private String ggid; // 公告id
	private String ggbt; // 公告标题
	private String gglx; // 公告类型
	private String fbzxm; // 发布者姓名
	private String fbsj; // 发布时间
	
	public String getGgid() {
		return ggid;
	}

	public void setGgid(String ggid) {
		this.ggid = ggid;
	}

	public String getGgbt() {
		return ggbt;
	}

	public void setGgbt(String ggbt) {
		this.ggbt = ggbt;
	}

	public String getGglx() {
		return gglx;
	}

	public void setGglx(String gglx) {
		this.gglx = gglx;
	}

	public String getFbzxm() {
		return fbzxm;
	}

	public void setFbzxm(String fbzxm) {
		this.fbzxm = fbzxm;
	}

	public String getFbsj() {
		return fbsj;
	}

	public void setFbsj(String fbsj) {
		this.fbsj = fbsj;
	}

	private final static String TAG = "NotificationBean";
	
	
	
	public static List<NotificationBean> parse(String jsonString) throws IOException, AppException {
		Log.i(TAG, "NotificationBean--解析服务器返回的数据" + jsonString);
		
		// One formatter and one Calendar are shared by all elements. Each element overwrites the
		// Calendar time before formatting, so no date carries over from one row to the next.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c =Calendar.getInstance();
		List<NotificationBean> list = new ArrayList<NotificationBean>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				NotificationBean notificationDBean = new NotificationBean();
				JSONObject obj = (JSONObject) data.get(i);
				
				// Only the id has no placeholder, so an element without ggid keeps a null id.
				if(obj.has("ggid")){
					notificationDBean.setGgid(obj.getString("ggid"));//公告id
				}
				
				if(obj.has("ggbt")){
					notificationDBean.setGgbt(obj.getString("ggbt"));//公告标题
				}else{
					notificationDBean.setGgbt("无标题");
				}
				
				if(obj.has("gglx")){
					notificationDBean.setGglx(obj.getString("gglx"));//公告类型
				}else{
					notificationDBean.setGglx("无公告类型");
				}
				
				if(obj.has("fbzxm")){
					notificationDBean.setFbzxm(obj.getString("fbzxm"));//发布者姓名
				}else{
					notificationDBean.setFbzxm("无发布者姓名");
				}
				
				// fbsj must be an object whose "time" string holds epoch milliseconds. For
				// example, "0" is 1970-01-01 in UTC, and the date shown depends on the device's
				// default time zone. A non-numeric value throws NumberFormatException and the
				// whole list fails.
				if(obj.has("fbsj")){//发布时间
					JSONObject subObj = obj.getJSONObject("fbsj");
					c.setTimeInMillis(Long.parseLong(subObj.getString("time")));
					notificationDBean.setFbsj(timeFormatter.format(c.getTime()));
				}else{
					notificationDBean.setFbsj("无发布时间");
				}
				
				list.add(notificationDBean);
			}
			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}
}
