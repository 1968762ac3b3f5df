/*
 * Turns a JSON response into pie-chart slices: each "data" element supplies a "label" and a
 * numeric "value", stored as a PiePositionMes in array order.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PiePositionMes extends BaseBean{

	private static final long serialVersionUID = 1L;
	/**
	 * The value is held as a double because parse reads it with getDouble rather than as text.
	 */
	private double value;
	private String prodname, prodstyle;

	
	public String getProdname() {
		return prodname;
	}

	public void setProdname(String prodname) {
		this.prodname = prodname;
	}

	

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getProdstyle() {
		return prodstyle;
	}

	public void setProdstyle(String prodstyle) {
		this.prodstyle = prodstyle;
	}

	private final static String TAG = "PiePosition";

	
	public static List<PiePositionMes> parse(String jsonString)
			throws IOException, AppException {
		Log.i(TAG, jsonString);
		List<PiePositionMes> list = new ArrayList<PiePositionMes>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				PiePositionMes piePositionMes = new PiePositionMes();
				JSONObject obj = (JSONObject) data.get(i);
				// The "label" key lands in prodname. prodstyle is not filled here and stays null
				// unless set later. Both label and value are required, and a value that getDouble
				// cannot read as a number fails the whole list.
				piePositionMes.setProdname(obj.getString("label"));
				piePositionMes.setValue(obj.getDouble("value"));
				list.add(piePositionMes);
			}
			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}
	
}
