/*
 * Holds one message record and turns JSON response text into such records. parse reads a list
 * response, copying the top-level totalCount onto each item built from the data array, while
 * parseDetail reads a single detail object into only the content and relation type name. Both
 * methods build fresh objects rather than filling existing ones. Any JSON failure is rethrown
 * through AppException.parse, so callers get either a fully built result or an exception.
 */
package com.braletor.ib.bean;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Look extends Base {
	public static final String TAG ="Look";
	private static final long serialVersionUID = 1L;
	private String id;//消息Id
	private String title;//消息标题
	private String content;//消息内容
	private String producerNo;//消息生产者号码
	private String producerDesc;//消息生产者名
	private Integer producerType;//消息生产者类型
	private Integer relationType;//消息关联实体类型
	private String relationFlag;//消息关联实体主键
	private String flagDesc;//关联实体信息
	private String consumerNo;//消息消费者编号
	private String consumerDesc;//消息消费者描述	
	private Integer importanceLevel;//消息重要等级
	private Integer type;//消息类型
	private Date acceptTime;//消息时间
	private Integer status;//消息状态
	/**
	 * Kept as text; parse sets it to the same top-level totalCount on every item of one response,
	 * so any element can report the full count.
	 */
	private String totalCount;
	
	/**
	 * Filled only by parseDetail from relTypeName; parse leaves it null.
	 */
	private String relationTypeName;
	
	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getProducerNo() {
		return producerNo;
	}
	public void setProducerNo(String producerNo) {
		this.producerNo = producerNo;
	}
	public String getProducerDesc() {
		return producerDesc;
	}
	public void setProducerDesc(String producerDesc) {
		this.producerDesc = producerDesc;
	}
	public Integer getProducerType() {
		return producerType;
	}
	public void setProducerType(Integer producerType) {
		this.producerType = producerType;
	}
	public Integer getRelationType() {
		return relationType;
	}
	public void setRelationType(Integer relationType) {
		this.relationType = relationType;
	}
	public String getRelationFlag() {
		return relationFlag;
	}
	public void setRelationFlag(String relationFlag) {
		this.relationFlag = relationFlag;
	}
	public String getFlagDesc() {
		return flagDesc;
	}
	public void setFlagDesc(String flagDesc) {
		this.flagDesc = flagDesc;
	}
	public String getConsumerNo() {
		return consumerNo;
	}
	public void setConsumerNo(String consumerNo) {
		this.consumerNo = consumerNo;
	}
	public String getConsumerDesc() {
		return consumerDesc;
	}
	public void setConsumerDesc(String consumerDesc) {
		this.consumerDesc = consumerDesc;
	}
	public Integer getImportanceLevel() {
		return importanceLevel;
	}
	public void setImportanceLevel(Integer importanceLevel) {
		this.importanceLevel = importanceLevel;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	
	public Date getAcceptTime() {
		return acceptTime;
	}
	public void setAcceptTime(Date acceptTime) {
		this.acceptTime = acceptTime;
	}

	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 * 一级
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<Look> parse(String json) throws IOException, AppException {
		// The list stays empty when data is an empty array, which is a normal result rather than
		// an error.
		List<Look> list = new ArrayList<Look>();
		try {
			JSONObject mObj = new JSONObject(json);
			// Read once per response before the loop; getString throws if the key is absent, so a
			// response without totalCount yields no list at all.
			String total = mObj.getString("totalCount");
			JSONArray mjsonArray1 = mObj.getJSONArray("data");
			for (int i = 0; i < mjsonArray1.length(); i++) {
				Look look = new Look();
				// Each element must be an object carrying id, title, consumerDesc, relationType,
				// relationFlag and content, and one missing key in any element aborts the whole
				// parse. For example, data with three objects and totalCount "12" gives three
				// items, each with totalCount "12".
				JSONObject mjsonObject1 = (JSONObject) mjsonArray1.get(i);
				look.setTotalCount(total);
				look.setId(mjsonObject1.getString("id"));
				look.setTitle(mjsonObject1.getString("title"));
				look.setConsumerDesc(mjsonObject1.getString("consumerDesc"));
				// relationType is read with getInt, so it must read as a number.
				look.setRelationType(mjsonObject1.getInt("relationType"));
				look.setRelationFlag(mjsonObject1.getString("relationFlag"));
				look.setContent(mjsonObject1.getString("content"));
				list.add(look);
			}
			
		} catch (Exception e) {
			// Any failure, including the cast of an element that is not an object, leaves here as
			// the AppException returned by AppException.parse.
			throw AppException.parse(e);
		}
		
		return list;

	}
	/**
	 * 二级
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static Look parseDetail(String json) throws IOException, AppException {
		Look look = new Look();
		try {
			// The detail response nests one object under data, unlike the list response's array.
			// Its msgContent fills content and relTypeName fills relationTypeName, while every
			// other field of the returned object stays null.
			JSONObject mjsonObject = new JSONObject(json).getJSONObject("data");
			look.setContent(mjsonObject.getString("msgContent"));
			look.setRelationTypeName(mjsonObject.getString("relTypeName"));
			
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return look;
	}
	public String getRelationTypeName() {
		return relationTypeName;
	}
	public void setRelationTypeName(String relationTypeName) {
		this.relationTypeName = relationTypeName;
	}
	

}
