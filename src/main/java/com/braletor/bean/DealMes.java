/*
 * Parses a transaction history response into a list of deal records. The response must have a
 * "totalCount" key and a "data" array. Each record takes its product name, current time, current
 * date and a normalized deal amount. parse never fills share or dealkinds, so they stay null.
 * Errors are rethrown through AppException.parse.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealMes extends BaseBean {
	/**
	 * 交易历史明细消息
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = "DealMes"; // 自定义日志标记
	private String dealdate;
	private String details;
	private String dealtime;
	private String dealkinds;
	private String share;
	private String money;

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDealdate() {
		return dealdate;
	}

	public void setDealdate(String dealdate) {
		this.dealdate = dealdate;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getDealtime() {
		return dealtime;
	}

	public void setDealtime(String dealtime) {
		this.dealtime = dealtime;
	}

	public String getDealkinds() {
		return dealkinds;
	}

	public void setDealkinds(String dealkinds) {
		this.dealkinds = dealkinds;
	}

	/**
	 * JSONObject 解析
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<DealMes> parse(String json) throws IOException,
			AppException {
		Log.i(TAG, json);
		List<DealMes> list = new ArrayList<DealMes>();

		JSONObject mObj;
		try {
			mObj = new JSONObject(json);
			// 缺少 totalCount 字段时抛出异常
			mObj.getString("totalCount");

			JSONArray arr = mObj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				DealMes dealMes = new DealMes();
				JSONObject obj = (JSONObject) arr.get(i);
				// The product name is stored in the details field, not in a name field.
				dealMes.setDetails(obj.getString("productName"));
				dealMes.setDealtime(obj.getString("currTime"));
				dealMes.setDealdate(obj.getString("currDate"));
				// The amount is normalized in two steps. First, a value with a bare leading dot
				// gets a zero in front, so ".5" becomes "0.5".
				if (obj.getString("dealBalance").startsWith(".")) {
					dealMes.setMoney("0" + obj.getString("dealBalance"));
				} else {
					dealMes.setMoney(obj.getString("dealBalance"));
				}
				// Second, this check runs after the first, so it overrides it. An empty amount, or
				// the literal text "null" (which is what a JSON null reads as through getString),
				// becomes "0".
				if(obj.getString("dealBalance").isEmpty()||obj.getString("dealBalance").equals("null")){
					dealMes.setMoney("0");
				}
				list.add(dealMes);
			}

			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}

	}
}
