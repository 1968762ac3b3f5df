/*
 * Holds one handled-item message and parses a list of them from the "data" array of a JSON
 * response, keeping array order. Each element must carry all seven keys read below; the field
 * names differ from the JSON keys, for example msgTitle fills ybtitle and flagDesc fills
 * ybdetails. Any failure is wrapped with AppException.parse, so no partial list is returned.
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
 * 已办信息
 * 
 */
public class YiBanMes extends BaseBean {
	private static final long serialVersionUID = 7320069540291196699L;
	private static final String TAG = "YiBanMes";
	private String ybid;
	private String ybmanagerid;

	/**
	 * Holds genTime as the raw string; no date parsing or formatting happens here.
	 */
	private String ybdate;
	/**
	 * ybmanager and ybmanagerid come from faqirenName and faqirenId of the same element, so the
	 * name and id stay paired per entry.
	 */
	private String ybmanager;
	private String ybdetails;
	private String ybtitle;
	private String ybrelflag;

	public String getYbrelflag() {
		return ybrelflag;
	}

	public void setYbrelflag(String ybrelflag) {
		this.ybrelflag = ybrelflag;
	}

	public String getYbtitle() {
		return ybtitle;
	}

	public void setYbtitle(String ybtitle) {
		this.ybtitle = ybtitle;
	}

	public String getYbdetails() {
		return ybdetails;
	}

	public void setYbdetails(String ybdetails) {
		this.ybdetails = ybdetails;
	}

	public String getYbdate() {
		return ybdate;
	}

	public void setYbdate(String ybdate) {
		this.ybdate = ybdate;
	}

	public String getYbmanager() {
		return ybmanager;
	}

	public void setYbmanager(String ybmanager) {
		this.ybmanager = ybmanager;
	}

	public String getYbid() {
		return ybid;
	}

	public void setYbid(String ybid) {
		this.ybid = ybid;
	}

	public String getYbmanagerid() {
		return ybmanagerid;
	}

	public void setYbmanagerid(String ybmanagerid) {
		this.ybmanagerid = ybmanagerid;
	}

	/**
	 * 解析josn
	 * 
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<YiBanMes> parse(String content) throws IOException,
			AppException {
		Log.i(TAG, content);
		List<YiBanMes> list = new ArrayList<YiBanMes>();

		try {
			JSONObject jo = new JSONObject(content);
			JSONArray ja = jo.getJSONArray("data");
			// Setters run in a different order from the field declarations; this does not matter,
			// since each key is read independently of the others.
			for (int i = 0; i < ja.length(); i++) {
				YiBanMes yb = new YiBanMes();
				JSONObject job = (JSONObject) ja.get(i);
				yb.setYbtitle(job.getString("msgTitle"));
				yb.setYbdate(job.getString("genTime"));
				yb.setYbdetails(job.getString("flagDesc"));
				yb.setYbmanager(job.getString("faqirenName"));
				yb.setYbid(job.getString("msgId"));
				yb.setYbmanagerid(job.getString("faqirenId"));
				yb.setYbrelflag(job.getString("relFlag"));
				list.add(yb);
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return list;
	}
}
