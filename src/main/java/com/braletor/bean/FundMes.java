/*
 * Parses an asset information response into a list of FundMes, one per object in "data". Each item
 * keeps the product name, the initial date and a balance string. A balance with a bare leading dot
 * gets a zero in front. parse never sets ipblance, prostyle, dealstyle or time, so they stay null.
 * Any failure, such as a missing key or a non-object element, is rethrown through
 * AppException.parse.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundMes extends BaseBean {

	/**
	 *资产信息查询消息实体类
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = "FundMes"; // 自定义日志标记
	private String balance;
	private String productName;
	private String date;
	/**
	 * This is the only field held as a Long, not a String.
	 */
	private Long ipblance;
	private String prostyle;
	private String dealstyle;
	private String time;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Long getIpblance() {
		return ipblance;
	}

	public void setIpblance(Long ipblance) {
		this.ipblance = ipblance;
	}

	public String getProstyle() {
		return prostyle;
	}

	public void setProstyle(String prostyle) {
		this.prostyle = prostyle;
	}
	
	public String getDealstyle() {
		return dealstyle;
	}

	public void setDealstyle(String dealstyle) {
		this.dealstyle = dealstyle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * JSONArray 解析
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<FundMes> parse(String json) throws IOException,
			AppException {
		Log.i(TAG, json);

		List<FundMes> list = new ArrayList<FundMes>();

		JSONObject mObj;
		try {
			mObj = new JSONObject(json);
			JSONArray arr = mObj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				FundMes fundMes = new FundMes();
				JSONObject obj = (JSONObject) arr.get(i);
				// productName, dateInit and balance must all be present in each element; a missing
				// one fails the whole parse.
				fundMes.setProductName(obj.getString("productName"));
				fundMes.setDate(obj.getString("dateInit"));
				// ".75" becomes "0.75". Other values, including an empty string, are stored
				// unchanged.
				if (obj.getString("balance").startsWith(".")) {
					fundMes.setBalance("0" + obj.getString("balance"));
				} else {
					fundMes.setBalance(obj.getString("balance"));
				}
				
				list.add(fundMes);
			}
			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}

	}
}
