/*
 * Holds one customer's Long number and name. parse turns a reply of the form
 * {"data":[{"khId":…,"Name":…}]} into a list of these, in the array's order, and wraps any parsing
 * failure into AppException.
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
 * 客户列表中的客户
 */
public class CustomerMes extends BaseBean {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "CustomerMes";
	private Long number;//客户号码
	private String name;//客户姓名

	public Long getNumber() {
		return number;
	}

	public void setNumber(Long number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static List<CustomerMes> parse(String json) throws IOException,
			AppException {
		Log.i(TAG, json);
		List<CustomerMes> list = new ArrayList<CustomerMes>();
		try {
			// The reply must be an object with a "data" array whose entries are objects; otherwise
			// a JSONException or ClassCastException is thrown and reaches the catch below.
			JSONArray arr = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = (JSONObject) arr.get(i);
				CustomerMes mes = new CustomerMes();
				// khId and Name are both required, with exactly that case; one missing or
				// non-numeric khId fails the whole parse, not just that row.
				mes.setNumber(obj.getLong("khId"));
				mes.setName(obj.getString("Name"));
				list.add(mes);
			}
			return list;
		} catch (Exception e) {
			// Every failure, whatever its type, leaves as AppException.parse, so callers get no
			// partial list.
			throw AppException.parse(e);
		}
	}
}
