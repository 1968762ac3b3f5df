/*
 * Holds one generic type, key and value entry and parses a list of them from the "data" array of a
 * JSON response, in array order. All three keys are required on every element; a missing one, a
 * non-object element or a missing "data" array is wrapped with AppException.parse and no list is
 * returned.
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
 * 通用信息
 *
 */
public class TypeMes extends BaseBean {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "TypeMes";
	private String dtype;
	private String dkey;
	private String dvalue;
	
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

	/**
	 * 解析josn
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<TypeMes> parse(String content)
			throws IOException, AppException {
		Log.i(TAG, content);
		List<TypeMes> list = new ArrayList<>();
		try {
			JSONObject jo = new JSONObject(content);
			JSONArray ja = jo.getJSONArray("data");
			// An empty array returns an empty list; duplicate keys are kept as separate entries,
			// since no map or check is used.
			for (int i = 0; i < ja.length(); i++) {
				TypeMes tm = new TypeMes();
				JSONObject job = (JSONObject) ja.get(i);
				tm.setDkey(job.getString("dkey"));
				tm.setDtype(job.getString("dtype"));
				tm.setDvalue(job.getString("dvalue"));
				list.add(tm);
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return list;
	}
}
