/*
 * Holds one visit plan record and parses it from JSON in two forms. parse builds a list from a
 * paged response, copying the top-level totalCount onto each item and filling the mb-prefixed text
 * fields plus theme, visitLocation, visitResult and custName. parseOne reads only the first
 * element of data and also fills value, text, conctId and conctName. Neither parser sets the Long
 * or Date fields such as id, custId, visitStartDate or createUserId, so those stay null unless a
 * caller sets them. Failures in either parser are rethrown through AppException.parse.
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

public class See extends Base {
	public static final String TAG ="See";
	private static final long serialVersionUID = 1L;
	/**
	 * The mb-prefixed fields hold the text read from the response. They are separate from the
	 * typed Long and Date fields below, which the parsers never fill.
	 */
	private String mbid;//拜访计划内部编号
	private String mbcustId;//客户关键字
	private String mbvisitForm;//拜访形式
	private String mbvisitStartDate;//拜访开始时间
	private String mbvisitEndDate;//拜访结束时间
	private String mbpreliminaryConclusion;//初步结论
	private String mbcreateUserId;//创建用户
	private String mbupdateUserId;//更新用户
	private Long id;
	private String theme;//"主题(select)",
	private Long custId;//客户id
	private String custName;//客户名称
	private Date visitStartDate;//"拜访开始时间",
	private Date visitEndDate;//"拜访结束时间(datetypestart)",
	private String visitLocation;//"拜访地点(input:50)",
	private Long visitForm;//"拜访形式(select)",
	private Long preliminaryConclusion;//初步结论(select)",
	private Long createUserId;//创建人",
	private Long updateUserId;//更新人",
	private String visitResult;
	/**
	 * Set only by parse, to the same top-level count on each item; parseOne leaves it null.
	 */
	private String totalCount;
	/**
	 * value and text, along with conctId and conctName further down, are filled only by parseOne.
	 */
	private String value;//内容
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	private String text;//内容
	private String conctId;//拜访对象
	private String conctName;//拜访对象名称
	
	public String getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public String getMbid() {
		return mbid;
	}
	public void setMbid(String mbid) {
		this.mbid = mbid;
	}
	public String getMbcustId() {
		return mbcustId;
	}
	public void setMbcustId(String mbcustId) {
		this.mbcustId = mbcustId;
	}
	public String getMbvisitForm() {
		return mbvisitForm;
	}
	public void setMbvisitForm(String mbvisitForm) {
		this.mbvisitForm = mbvisitForm;
	}
	public String getMbvisitStartDate() {
		return mbvisitStartDate;
	}
	public void setMbvisitStartDate(String mbvisitStartDate) {
		this.mbvisitStartDate = mbvisitStartDate;
	}public String getMbvisitEndDate() {
		return mbvisitEndDate;
	}
	public void setMbvisitEndDate(String mbvisitEndDate) {
		this.mbvisitEndDate = mbvisitEndDate;
	}
	public String getMbpreliminaryConclusion() {
		return mbpreliminaryConclusion;
	}
	public void setMbpreliminaryConclusion(String mbpreliminaryConclusion) {
		this.mbpreliminaryConclusion = mbpreliminaryConclusion;
	}
	public String getMbcreateUserId() {
		return mbcreateUserId;
	}
	public void setMbcreateUserId(String mbcreateUserId) {
		this.mbcreateUserId = mbcreateUserId;
	}
	public String getMbupdateUserId() {
		return mbupdateUserId;
	}
	public void setMbupdateUserId(String mbupdateUserId) {
		this.mbupdateUserId = mbupdateUserId;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public Long getCustId() {
		return custId;
	}
	public String getCustName() {
		return custName;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public void setCustId(Long custId) {
		this.custId = custId;
	}
	public Date getVisitStartDate() {
		return visitStartDate;
	}
	public void setVisitStartDate(Date visitStartDate) {
		this.visitStartDate = visitStartDate;
	}
	public Date getVisitEndDate() {
		return visitEndDate;
	}
	public void setVisitEndDate(Date visitEndDate) {
		this.visitEndDate = visitEndDate;
	}
	public String getVisitLocation() {
		return visitLocation;
	}
	public void setVisitLocation(String visitLocation) {
		this.visitLocation = visitLocation;
	}
	public Long getVisitForm() {
		return visitForm;
	}
	public void setVisitForm(Long visitForm) {
		this.visitForm = visitForm;
	}
	public Long getPreliminaryConclusion() {
		return preliminaryConclusion;
	}
	public void setPreliminaryConclusion(Long preliminaryConclusion) {
		this.preliminaryConclusion = preliminaryConclusion;
	}
	public Long getCreateUserId() {
		return createUserId;
	}
	public void setCreateUserId(Long createUserId) {
		this.createUserId = createUserId;
	}
	public Long getUpdateUserId() {
		return updateUserId;
	}
	public void setUpdateUserId(Long updateUserId) {
		this.updateUserId = updateUserId;
	}
	public String getVisitResult() {
		return visitResult;
	}
	public void setVisitResult(String visitResult) {
		this.visitResult = visitResult;
	}
	/**
	 * 解析
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<See> parse(String json) throws IOException,
			AppException {
		Log.e("type str", json);	
		List<See> seeList = new ArrayList<See>();
		try {
			JSONObject mObj = new JSONObject(json);
			// getString throws when totalCount is missing, so such a response fails as a whole
			// rather than returning items without a count.
			String total = mObj.getString("totalCount");
			JSONArray mjsonArray1 = mObj.getJSONArray("data");
			for (int i = 0; i < mjsonArray1.length(); i++) {
				See see = new See();
				// Each element must be an object containing every one of the twelve keys read
				// below. The list keeps the order of data, and one element missing a key aborts
				// the parse. A value that reads as the text "null" is stored unchanged here,
				// whereas parseOne skips it.
				JSONObject mjsonObject1 = (JSONObject) mjsonArray1.get(i);
				see.setTotalCount(total);
				see.setMbcreateUserId(mjsonObject1.getString("mbcreateUserId"));
				see.setMbcustId(mjsonObject1.getString("mbcustId"));
				see.setMbid(mjsonObject1.getString("mbid"));
				see.setMbpreliminaryConclusion(mjsonObject1.getString("mbpreliminaryConclusion"));
				see.setMbupdateUserId(mjsonObject1.getString("mbupdateUserId"));
				see.setMbvisitEndDate(mjsonObject1.getString("mbvisitEndDate"));
				see.setMbvisitForm(mjsonObject1.getString("mbvisitForm"));
				see.setMbvisitStartDate(mjsonObject1.getString("mbvisitStartDate"));
				
				see.setTheme(mjsonObject1.getString("theme"));
				see.setVisitLocation(mjsonObject1.getString("visitLocation"));
				see.setVisitResult(mjsonObject1.getString("visitResult"));
				see.setCustName(mjsonObject1.getString("custName"));
				seeList.add(see);
			}	
			
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		// The timestamp is logged only after a successful parse; the catch rethrows before
		// reaching it.
		Log.e(TAG, new Date().toLocaleString());
		return seeList;

	}
	/**
	 * 解析(详细数据)
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static See parseOne(String json) throws IOException,
			AppException {
		Log.e("type str", json);	
		See see = new See();
		try {
			// Only the first element of data is read. An empty data array makes get(0) throw, and
			// any further elements are ignored.
			JSONObject mjsonObject1 = ((JSONObject) new JSONObject(json).getJSONArray("data").get(0));
			// Each field is copied only when its text is not "null", so such values leave the
			// field null instead of holding the word. For example, mbid "null" gives getMbid() ==
			// null, while mbid "7" gives "7". The key itself must still be present, because
			// getString throws on a missing key and the whole parse then fails.
			if( mjsonObject1.getString("mbcreateUserId") != null && !"null".equals( mjsonObject1.getString("mbcreateUserId"))){
			see.setMbcreateUserId(mjsonObject1.getString("mbcreateUserId"));
		}
			if( mjsonObject1.getString("mbcustId") != null && !"null".equals( mjsonObject1.getString("mbcustId"))){
			see.setMbcustId(mjsonObject1.getString("mbcustId"));
		}
			if( mjsonObject1.getString("mbid") != null && !"null".equals( mjsonObject1.getString("mbid"))){
			see.setMbid(mjsonObject1.getString("mbid"));
		}
			if( mjsonObject1.getString("mbpreliminaryConclusion") != null && !"null".equals( mjsonObject1.getString("mbpreliminaryConclusion"))){
			see.setMbpreliminaryConclusion(mjsonObject1.getString("mbpreliminaryConclusion"));
		}
			if( mjsonObject1.getString("mbupdateUserId") != null && !"null".equals( mjsonObject1.getString("mbupdateUserId"))){
			see.setMbupdateUserId(mjsonObject1.getString("mbupdateUserId"));
		}
			if( mjsonObject1.getString("mbvisitEndDate") != null && !"null".equals( mjsonObject1.getString("mbvisitEndDate"))){
			see.setMbvisitEndDate(mjsonObject1.getString("mbvisitEndDate"));
		}
			if( mjsonObject1.getString("mbvisitForm") != null && !"null".equals( mjsonObject1.getString("mbvisitForm"))){
			see.setMbvisitForm(mjsonObject1.getString("mbvisitForm"));
		}
			if( mjsonObject1.getString("mbvisitStartDate") != null && !"null".equals( mjsonObject1.getString("mbvisitStartDate"))){
			see.setMbvisitStartDate(mjsonObject1.getString("mbvisitStartDate"));
		}
			if( mjsonObject1.getString("theme") != null && !"null".equals( mjsonObject1.getString("theme"))){
			see.setTheme(mjsonObject1.getString("theme"));
		}
			if( mjsonObject1.getString("visitLocation") != null && !"null".equals( mjsonObject1.getString("visitLocation"))){
			see.setVisitLocation(mjsonObject1.getString("visitLocation"));
		}
			if( mjsonObject1.getString("visitResult") != null && !"null".equals( mjsonObject1.getString("visitResult"))){
			see.setVisitResult(mjsonObject1.getString("visitResult"));
		}
			if( mjsonObject1.getString("custName") != null && !"null".equals( mjsonObject1.getString("custName"))){
			see.setCustName(mjsonObject1.getString("custName"));
		}
			// These last four keys are required here too, so a detail response lacking any of them
			// fails, even though parse never reads them.
			if( mjsonObject1.getString("value") != null && !"null".equals( mjsonObject1.getString("value"))){
			see.setValue(mjsonObject1.getString("value"));
		}
			if( mjsonObject1.getString("text") != null && !"null".equals( mjsonObject1.getString("text"))){
			see.setText(mjsonObject1.getString("text"));
		}
			if( mjsonObject1.getString("conctId") != null && !"null".equals( mjsonObject1.getString("conctId"))){
			see.setConctId(mjsonObject1.getString("conctId"));
		}
			if( mjsonObject1.getString("conctName") != null && !"null".equals( mjsonObject1.getString("conctName"))){
			see.setConctName(mjsonObject1.getString("conctName"));
		}
		} catch (Exception e) {
			// Any failure, including an element that is not an object, is rethrown through
			// AppException.parse, so no partly filled object is returned.
			throw AppException.parse(e);
		}
		Log.e(TAG, new Date().toLocaleString());
		return see;

	}
	public String getConctId() {
		return conctId;
	}
	public void setConctId(String conctId) {
		this.conctId = conctId;
	}
	public String getConctName() {
		return conctName;
	}
	public void setConctName(String conctName) {
		this.conctName = conctName;
	}

	
}
