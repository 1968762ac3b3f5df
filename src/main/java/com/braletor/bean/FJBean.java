/*
 * Parses the attachment list of a notice detail into FJBean items, one per object in "data". Every
 * key is optional: a missing key leaves its field null rather than failing. recGenTime arrives as
 * a nested object whose "time" field holds epoch milliseconds, and it is turned into a yyyy-MM-dd
 * string. docOwnerId, docSaveName, docTypeid, docDesc and recUpdTime are never set by parse.
 * Errors are rethrown through AppException.parse.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知详情中附件解析实体类**
 * 
 */
public class FJBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "FJBean";

	private String docId;
	private String docName;
	private String docOwnerId;
	private String docSaveName;
	private String docTypeid;
	private String docDesc;
	private String docNum;
	private String xm;
	private String recGenTime;
	private String recUpdTime;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDocOwnerId() {
		return docOwnerId;
	}

	public void setDocOwnerId(String docOwnerId) {
		this.docOwnerId = docOwnerId;
	}

	public String getDocSaveName() {
		return docSaveName;
	}

	public void setDocSaveName(String docSaveName) {
		this.docSaveName = docSaveName;
	}

	public String getDocTypeid() {
		return docTypeid;
	}

	public void setDocTypeid(String docTypeid) {
		this.docTypeid = docTypeid;
	}

	public String getDocDesc() {
		return docDesc;
	}

	public void setDocDesc(String docDesc) {
		this.docDesc = docDesc;
	}

	public String getDocNum() {
		return docNum;
	}

	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getRecGenTime() {
		return recGenTime;
	}

	public void setRecGenTime(String recGenTime) {
		this.recGenTime = recGenTime;
	}

	public String getRecUpdTime() {
		return recUpdTime;
	}

	public void setRecUpdTime(String recUpdTime) {
		this.recUpdTime = recUpdTime;
	}

	/**
	 * 解析JSONArray
	 * 
	 * @param json
	 *            运行平台返回的Json字符串
	 * @return 附件明细列表
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<FJBean> parse(String json) throws IOException,
			AppException {
		Log.i(TAG, "FJBean--解析服务器返回的数据" + json);

		// One formatter and one Calendar are built per call and reused for every element. Both use
		// the device's default time zone, so the same millis can land on a different date on
		// another device.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		List<FJBean> list = new ArrayList<FJBean>();
		try {

			JSONObject mObj = new JSONObject(json);
			JSONArray arr = mObj.getJSONArray("data");

			for (int i = 0; i < arr.length(); i++) {
				FJBean fjBean = new FJBean();
				JSONObject obj = (JSONObject) arr.get(i);

				// A has() check before each getString means a missing key is skipped. A key that
				// is present but unreadable still throws.
				if (obj.has("docId")) {
					fjBean.setDocId(obj.getString("docId"));
				}

				if (obj.has("docName")) {
					fjBean.setDocName(obj.getString("docName"));
				}
				
				if (obj.has("xm")) {
					fjBean.setXm(obj.getString("xm"));
				}
				
				if (obj.has("recGenTime")) {
					// recGenTime must be an object whose "time" can be read by Long.parseLong. For
					// example, "86400000" becomes 1970-01-02 in a UTC zone. A non-numeric time, or
					// a recGenTime that is not an object, fails the whole list.
					calendar.setTimeInMillis(Long.parseLong(obj.getJSONObject("recGenTime")
									.getString("time")));
					fjBean.setRecGenTime(formatter.format(calendar
							.getTime()));
				}

				
				if (obj.has("docNum")) {
					fjBean.setDocNum(obj.getString("docNum"));
				}
				// Each element is added even when none of its keys was present. In that case the
				// item has only null fields.
				list.add(fjBean);
			}
			return list;

		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}

}
