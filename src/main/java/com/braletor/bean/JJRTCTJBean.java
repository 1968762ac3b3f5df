/*
 * Parses an account manager's monthly statistics into JJRTCTJBean items from the "data" array.
 * Entries whose date sorts at or before "201603" are skipped. A "tc" string of "0" is shown as
 * "0.00". Both keys are optional, and errors are rethrown through AppException.parse.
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
 * 客户经理通存通兑统计实体类**
 * 
 */
public class JJRTCTJBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "JJRTCTJBean";
	
	private String date;
	private String tc;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}
	
	/**
	 * 解析
	 * 
	 * @param json
	 *            运行平台返回的Json字符串
	 * @return 统计明细列表
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<JJRTCTJBean> parse(String json) throws IOException,
			AppException {
		Log.i(TAG, "JJRTCTJBean--解析服务器返回的数据"+json);

		List<JJRTCTJBean> list = new ArrayList<JJRTCTJBean>();
		try {
			JSONObject mObj = new JSONObject(json);

			JSONArray arr = mObj.getJSONArray("data");
			
			for (int i = 0; i < arr.length(); i++) {
				JJRTCTJBean jjrtctjBean = new JJRTCTJBean();
				JSONObject obj = (JSONObject) arr.get(i);
				if (obj.has("date")) {
					// This is a plain string comparison. "201603" and "201512" are skipped,
					// "201604" is kept, and so is "20160315", because it is longer than "201603"
					// and shares its prefix. An entry with no date is never filtered.
					if(obj.getString("date").compareTo("201603")<=0){
						continue ;
					}
					jjrtctjBean.setDate(obj.getString("date"));
				}
				
				if (obj.has("tc")) {
					// equals matches only a JSON string "0". A numeric 0 is not a String, so it
					// goes to the else branch and is stored as "0".
					if("0".equals(obj.get("tc"))){
						jjrtctjBean.setTc("0.00");
					}else{
						jjrtctjBean.setTc(obj.getString("tc"));
					}
					
				}
				// Entries that pass the date filter are added even when both keys are missing.
				list.add(jjrtctjBean);
			}
			return list;
			
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}

}
