/*
 * Reduces a booking response to a single message: a fixed success text when the response has a
 * data object, otherwise the server's error text.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;

import org.json.JSONObject;

public class BookMes extends BaseBean {
	private static final String TAG = "BookMes";
	private static final long serialVersionUID = 1L;
	private String msg;
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	private static final String SUC ="预约成功!";
	
	public static BookMes parse(final String json) throws IOException,
			AppException {
		Log.i(TAG, json);
		BookMes bookMes = new BookMes();
		try {
			JSONObject mObj = new JSONObject(json);
			
			if (mObj.has("data")) {
				JSONObject msg = mObj.getJSONObject("data");
				// The data object must contain a success key or getString throws and the parse
				// fails; the value itself is not used.
				if (msg!=null&&msg.getString("success")!=null) {
					bookMes.setMsg(SUC);
				}
				
			}else{
				// With neither data nor error in the response, this throws and the caller gets an
				// AppException.
				String err = mObj.getString("error");
				bookMes.setMsg(err);
			}
			
			
			return bookMes;
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}
	
}
