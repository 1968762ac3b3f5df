/*
 * Parses a to-do message response into a list of entries, one per object in the "data" array. Each
 * entry keeps its title, generation time, flag description, initiator name and id, message id and
 * relation flag, all as strings. Unlike the query parsers beside it, this one does not require a
 * "totalCount" key. Any failure is rethrown through AppException.parse.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The db-prefixed fields do not match the JSON key names. The mapping from keys to fields lives
 * only in parse.
 */
public class DaiBanMes extends BaseBean {
	/**
	 * 待办消息实体
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = "DaiBanMes"; // 自定义日志标记
	private String dbdate;
	private String dbdetails;
	private String dbmanager;
	private String dbid;
	private String dbmanagerid;
	private String dbreflag;
	private String dbtitle;

	public String getDbreflag() {
		return dbreflag;
	}

	public void setDbreflag(String dbreflag) {
		this.dbreflag = dbreflag;
	}

	public String getDbmanagerid() {
		return dbmanagerid;
	}

	public void setDbmanagerid(String dbmanagerid) {
		this.dbmanagerid = dbmanagerid;
	}

	public String getDbmanager() {
		return dbmanager;
	}

	public void setDbmanager(String dbmanager) {
		this.dbmanager = dbmanager;
	}

	public String getDbid() {
		return dbid;
	}

	public void setDbid(String dbid) {
		this.dbid = dbid;
	}

	public String getDbtitle() {
		return dbtitle;
	}

	public void setDbtitle(String dbtitle) {
		this.dbtitle = dbtitle;
	}

	public String getDbdetails() {
		return dbdetails;
	}

	public void setDbdetails(String dbdetails) {
		this.dbdetails = dbdetails;
	}

	public String getDbdate() {
		return dbdate;
	}

	public void setDbdate(String dbdate) {
		this.dbdate = dbdate;
	}

	/**
	 * JSONArray 解析
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<DaiBanMes> parse(String json) throws IOException,
			AppException {
		Log.i(TAG, json);

		List<DaiBanMes> list = new ArrayList<DaiBanMes>();

		JSONObject mObj;
		try {
			mObj = new JSONObject(json);
			// "data" must be an array of objects, and every key read below must be present. A
			// single missing key in one element fails the whole parse.
			JSONArray arr = mObj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				DaiBanMes daiBanMes = new DaiBanMes();
				JSONObject obj = (JSONObject) arr.get(i);

				// Key-to-field mapping: msgTitle→dbtitle, genTime→dbdate, flagDesc→dbdetails,
				// faqirenName→dbmanager, msgId→dbid, faqirenId→dbmanagerid, relFlag→dbreflag.
				daiBanMes.setDbtitle(obj.getString("msgTitle"));
				daiBanMes.setDbdate(obj.getString("genTime"));
				daiBanMes.setDbdetails(obj.getString("flagDesc"));
				daiBanMes.setDbmanager(obj.getString("faqirenName"));
				daiBanMes.setDbid(obj.getString("msgId"));
				daiBanMes.setDbmanagerid(obj.getString("faqirenId"));
				daiBanMes.setDbreflag(obj.getString("relFlag"));

				list.add(daiBanMes);
			}
			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}

	}
}
