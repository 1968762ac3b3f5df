/*
 * Turns a customer-number history query response into a list of records, one per element of its
 * "data" array. The response must also carry a "totalCount" key. Each record gets the customer id,
 * customer name, product code and name, and a market value with " 元" appended. Any parse or type
 * error is rethrown through AppException.parse, so callers get either the full list or no list at
 * all.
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
 * 客户号历史信息查询消息体
 * 
 */
public class CustomerNumQueryMes extends BaseBean {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "CustomerNumQueryMes"; // 自定义日志标记
	private String khid;
	private String khxm;
	private String marketValue;
	private String productCode;
	private String productName;

	public String getKhid() {
		return khid;
	}

	public void setKhid(String khid) {
		this.khid = khid;
	}

	public String getKhxm() {
		return khxm;
	}

	public void setKhxm(String khxm) {
		this.khxm = khxm;
	}

	public String getMarketValue() {
		return marketValue;
	}

	public void setMarketValue(String marketValue) {
		this.marketValue = marketValue;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * JSONObject 解析
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<CustomerNumQueryMes> parse(String json)
			throws IOException, AppException {

		// The raw response text is logged before parsing, so a malformed payload still shows in
		// the log.
		Log.i(TAG, json);
		List<CustomerNumQueryMes> list = new ArrayList<CustomerNumQueryMes>();

		JSONObject mObj;
		try {
			mObj = new JSONObject(json);
			// 缺少 totalCount 字段时抛出异常
			mObj.getString("totalCount");
			
			// A missing "data" key throws here. An empty array yields an empty list.
			JSONArray arr = mObj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				CustomerNumQueryMes mes = new CustomerNumQueryMes();
				// An element that is not a JSON object fails this cast; the catch below turns that
				// into an AppException.
				JSONObject obj = (JSONObject) arr.get(i);
				mes.setProductCode(obj.getString("PRODUCT_CODE"));
				mes.setKhxm(obj.getString("KHXM"));
				mes.setKhid(obj.getString("KHID"));
				// An empty MARKET_VALUE is shown as "0 元". Any other value keeps its text, so
				// "1200.5" becomes "1200.5 元".
				if ("".equals(obj.getString("MARKET_VALUE"))||obj.getString("MARKET_VALUE") == null) {
					mes.setMarketValue("0 元");
				} else {
					mes.setMarketValue(obj.getString("MARKET_VALUE")+" 元");
				}
				mes.setProductName(obj.getString("PRODUCT_NAME"));
				
				list.add(mes);
			}
			return list;

		} catch (Exception e) {
			// Every failure in the block, including JSON, cast and missing-key errors, comes out
			// as an AppException. No partially filled list is returned.
			throw AppException.parse(e);
		}

	}
}
