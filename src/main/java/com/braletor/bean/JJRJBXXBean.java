/*
 * Parses a single account manager record from the top level of the response object, not from a
 * "data" array. The manager's id, name, office phone and user id are each copied only when
 * present. A missing key leaves that field null. Malformed JSON is rethrown through
 * AppException.parse.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 客户经理基本信息实体类**
 * 
 */
public class JJRJBXXBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "JJRJBXXBean";
	
	private String ryid;
	private String xm;
	private String bgdh;
	private String userId;
	
	public String getRyid() {
		return ryid;
	}

	public void setRyid(String ryid) {
		this.ryid = ryid;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getBgdh() {
		return bgdh;
	}

	public void setBgdh(String bgdh) {
		this.bgdh = bgdh;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * 解析
	 * 
	 * @param json
	 *            运行平台返回的Json字符串
	 * @return 客户经理基本信息
	 * @throws IOException
	 * @throws AppException
	 */
	public static JJRJBXXBean parse(String json) throws IOException,
			AppException {
		Log.i(TAG, "解析服务器返回的数据："+json);

		// The bean is created before parsing. A response with none of the keys still returns an
		// instance, with every field null.
		JJRJBXXBean bean = new JJRJBXXBean();
		try {
			JSONObject mObj = new JSONObject(json);
			
			// Each key is optional, and the order of these checks does not matter because each
			// sets its own field.
			if (mObj.has("ryid")) {
				bean.setRyid(mObj.getString("ryid"));
			}
			
			
			if (mObj.has("xm")) {
				bean.setXm(mObj.getString("xm"));
			}
			
			if (mObj.has("bgdh")) {
				bean.setBgdh(mObj.getString("bgdh"));
			}
			
			if (mObj.has("userId")) {
				bean.setUserId(mObj.getString("userId"));
			}
			return bean;
			
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}
	
}
