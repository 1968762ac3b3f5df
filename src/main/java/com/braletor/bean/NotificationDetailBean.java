/*
 * Parses a single notification detail: only the first element of the response's "data" array is
 * read, and its fields are copied onto one NotificationDetailBean. Missing keys are replaced with
 * fixed placeholder strings. The publish and expiry timestamps arrive as nested objects with an
 * epoch-millisecond "time" string and are formatted as yyyy-MM-dd dates.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的公告详情类
 */
public class NotificationDetailBean extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	/**
	 * This id is held as a Long, unlike the String id in the list bean, because parse reads it
	 * with getLong.
	 */
	private Long ggid; //公告id
	private String ggbt; //公告标题
	private String gglx; //公告类型
	private String ggnr; //公告内容
	private String fbzid; //发布者id
	private String fbzxm; //发布者姓名
	private String fbsj; //发布时间
	private String sxsj; //失效时间
	private String orgId;
	private String fjid;
	private List<Map<String, Object>> docs;
	
	public Long getGgid() {
		return ggid;
	}

	public void setGgid(Long ggid) {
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

	public String getGgnr() {
		return ggnr;
	}

	public void setGgnr(String ggnr) {
		this.ggnr = ggnr;
	}
	
	public String getFbzid() {
		return fbzid;
	}

	public void setFbzid(String fbzid) {
		this.fbzid = fbzid;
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

	public String getSxsj() {
		return sxsj;
	}

	public void setSxsj(String sxsj) {
		this.sxsj = sxsj;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public List<Map<String, Object>> getDocs() {
		return docs;
	}

	public void setDocs(List<Map<String, Object>> docs) {
		this.docs = docs;
	}


	
	public String getFjid() {
		return fjid;
	}

	public void setFjid(String fjid) {
		this.fjid = fjid;
	}
	
	


	private final static String TAG = "NotificationDetailBean";
	
	
	
	/**
	 * An empty "data" array is not an error: the bean comes back with every field null, so callers
	 * see an all-null bean rather than an exception. Elements after the first are ignored.
	 */
	public static NotificationDetailBean parse(String jsonString) throws IOException, AppException {
		Log.i(TAG, "NotificationDetailBean--解析服务器返回的数据" + jsonString);
		
		SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c =Calendar.getInstance();
		NotificationDetailBean notificationDBean = new NotificationDetailBean();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray data = jsonObject.getJSONArray("data");
			if(data.length()!=0){
				JSONObject obj = (JSONObject) data.get(0);
				
				// ggid has no placeholder, so it stays null when absent. A value that getLong
				// cannot read as a number fails the whole parse.
				if(obj.has("ggid")){
					notificationDBean.setGgid(obj.getLong("ggid"));//公告id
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
				
				if(obj.has("ggnr")){
					notificationDBean.setGgnr(obj.getString("ggnr"));//公告内容
				}else{
					notificationDBean.setGgnr("无公告内容");
				}
				
				if(obj.has("fbzid")){
					notificationDBean.setFbzid(obj.getString("fbzid"));//发布者id
				}else{
					notificationDBean.setFbzid("无发布者id");
				}
				
				if(obj.has("fbzxm")){
					notificationDBean.setFbzxm(obj.getString("fbzxm"));//发布者姓名
				}else{
					notificationDBean.setFbzxm("无发布者姓名");
				}
				
				// The shared Calendar is set here and then reset for sxsj below. Each format call
				// uses the time just set, so the two dates cannot mix.
				if(obj.has("fbsj")){//发布时间
					JSONObject subObj = obj.getJSONObject("fbsj");
					c.setTimeInMillis(Long.parseLong(subObj.getString("time")));
					notificationDBean.setFbsj(timeFormatter.format(c.getTime()));
					
				}else{
					notificationDBean.setFbsj("无发布时间");
				}
				
				// Uses the same conversion as the publish time. For example, a "time" of
				// "86400000" is 1970-01-02 in UTC, shifted by the default time zone offset.
				if(obj.has("sxsj")){//失效时间
					JSONObject subObj = obj.getJSONObject("sxsj");
					c.setTimeInMillis(Long.parseLong(subObj.getString("time")));
					notificationDBean.setSxsj(timeFormatter.format(c.getTime()));
				}else{
					notificationDBean.setSxsj("无失效时间");
				}
				
				if(obj.has("orgId")){
					notificationDBean.setOrgId(obj.getString("orgId"));//orgId
				}else{
					notificationDBean.setOrgId("无orgId");
				}
				
				// docs are checked but not parsed
				obj.has("docs");
				
				// Like the other text fields, fjid falls back to its own placeholder text when the
				// key is absent.
				if(obj.has("fjid")){
					notificationDBean.setFjid(obj.getString("fjid"));
				}else{
					notificationDBean.setFjid("无附件id");
				}
			}
			return notificationDBean;
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}
}
