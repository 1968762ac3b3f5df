/*
 * Builds stock holding rows from a JSON response: each element of "data" yields one NormalStockMes
 * with id, name, share count, market value and earnings. Values stay strings. The only reshaping
 * is a leading-zero fix and a currency suffix on the market value.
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
 * 一般股票信息
 */
public class NormalStockMes extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String stockid;
	private String stockname;
	private String share;
	private String marketvalue;
	private String earnings;

	private final static String TAG = "NormalStockMes";

	public String getEarnings() {
		return earnings;
	}

	public void setEarnings(String earnings) {
		this.earnings = earnings;
	}

	public String getMarketvalue() {
		return marketvalue;
	}

	public void setMarketvalue(String marketvalue) {
		this.marketvalue = marketvalue;
	}

	public String getStockname() {
		return stockname;
	}

	public void setStockname(String stockname) {
		this.stockname = stockname;
	}

	public String getStockid() {
		return stockid;
	}

	public void setStockid(String stockid) {
		this.stockid = stockid;
	}

	

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}



	/**
	 * Unlike the has-guarded parsers, this one requires every key (expmoney, marvalue, curnum,
	 * proid, proname). One missing key in any element fails the whole list through AppException.
	 */
	public static List<NormalStockMes> parse(String jsonString)
			throws IOException, AppException {
		Log.i(TAG, jsonString);
		List<NormalStockMes> list = new ArrayList<NormalStockMes>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				NormalStockMes nstockMes = new NormalStockMes();
				JSONObject obj = (JSONObject) data.get(i);
				nstockMes.setEarnings(obj.getString("expmoney"));
				// A value starting with a dot gets a "0" prefix, so ".5" becomes "0.5 元" while
				// "12.5" becomes "12.5 元". An empty string makes substring throw and fails the
				// parse.
				if(obj.getString("marvalue").substring(0, 1).equals(".")){
					nstockMes.setMarketvalue("0"+obj.getString("marvalue") + " 元");
				}else{
					nstockMes.setMarketvalue(obj.getString("marvalue") + " 元");
				}
				// The share count follows the same leading-zero rule without a suffix, so ".25"
				// becomes "0.25".
				if(obj.getString("curnum").substring(0, 1).equals(".")){
					nstockMes.setShare("0"+obj.getString("curnum"));
				}else{
					nstockMes.setShare(obj.getString("curnum"));
				}
				
				nstockMes.setStockid(obj.getString("proid"));
				nstockMes.setStockname(obj.getString("proname"));
				
				list.add(nstockMes);
			}
			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}

	
}
