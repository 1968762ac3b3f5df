/*
 * Maps server JSON into Link contact records for customers. parse reads a page response, a
 * top-level totalCount and a data array, and builds one Link per element with the total copied
 * into each; parseOne reads only the first element of data and leaves a field unset when the
 * server sent null. Both read text only, so the fields typed Long, Integer or Date are never
 * filled by them, only their mb-prefixed text copies. Any JSON error becomes an AppException after
 * the raw input is logged.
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
 * 联系人
 */
public class Link extends Base {

	/**
	 * 
	 * @属性名 serialVersionUID
	 * @属性类型 long
	 */
	private static final long serialVersionUID = 1L;

	public static final String TAG = "Link";

	/**
	 * Count of the whole result set rather than of this contact; every Link from one parse call
	 * carries the same value.
	 */
	private String totalCount;
	// db字段
	private Long custConctId;
	private String mbcustConctId;
	private String custName;
	private Long custId;
	private String mbcustId;
	private String conctName;
	private String conctDutyFlag;
	private String conctDeptFlag;
	private Long mobilenum;
	/**
	 * Holds the number as the server's text; unlike the Long mobilenum it can keep leading zeros
	 * or a plus sign.
	 */
	private String mbmobilenum;
	private String telNum;
	private String emailaddr;
	private String otherEmail;
	private String custFax;
	private String isFrequently;
	private String chargeFlag;
	private String mark;
	private Date birthday;
	/**
	 * Birthday as raw text from the server; it is not converted into the Date birthday field.
	 */
	private String mbbirthday;
	private String instruction;
	private Integer flag;
	private String mbflag;
	private String sex;
	private String idCard;
	private String officeAddress;

	/**
	 * Display names of the creating and updating users, read directly from the JSON; the matching
	 * ids arrive separately as text in mbcreateUserid and mbupdateUserid.
	 */
	private String createName;
	private String updateName;
	private Long createUserid;
	private String mbcreateUserid;
	private Long updateUserid;
	private String mbupdateUserid;

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getMbbirthday() {
		return mbbirthday;
	}

	public void setMbbirthday(String mbbirthday) {
		this.mbbirthday = mbbirthday;
	}

	public String getMbcustConctId() {
		return mbcustConctId;
	}

	public void setMbcustConctId(String mbcustConctId) {
		this.mbcustConctId = mbcustConctId;
	}

	public String getMbcustId() {
		return mbcustId;
	}

	public void setMbcustId(String mbcustId) {
		this.mbcustId = mbcustId;
	}

	public String getMbmobilenum() {
		return mbmobilenum;
	}

	public void setMbmobilenum(String mbmobilenum) {
		this.mbmobilenum = mbmobilenum;
	}

	public String getMbflag() {
		return mbflag;
	}

	public void setMbflag(String mbflag) {
		this.mbflag = mbflag;
	}

	public String getMbcreateUserid() {
		return mbcreateUserid;
	}

	public void setMbcreateUserid(String mbcreateUserid) {
		this.mbcreateUserid = mbcreateUserid;
	}

	public String getMbupdateUserid() {
		return mbupdateUserid;
	}

