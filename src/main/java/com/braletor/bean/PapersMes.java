/*
 * Reads a list of dtype/dkey/dvalue string triples from the "data" array of a JSON response, one
 * PapersMes per element in array order.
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
 *各种证件描述
 */

public class PapersMes extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	private String dtype, dkey, dvalue;

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getDkey() {
		return dkey;
	}

	public void setDkey(String dkey) {
		this.dkey = dkey;
	}

	public String getDvalue() {
		return dvalue;
	}

	public void setDvalue(String dvalue) {
		this.dvalue = dvalue;
	}


	private final static String TAG = "PapersMes";

	
	/**
	 * All three keys are required in every element. One missing key, a non-object element or
	 * malformed JSON aborts the loop and is rethrown through AppException.parse, so no partial
	 * list is returned. An empty "data" array yields an empty list.
	 */
	public static List<PapersMes> parse(String jsonString)
			throws IOException, AppException {
		Log.i(TAG, jsonString);
		List<PapersMes> list = new ArrayList<PapersMes>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				PapersMes papersMes = new PapersMes();
				JSONObject obj = (JSONObject) data.get(i);
				papersMes.setDkey(obj.getString("dkey"));
				papersMes.setDtype(obj.getString("dtype"));
				papersMes.setDvalue(obj.getString("dvalue"));
				list.add(papersMes);
			}
			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}
	
}
