/*
 * Turns JSON text from the server into Cust customer records. parse reads a page response, a
 * top-level totalCount plus a data array, and builds one Cust per element with the page total
 * copied into each. parseOne reads a single customer object whose owner, follower, industry and
 * organisation values are nested key/value objects. Both log the raw input on entry and a
 * timestamp on success, and turn any failure, including a missing key, into an AppException.
 */
package com.braletor.ib.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户
 */
public class Cust extends Base {

	/**
	 * 
	 * @属性名 serialVersionUID
	 * @属性类型 long
	 */
	private static final long serialVersionUID = 1L;

	public static final String TAG = "Cust";
	
	/**
	 * Count of the whole result set, not of this record; every Cust from one parse call carries
	 * the same value, kept as the text the server sent.
	 */
	private String totalCount;
	
	private String custName;
	private String khfzr;//客户负责人ID
	private String khfzrName;//客户负责人Name
	private String xxgzr;//信息关注人ID
	private String xxgzrName;//信息关注人name
	private String custOrgId;//所属组织id
	private String custBusiness;//主营行业
	private String custIndustryFlag;//一等行业类型
	private String industryType1;//二等行业类型
	/**
	 * Filled together with mbcustId from the same custId JSON value: this field as a number,
	 * mbcustId as its text.
	 */
	private Long custId;
	private String mbcustId;
	private String custNum;
	private String custInfoType;
	/**
	 * Neither parser sets recGenTime; the first-entry time arrives as text in mbrecGenTime and is
	 * stored unparsed.
	 */
	private Date recGenTime;
	private String mbrecGenTime;//客户首次录入时间
	private String industryName;//行业类型
	private String orgName;//归属组织
	private String memberName;//归属客户经理
	
	
	public String getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public String getKhfzr() {
		return khfzr;
	}
	public void setKhfzr(String khfzr) {
		this.khfzr = khfzr;
	}
	public String getKhfzrName() {
		return khfzrName;
	}
	public void setKhfzrName(String khfzrName) {
		this.khfzrName = khfzrName;
	}
	public String getXxgzr() {
		return xxgzr;
	}
	public void setXxgzr(String xxgzr) {
		this.xxgzr = xxgzr;
	}
	public String getXxgzrName() {
		return xxgzrName;
	}
	public void setXxgzrName(String xxgzrName) {
		this.xxgzrName = xxgzrName;
	}
	public String getCustOrgId() {
		return custOrgId;
	}
	public void setCustOrgId(String custOrgId) {
		this.custOrgId = custOrgId;
	}
	public String getCustBusiness() {
		return custBusiness;
	}
	public void setCustBusiness(String custBusiness) {
		this.custBusiness = custBusiness;
	}
	public String getCustIndustryFlag() {
		return custIndustryFlag;
	}
	public void setCustIndustryFlag(String custIndustryFlag) {
		this.custIndustryFlag = custIndustryFlag;
	}
	public String getIndustryType1() {
		return industryType1;
	}
	public void setIndustryType1(String industryType1) {
		this.industryType1 = industryType1;
	}
	public Long getCustId() {
		return custId;
	}
	public void setCustId(Long custId) {
		this.custId = custId;
	}
	public String getMbcustId() {
		return mbcustId;
	}
	public void setMbcustId(String mbcustId) {
		this.mbcustId = mbcustId;
	}
	public String getCustName() {
		return custName;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public String getCustNum() {
		return custNum;
	}
	public void setCustNum(String custNum) {
		this.custNum = custNum;
	}
	public String getCustInfoType() {
		return custInfoType;
	}
	public void setCustInfoType(String custInfoType) {
		this.custInfoType = custInfoType;
	}
	public Date getRecGenTime() {
		return recGenTime;
	}
	public void setRecGenTime(Date recGenTime) {
		this.recGenTime = recGenTime;
	}
	public String getMbrecGenTime() {
		return mbrecGenTime;
	}
	public void setMbrecGenTime(String mbrecGenTime) {
		this.mbrecGenTime = mbrecGenTime;
	}
	public String getIndustryName() {
		return industryName;
	}
	public void setIndustryName(String industryName) {
		this.industryName = industryName;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	/**
	 * Expects {"totalCount": ..., "data": [ ... ]}; an empty data array gives an empty list. Every
	 * key read below must be present in every element, or getString/getLong throws and the whole
	 * call fails with no partial list. Only the list-view fields are read, so khfzr, xxgzr,
	 * custOrgId, custBusiness and the two industry codes stay null.
	 */
	public static List<Cust> parse(String str) throws IOException, AppException {
		Log.e("type str", str);
		List<Cust> list = new ArrayList<Cust>();
		try {
			JSONObject mObj = new JSONObject(str);
			// Read once before the loop and copied into each element; a response without
			// totalCount fails even when data is empty.
			String total = mObj.getString("totalCount");
			JSONArray arr = mObj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				Cust cust = new Cust();
				// An element that is not a JSON object throws ClassCastException here, which the
				// catch converts into an AppException like any JSON error.
				JSONObject obj = (JSONObject) arr.get(i);
				cust.setTotalCount(total);
				cust.setOrgName(obj.getString("orgName"));
				cust.setMemberName(obj.getString("memberName"));
				cust.setCustName(obj.getString("custName"));
				// getLong fails when custId is not numeric, which aborts the whole list; the next
				// line keeps the same value as text.
				cust.setCustId(obj.getLong("custId"));
				cust.setMbcustId(obj.getString("custId"));
				cust.setCustNum(obj.getString("custNum"));
				cust.setIndustryName(obj.getString("industryName"));
				cust.setMbrecGenTime(obj.getString("mbrecGenTime"));
				cust.setCustInfoType(obj.getString("custInfoType"));

				list.add(cust);
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		Log.e(TAG, new Date().toLocaleString());
		return list;
	}
	
	/**
	 * Reads one customer object directly, with no data wrapper. khfzr, custIndustryFlag,
	 * industryType1, xxgzr and custOrgId must each be a nested object holding key and value; for
	 * the two industry codes only key is kept.
	 */
	public static Cust parseOne(String str) throws IOException, AppException {
		Log.e("type str", str);
		Cust cust = new Cust();
		try {
			JSONObject obj = new JSONObject(str);
			cust.setCustName(obj.getString("custName"));
			cust.setCustId(obj.getLong("custId"));
			cust.setMbcustId(obj.getString("custId"));
			cust.setCustNum(obj.getString("custNum"));
			cust.setCustBusiness(obj.getString("custBusiness"));
			// For example {"khfzr": {"key": "12", "value": "A"}} gives khfzr "12" and khfzrName
			// "A"; a null or plain string in place of the object makes getJSONObject throw.
			JSONObject obj1 = obj.getJSONObject("khfzr");
			cust.setKhfzr(obj1.getString("key"));//客户负责人id
			cust.setKhfzrName(obj1.getString("value"));//客户负责人name
			JSONObject obj2 = obj.getJSONObject("custIndustryFlag");
			cust.setCustIndustryFlag(obj2.getString("key"));
			JSONObject obj3 = obj.getJSONObject("industryType1");
			cust.setIndustryType1(obj3.getString("key"));
			JSONObject obj4 = obj.getJSONObject("xxgzr");
			cust.setXxgzr(obj4.getString("key"));
			cust.setXxgzrName(obj4.getString("value"));
			// Here orgName comes from custOrgId.value, whereas parse reads a flat orgName key.
			JSONObject obj5 = obj.getJSONObject("custOrgId");
			cust.setCustOrgId(obj5.getString("key"));
			cust.setOrgName(obj5.getString("value"));

		} catch (Exception e) {
			throw AppException.parse(e);
		}
		Log.e(TAG, new Date().toLocaleString());
		return cust;
	}
}
