/*
 * Parses a list of cplx/ljje string pairs from a JSON response into ProductCountDealMes rows, one
 * per element of the "data" array, in array order.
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
 * 交易类型描述类
 */

public class ProductCountDealMes extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String cplx;
	private String ljje;
	
	public String getCplx() {
		return cplx;
	}

	public void setCplx(String cplx) {
		this.cplx = cplx;
	}

	public String getLjje() {
		return ljje;
	}

	public void setLjje(String ljje) {
		this.ljje = ljje;
	}



	private final static String TAG = "ProductCountDealMes";

	/**
	 * Both cplx and ljje are required in each element. A missing key, a missing "data" array or a
	 * missing top-level totalCount makes the whole call throw through AppException.parse. An empty
	 * array returns an empty list.
	 */
	public static List<ProductCountDealMes> parse(String jsonString)
			throws IOException, AppException {
		Log.i(TAG, jsonString);
		List<ProductCountDealMes> list = new ArrayList<ProductCountDealMes>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// fails the parse when totalCount is missing
			jsonObject.getString("totalCount");
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				ProductCountDealMes productCountDeal = new ProductCountDealMes();
				JSONObject obj = (JSONObject) data.get(i);
				productCountDeal.setCplx(obj.getString("cplx"));
				productCountDeal.setLjje(obj.getString("ljje"));
				list.add(productCountDeal);
			}
			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}

	
}
