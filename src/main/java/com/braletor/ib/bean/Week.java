/*
 * Serves both weekly reports and their daily entries with one flat record. Report fields
 * (reportId, reportTime, preWeekView, insStateName) and entry fields (detailId, day, overview,
 * place, project) sit side by side. parse fills whichever the reply carries and stamps each record
 * with the reply's total. Records are read-only outside parse.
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
 * 周报，及周报的条目(每天的工作)
 */
public class Week extends Base {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "Week";

	private String totalCount;

	private Long reportId;//周报ID
	private String reportTime;//周报日期
	private String preWeekView;//上周回顾
	private String insStateName;//流程状态
	private Long detailId;//条目ID
	private String dayOfWeeko;//星期(字典值)
	private String dayOfWeek;//星期
	private String dayOverview;//工作内容概述
	private String workAddr;//工作地点
	private String projectType;//1项目工作，2其他工作
	private String projectIds;//项目ID
	private String pjName;//项目名称
	private String otherPjName;//其他工作名称

	public String getTotalCount() {
		return totalCount;
	}
	public Long getReportId() {
		return reportId;
	}
	public String getReportTime() {
		return reportTime;
	}
	public String getPreWeekView() {
		return preWeekView;
	}
	public String getInsStateName() {
		return insStateName;
	}
	public Long getDetailId() {
		return detailId;
	}
	public String getDayOfWeeko() {
		return dayOfWeeko;
	}
	public String getDayOfWeek() {
		return dayOfWeek;
	}
	public String getDayOverview() {
		return dayOverview;
	}
	public String getWorkAddr() {
		return workAddr;
	}
	public String getProjectType() {
		return projectType;
	}
	public String getProjectIds() {
		return projectIds;
	}
	public String getPjName() {
		return pjName;
	}
	public String getOtherPjName() {
		return otherPjName;
	}

	/** 周报列表与周报条目列表：{"total":总数,"data":[...]} */
	public static List<Week> parse(String str) throws IOException, AppException {
		Log.e("type str", str);
		List<Week> list = new ArrayList<Week>();
		try {
			JSONObject mObj = new JSONObject(str);
			// Read once before the loop, and required even when data is empty, so a reply without
			// "total" fails although it has no rows.
			String total = mObj.getString("total");
			JSONArray arr = mObj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				Week week = new Week();
				JSONObject obj = (JSONObject) arr.get(i);
				// The same total string is copied into every record so any element can report the
				// overall count.
				week.totalCount = total;
				// reportId is the only required key: getLong throws when it is missing, and that
				// aborts the whole list.
				week.reportId = obj.getLong("reportId");
				// optString returns "" for a missing key, so these string fields are never null
				// after parsing.
				week.reportTime = obj.optString("reportTime");
				week.preWeekView = obj.optString("preWeekView");
				week.insStateName = obj.optString("insStateName");
				// optLong gives 0 when detailId is absent, for example in report-list rows, and
				// the value is boxed, so getDetailId never returns null here.
				week.detailId = obj.optLong("detailId");
				week.dayOfWeeko = obj.optString("dayOfWeeko");
				week.dayOfWeek = obj.optString("dayOfWeek");
				week.dayOverview = obj.optString("dayOverview");
				week.workAddr = obj.optString("workAddr");
				week.projectType = obj.optString("projectType");
				week.projectIds = obj.optString("projectIds");
				week.pjName = obj.optString("pjName");
				week.otherPjName = obj.optString("otherPjName");
				list.add(week);
			}
		} catch (Exception e) {
			// Any failure, including a ClassCastException from a non-object entry, leaves as
			// AppException and no partial list is returned.
			throw AppException.parse(e);
		}
		Log.e(TAG, new Date().toLocaleString());
		return list;
	}
}
