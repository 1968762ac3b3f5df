/*
 * Holds one product from an on-sale product list and builds a list of them from a JSON response.
 * parse reads the top-level "data" array and turns each element object into a ProductMes through
 * the setters, keeping array order. Any parsing failure is wrapped by AppException.parse and
 * thrown, so callers get either the full list or no list.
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
 * 在售产品列表
 * 
 */
public class ProductMes extends BaseBean {
	private static final long serialVersionUID = -8017370923807821972L;
	private static final String TAG = "ProductMes";
	private String proname;
	private String code;
	private String term;
	private String status;
	private String minshare;
	private String yearrate;
	
	public String getProname() {
		return proname;
	}
	public void setProname(String proname) {
		this.proname = proname;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getTerm() {
		return term;
	}
	public void setTerm(String term) {
		this.term = term;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMinshare() {
		return minshare;
	}
	public void setMinshare(String minshare) {
		this.minshare = minshare;
	}
	public String getYearrate() {
		return yearrate;
	}
	public void setYearrate(String yearrate) {
		this.yearrate = yearrate;
	}
	/**
	 * 解析josn
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<ProductMes> parse(String content)
			throws IOException, AppException {
		Log.i(TAG, content);
		List<ProductMes> list = new ArrayList<ProductMes>();
		try {
			JSONObject jo = new JSONObject(content);
			// A missing "data" key or a non-array value throws, while an empty array simply yields
			// an empty list.
			JSONArray ja = jo.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				ProductMes pm = new ProductMes();
				// Each element must be a JSON object; anything else throws ClassCastException,
				// which the catch below also wraps.
				JSONObject job = (JSONObject) ja.get(i);
				// Name and code are optional: a missing key gives an empty string instead of an
				// error, while the four keys read below are required and a missing one aborts the
				// whole parse.
				if(job.has("PRODUCT_NAME")){
					pm.setProname(job.getString("PRODUCT_NAME"));
				}else{
					pm.setProname("");
				}
				if(job.has("PRODUCT_CODE")){
					pm.setCode(job.getString("PRODUCT_CODE"));
				}else{
					pm.setCode("");
				}
				pm.setTerm(job.getString("PRODUCT_TERM"));
				pm.setMinshare(job.getString("MIN_SHARE"));
				pm.setStatus(job.getString("SALE_STATUS"));
				pm.setYearrate(job.getString("MFUND_YEAR_RATE"));
				list.add(pm);
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return list;
	}
}
