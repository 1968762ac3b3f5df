/*
 * Converts a JSON response into a list of beans with five string fields: total, profit, mark,
 * productName and khflmc. parse walks the "data" array in order and copies each key that is
 * present onto a fresh bean.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JJRTCTJTCMXBean extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	private String total,profit,mark,productName,khflmc;
	
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getKhflmc() {
		return khflmc;
	}

	public void setKhflmc(String khflmc) {
		this.khflmc = khflmc;
	}

	private final static String TAG = "JJRTCTJTCMXBean";
	
	/**
	 * An empty "data" array gives an empty list. A missing "data" key, malformed JSON or a
	 * non-object element is caught by the single catch and rethrown through AppException.parse, so
	 * callers never receive a partial list.
	 */
	public static List<JJRTCTJTCMXBean> parse(String jsonString) throws IOException, AppException {
		Log.i(TAG, "JJRTCTJTCMXBean--解析服务器返回的数据" + jsonString);
		List<JJRTCTJTCMXBean> list = new ArrayList<JJRTCTJTCMXBean>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JJRTCTJTCMXBean bean = new JJRTCTJTCMXBean();
				JSONObject obj = (JSONObject) data.get(i);
				
				// Each key is checked with has before it is read, so an absent key leaves that
				// field null instead of aborting the parse.
				if(obj.has("total")){
					bean.setTotal(obj.getString("total"));
				}
				if(obj.has("profit")){
					bean.setProfit(obj.getString("profit"));
				}
				if(obj.has("mark")){
					bean.setMark(obj.getString("mark"));
				}
				if(obj.has("productName")){
					bean.setProductName(obj.getString("productName"));
				}
				if(obj.has("khflmc")){
					bean.setKhflmc(obj.getString("khflmc"));
				}
				
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}
	
}
