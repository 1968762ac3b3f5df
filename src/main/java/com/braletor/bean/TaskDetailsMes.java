/*
 * Holds the details of one task and builds it from the first element of a JSON response's "data"
 * array. parse fills eight of the fourteen string fields from that element; task_year,
 * fund_company, comp_rate, jgid, jg_type and product_type_name are left null by it and can only be
 * set through their setters. Any parse error is wrapped with AppException.parse.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务详情
 * 
 */
public class TaskDetailsMes extends BaseBean {
	private static final long serialVersionUID = -4167664326448240095L;
	private static final String TAG = "TaskDetailsMes";
	private String task_type;
	private String task_cycle;
	private String task_year;
	private String fund_company;
	/**
	 * Filled by parse from the "taskFlag" key, not from a key matching its own name.
	 */
	private String task_unit;
	private String task_complete;
	private String comp_rate;

	private String jgid;
	private String jg_type;
	private String jg_name;
	private String task_name;
	private String taskQuantity;
	private String zhanbi;
	private String product_type_name;
	
	public String getTask_type() {
		return task_type;
	}

	public void setTask_type(String task_type) {
		this.task_type = task_type;
	}

	public String getTask_cycle() {
		return task_cycle;
	}

	public void setTask_cycle(String task_cycle) {
		this.task_cycle = task_cycle;
	}

	public String getTask_year() {
		return task_year;
	}

	public void setTask_year(String task_year) {
		this.task_year = task_year;
	}

	public String getFund_company() {
		return fund_company;
	}

	public void setFund_company(String fund_company) {
		this.fund_company = fund_company;
	}

	public String getTask_unit() {
		return task_unit;
	}

	public void setTask_unit(String task_unit) {
		this.task_unit = task_unit;
	}

	public String getTask_complete() {
		return task_complete;
	}

	public void setTask_complete(String task_complete) {
		this.task_complete = task_complete;
	}

	public String getTaskQuantity() {
		return taskQuantity;
	}

	public void setTaskQuantity(String taskQuantity) {
		this.taskQuantity = taskQuantity;
	}

	public String getProduct_type_name() {
		return product_type_name;
	}

	public void setProduct_type_name(String product_type_name) {
		this.product_type_name = product_type_name;
	}

	public String getComp_rate() {
		return comp_rate;
	}

	public void setComp_rate(String comp_rate) {
		this.comp_rate = comp_rate;
	}

	public String getJgid() {
		return jgid;
	}

	public void setJgid(String jgid) {
		this.jgid = jgid;
	}

	public String getJg_type() {
		return jg_type;
	}

	public void setJg_type(String jg_type) {
		this.jg_type = jg_type;
	}

	public String getJg_name() {
		return jg_name;
	}

	public void setJg_name(String jg_name) {
		this.jg_name = jg_name;
	}

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public String getZhanbi() {
		return zhanbi;
	}

	public void setZhanbi(String zhanbi) {
		this.zhanbi = zhanbi;
	}

	/**
	 * Returns the log tag that parse uses.
	 */
	public static String getTag() {
		return TAG;
	}

	/**
	 * 解析josn
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static TaskDetailsMes parse(String content)
			throws IOException, AppException {
		Log.i(TAG, content);
		TaskDetailsMes tdm = new TaskDetailsMes();
		try {
			JSONObject jo = new JSONObject(content);
			JSONArray ja = jo.getJSONArray("data");
			// Only index 0 is read: extra elements are ignored, and an empty "data" array makes
			// get(0) throw, which surfaces as an AppException rather than an empty object.
			JSONObject job = (JSONObject) ja.get(0);
			// Every key read here is required; if any one is missing, getString throws and no
			// TaskDetailsMes is returned, even though earlier setters already ran on it.
			tdm.setTask_type(job.getString("xxxx"));
			tdm.setJg_name(job.getString("jgName"));
			tdm.setTask_unit(job.getString("taskFlag"));
			tdm.setTask_cycle(job.getString("taskCycle"));
			// taskQuantity, taskComplete and zhanbi stay strings with no numeric conversion, so
			// callers that need numbers must convert them themselves.
			tdm.setTaskQuantity(job.getString("taskQuantity"));
			tdm.setTask_complete(job.getString("taskComplete"));
			tdm.setZhanbi(job.getString("zhanbi"));			
			tdm.setTask_name(job.getString("taskName"));

		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return tdm;
	}
}