	public void setMbupdateUserid(String mbupdateUserid) {
		this.mbupdateUserid = mbupdateUserid;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getUpdateName() {
		return updateName;
	}

	public void setUpdateName(String updateName) {
		this.updateName = updateName;
	}

	public String getOtherEmail() {
		return otherEmail;
	}

	public void setOtherEmail(String otherEmail) {
		this.otherEmail = otherEmail;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIsFrequently() {
		return isFrequently;
	}

	public void setIsFrequently(String isFrequently) {
		this.isFrequently = isFrequently;
	}

	public Long getCustConctId() {
		return custConctId;
	}

	public void setCustConctId(Long custConctId) {
		this.custConctId = custConctId;
	}

	public Long getCustId() {
		return custId;
	}

	public void setCustId(Long custId) {
		this.custId = custId;
	}

	public String getConctName() {
		return conctName;
	}

	public void setConctName(String conctName) {
		this.conctName = conctName;
	}

	public String getConctDutyFlag() {
		return conctDutyFlag;
	}

	public void setConctDutyFlag(String conctDutyFlag) {
		this.conctDutyFlag = conctDutyFlag;
	}

	public String getConctDeptFlag() {
		return conctDeptFlag;
	}

	public void setConctDeptFlag(String conctDeptFlag) {
		this.conctDeptFlag = conctDeptFlag;
	}

	public Long getMobilenum() {
		return mobilenum;
	}

	public void setMobilenum(Long mobilenum) {
		this.mobilenum = mobilenum;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getEmailaddr() {
		return emailaddr;
	}

	public void setEmailaddr(String emailaddr) {
		this.emailaddr = emailaddr;
	}

	public String getCustFax() {
		return custFax;
	}

	public void setCustFax(String custFax) {
		this.custFax = custFax;
	}

	public String getChargeFlag() {
		return chargeFlag;
	}

	public void setChargeFlag(String chargeFlag) {
		this.chargeFlag = chargeFlag;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getOfficeAddress() {
		return officeAddress;
	}

	public void setOfficeAddress(String officeAddress) {
		this.officeAddress = officeAddress;
	}

	public Long getCreateUserid() {
		return createUserid;
	}

	public void setCreateUserid(Long createUserid) {
		this.createUserid = createUserid;
	}

	public Long getUpdateUserid() {
		return updateUserid;
	}

	public void setUpdateUserid(Long updateUserid) {
		this.updateUserid = updateUserid;
	}

	/**
	 * Expects {"totalCount": ..., "data": [ ... ]}; an empty data array gives an empty list. Every
	 * element must contain every key read below, because getString throws on a missing key and
	 * that aborts the whole call with no partial list. A JSON null is not filtered here, so such a
	 * field holds the text "null", unlike in parseOne.
	 */
	public static List<Link> parse(String str) throws IOException, AppException {
		Log.e("type str", str);
		List<Link> list = new ArrayList<Link>();
		try {
			JSONObject mObj = new JSONObject(str);
			// Read once outside the loop; a response without totalCount fails even when data is
			// empty.
			String total = mObj.getString("totalCount");
			JSONArray arr = mObj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				Link link = new Link();
				// An element that is not a JSON object throws ClassCastException here, which the
				// catch converts like any JSON error.
				JSONObject obj = (JSONObject) arr.get(i);
				link.setTotalCount(total);
				link.setChargeFlag(obj.getString("chargeFlag"));
				link.setConctDeptFlag(obj.getString("conctDeptFlag"));
				link.setConctDutyFlag(obj.getString("conctDutyFlag"));
				link.setConctName(obj.getString("conctName"));
				link.setCreateName(obj.getString("createName"));
				link.setMbcustConctId(obj.getString("mbcustConctId"));
				link.setCustFax(obj.getString("custFax"));
				link.setEmailaddr(obj.getString("emailaddr"));
				link.setIdCard(obj.getString("idCard"));
				link.setInstruction(obj.getString("instruction"));
				link.setIsFrequently(obj.getString("isFrequently"));
				link.setMark(obj.getString("mark"));
				link.setMbbirthday(obj.getString("mbbirthday"));
				link.setMbcreateUserid(obj.getString("mbcreateUserid"));
				link.setMbcustId(obj.getString("mbcustId"));
				link.setMbflag(obj.getString("mbflag"));
				link.setMbmobilenum(obj.getString("mbmobilenum"));
				link.setMbupdateUserid(obj.getString("mbupdateUserid"));
				link.setOfficeAddress(obj.getString("officeAddress"));
				link.setOtherEmail(obj.getString("otherEmail"));
				link.setSex(obj.getString("sex"));
				link.setTelNum(obj.getString("telNum"));
				link.setUpdateName(obj.getString("updateName"));

				// custName is read last but is as required as the keys above; a missing custName
				// still discards the whole list.
				link.setCustName(obj.getString("custName"));

				list.add(link);
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		// Reached only when every element parsed; the timestamp follows the raw input logged on
		// entry.
		Log.e(TAG, new Date().toLocaleString());
		return list;
	}

	/**
	 * Reads the same {"data": [ ... ]} shape as parse but uses only element 0, does not require
	 * totalCount and ignores any further elements. An empty data array makes arr.get(0) throw,
	 * which surfaces as an AppException.
	 */
	public static Link parseOne(String str) throws IOException, AppException {
		Log.e("type str", str);
		Link link = new Link();
		try {
			JSONObject mObj = new JSONObject(str);
			JSONArray arr = mObj.getJSONArray("data");
			JSONObject obj = (JSONObject) arr.get(0);
			// Each key is read with getString, which throws if the key is missing, so every key is
			// still required. A JSON null comes back as the text "null"; the equals check skips it
			// and the field stays null. For example {"sex": null} leaves getSex() null, whereas
			// parse would store "null".
			if (obj.getString("chargeFlag") != null && !"null".equals(obj.getString("chargeFlag"))){
				link.setChargeFlag(obj.getString("chargeFlag"));
			}
			if (obj.getString("conctDeptFlag") != null && !"null".equals(obj.getString("conctDeptFlag"))){
				link.setConctDeptFlag(obj.getString("conctDeptFlag"));
			}
			if (obj.getString("conctDutyFlag") != null && !"null".equals(obj.getString("conctDutyFlag"))){
				link.setConctDutyFlag(obj.getString("conctDutyFlag"));
			}
			if (obj.getString("conctName") != null && !"null".equals(obj.getString("conctName"))){
				link.setConctName(obj.getString("conctName"));
			}
			if (obj.getString("createName") != null && !"null".equals(obj.getString("createName"))){
				link.setCreateName(obj.getString("createName"));
			}
			if (obj.getString("mbcustConctId") != null && !"null".equals(obj.getString("mbcustConctId"))){
				link.setMbcustConctId(obj.getString("mbcustConctId"));
			}
			if (obj.getString("custFax") != null && !"null".equals(obj.getString("custFax"))){
				link.setCustFax(obj.getString("custFax"));
			}
			if (obj.getString("emailaddr") != null && !"null".equals(obj.getString("emailaddr"))){
				link.setEmailaddr(obj.getString("emailaddr"));
			}
			if (obj.getString("idCard") != null && !"null".equals(obj.getString("idCard"))){
				link.setIdCard(obj.getString("idCard"));
			}
			if (obj.getString("instruction") != null && !"null".equals(obj.getString("instruction"))){
				link.setInstruction(obj.getString("instruction"));
			}
			if (obj.getString("isFrequently") != null && !"null".equals(obj.getString("isFrequently"))){
				link.setIsFrequently(obj.getString("isFrequently"));
			}
			if (obj.getString("mark") != null && !"null".equals(obj.getString("mark"))){
				link.setMark(obj.getString("mark"));
			}
			if (obj.getString("mbbirthday") != null && !"null".equals(obj.getString("mbbirthday"))){
				link.setMbbirthday(obj.getString("mbbirthday"));
			}
			if (obj.getString("mbcreateUserid") != null && !"null".equals(obj.getString("mbcreateUserid"))){
				link.setMbcreateUserid(obj.getString("mbcreateUserid"));
			}
			if (obj.getString("mbcustId") != null && !"null".equals(obj.getString("mbcustId"))){
				link.setMbcustId(obj.getString("mbcustId"));
			}
			if (obj.getString("mbflag") != null && !"null".equals(obj.getString("mbflag"))){
				link.setMbflag(obj.getString("mbflag"));
			}
			if (obj.getString("mbmobilenum") != null && !"null".equals(obj.getString("mbmobilenum"))){
				link.setMbmobilenum(obj.getString("mbmobilenum"));
			}
			if (obj.getString("mbupdateUserid") != null && !"null".equals(obj.getString("mbupdateUserid"))){
				link.setMbupdateUserid(obj.getString("mbupdateUserid"));
			}
			if (obj.getString("officeAddress") != null && !"null".equals(obj.getString("officeAddress"))){
				link.setOfficeAddress(obj.getString("officeAddress"));
			}
			if (obj.getString("otherEmail") != null && !"null".equals(obj.getString("otherEmail"))){
				link.setOtherEmail(obj.getString("otherEmail"));
			}
			if (obj.getString("sex") != null && !"null".equals(obj.getString("sex"))){
				link.setSex(obj.getString("sex"));
			}
			if (obj.getString("telNum") != null && !"null".equals(obj.getString("telNum"))){
				link.setTelNum(obj.getString("telNum"));
			}
			if (obj.getString("updateName") != null && !"null".equals(obj.getString("updateName"))){
				link.setUpdateName(obj.getString("updateName"));
			}

			// custName gets the same null filtering as the fields above; the Long, Integer and
			// Date fields are not read here either, so their values are only reachable through the
			// mb-prefixed text getters.
			if (obj.getString("custName") != null && !"null".equals(obj.getString("custName"))){
				link.setCustName(obj.getString("custName"));
			}


		} catch (Exception e) {
			throw AppException.parse(e);
		}
		// Logged only on success; on failure the thrown AppException is the only result and no
		// partly filled Link is returned.
		Log.e(TAG, new Date().toLocaleString());
		return link;
	}
}
