/*
 * Parses a list of purchase or approval records into beans, one per object in "data". The compact
 * date and time fields are reformatted for display: gmrq from yyyyMMdd to yyyy-MM-dd, and gmsj
 * from an HHmmss number to HH:mm:ss. The remaining keys are copied as text. All keys are required,
 * and any error is rethrown through AppException.parse.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWhoBoSYXZandSPBean extends BaseBean {
	private static final String TAG = "GetWhoBoSYXZandSPBean";
	private static final long serialVersionUID = 1L;
	private String cjje;
	private String gmrq;
	private String gmsj;
	private String pname;
	private String khid;
	private String khxm;
	private String busiflag;
	private String zt;
	private String rinfo;
	
	public String getKhid() {
		return khid;
	}

	public void setKhid(String khid) {
		this.khid = khid;
	}

	public String getKhxm() {
		return khxm;
	}

	public void setKhxm(String khxm) {
		this.khxm = khxm;
	}

	public String getGmrq() {
		return gmrq;
	}

	public void setGmrq(String gmrq) {
		this.gmrq = gmrq;
	}

	public String getGmsj() {
		return gmsj;
	}

	public void setGmsj(String gmsj) {
		this.gmsj = gmsj;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getCjje() {
		return cjje;
	}

	public void setCjje(String cjje) {
		this.cjje = cjje;
	}

	public String getBusiflag() {
		return busiflag;
	}

	public void setBusiflag(String busiflag) {
		this.busiflag = busiflag;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	public String getRinfo() {
		return rinfo;
	}

	public void setRinfo(String rinfo) {
		this.rinfo = rinfo;
	}

	/**
	 * JSONArray 解析
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<GetWhoBoSYXZandSPBean> parse(String json) throws IOException, AppException {
		Log.i(TAG, "解析服务器返回的数据："+json);

		List<GetWhoBoSYXZandSPBean> list = new ArrayList<GetWhoBoSYXZandSPBean>();
		
		JSONObject mObj;
		try{
			mObj = new JSONObject(json);
			JSONArray array = mObj.getJSONArray("data");
			for(int i = 0; i < array.length(); i++){
				GetWhoBoSYXZandSPBean bean = new GetWhoBoSYXZandSPBean();
				JSONObject obj = (JSONObject) array.get(i);
				bean.setKhid(obj.getString("khid"));
				bean.setKhxm(obj.getString("khxm"));
				// gmrq is split at positions 4 and 6, so "20160315" becomes "2016-03-15". A value
				// shorter than 6 characters throws StringIndexOutOfBoundsException, which fails
				// the whole list.
				bean.setGmrq(obj.getString("gmrq").substring(0, 4) + "-" + obj.getString("gmrq").substring(4, 6) + "-" + obj.getString("gmrq").substring(6, obj.getString("gmrq").length()));
				// The time comes as an integer, so leading zeros are lost. Padding it back to six
				// digits restores them: "93005" becomes "093005". A non-numeric value throws
				// NumberFormatException.
				String time = String.format("%06d", Integer.parseInt(obj.getString("gmsj")));
				// "093005" becomes "09:30:05". A value longer than six digits keeps only its first
				// six for display.
				bean.setGmsj(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6));
				bean.setPname(obj.getString("pname"));
				bean.setCjje(obj.getString("cjje"));
				bean.setBusiflag(obj.getString("busiflag"));
				bean.setZt(obj.getString("zt"));
				bean.setRinfo(obj.getString("rinfo"));
				list.add(bean);		
			}
			return list;
		}catch(Exception e){
			throw AppException.parse(e);
		}
	}

}
