package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaiYueMes extends BaseBean {
	/**
	 * 待阅消息实体
	 */
	private static final long serialVersionUID = 2642662655380625403L;
	private static final String TAG = "DaiYueMes"; // 自定义日志标记
	private String dyid;
	private String dydate;
	private String dydetails;
	private String dymanager;
	private String dymanagerid;
	private String dytitle;
	private String dyrelflag;

	public String getDyrelflag() {
		return dyrelflag;
	}

	public void setDyrelflag(String dyrelflag) {
		this.dyrelflag = dyrelflag;
	}

	public String getDytitle() {
		return dytitle;
	}

	public void setDytitle(String dytitle) {
		this.dytitle = dytitle;
	}

	public String getDydetails() {
		return dydetails;
	}

	public void setDydetails(String dydetails) {
		this.dydetails = dydetails;
	}

	public String getDydate() {
		return dydate;
	}

	public void setDydate(String dydate) {
		this.dydate = dydate;
	}

	public String getDymanager() {
		return dymanager;
	}

	public void setDymanager(String dymanager) {
		this.dymanager = dymanager;
	}

	public String getDyid() {
		return dyid;
	}

	public void setDyid(String dyid) {
		this.dyid = dyid;
	}

	public String getDymanagerid() {
		return dymanagerid;
	}

	public void setDymanagerid(String dymanagerid) {
		this.dymanagerid = dymanagerid;
	}

	/**
	 * JSONArray 解析
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<DaiYueMes> parse(String json) throws IOException,
			AppException {
		Log.i(TAG, json);

		List<DaiYueMes> list = new ArrayList<DaiYueMes>();

		JSONObject mObj;
		try {
			mObj = new JSONObject(json);
			JSONArray arr = mObj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				DaiYueMes daiYueMes = new DaiYueMes();
				JSONObject obj = (JSONObject) arr.get(i);
				// Every element must carry genTime, flagDesc, msgId, faqirenName, faqirenId and
				// msgTitle. A missing key throws and fails the whole parse through
				// AppException.parse.
				daiYueMes.setDydate(obj.getString("genTime"));
				daiYueMes.setDydetails(obj.getString("flagDesc"));
				daiYueMes.setDyid(obj.getString("msgId"));
				daiYueMes.setDymanager(obj.getString("faqirenName"));
				daiYueMes.setDymanagerid(obj.getString("faqirenId"));
				daiYueMes.setDytitle(obj.getString("msgTitle"));
				// Entries whose title starts with "请查看公告" are dropped, so the list can be shorter
				// than data. relFlag is read only for kept entries, so a dropped entry may omit
				// it.
				if(!obj.getString("msgTitle").startsWith("请查看公告")){
					daiYueMes.setDyrelflag(obj.getString("relFlag"));
					list.add(daiYueMes);
				}
				
			}
			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}

	}
}
