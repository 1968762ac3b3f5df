/*
 * Holds a login status and builds it from a response whose top-level status text is converted to
 * an int with StringUtil.toInt. userID is not read from the response and stays null.
 */
package com.braletor.ib.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;
import com.braletor.ib.common.StringUtil;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class User extends Base{
	public static final String TAG ="User";
	private static final long serialVersionUID = 7942308190658199576L;
	private String userID;//工号
	private int status;//登陆状态
	
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getUserID() {
		return userID;
	}
	public int getStatus() {
		return status;
	}
	
	public static User parse(String json) throws IOException, AppException {
		User user=new User();
		try {
			JSONObject mJsonObject = new JSONObject(json);
			// A missing status key throws and surfaces as an AppException; otherwise the status
			// text is then logged.
			user.setStatus(StringUtil.toInt(mJsonObject.getString("status")));
			Log.e("status",mJsonObject.getString("status"));
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		
		Log.e(TAG, new Date().toLocaleString());
		return user;

	}
}
