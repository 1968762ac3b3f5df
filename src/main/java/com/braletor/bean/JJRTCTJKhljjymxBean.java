/*
 * Turns a server JSON response into a list of beans, each holding a NAME and VOLUME string pair.
 * The static parse reads the top-level "data" array, builds one bean per element in array order,
 * and turns every failure into an AppException.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JJRTCTJKhljjymxBean extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	private String name;
	private String volume;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	private final static String TAG = "JJRTCTJKhljjymxBean";
	
	
	
	/**
	 * Either key may be absent, and that field then stays null. A missing "data" array, malformed
	 * JSON or an element that is not a JSON object fails the whole call, so callers never get a
	 * partial list.
	 */
	public static List<JJRTCTJKhljjymxBean> parse(String jsonString) throws IOException, AppException {
		Log.i(TAG, "JJRTCTJKhljjymxBean--解析服务器返回的数据" + jsonString);
		List<JJRTCTJKhljjymxBean> list = new ArrayList<JJRTCTJKhljjymxBean>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JJRTCTJKhljjymxBean bean = new JJRTCTJKhljjymxBean();
				JSONObject obj = (JSONObject) data.get(i);
				
				if(obj.has("NAME")){
					bean.setName(obj.getString("NAME"));
				}
				if(obj.has("VOLUME")){
					bean.setVolume(obj.getString("VOLUME"));
				}
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}
}
