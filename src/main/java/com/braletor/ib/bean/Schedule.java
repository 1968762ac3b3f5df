/*
 * Holds one schedule entry and builds a list of them from a paged response, copying its top-level
 * totalCount onto every entry parsed from the data array. Each entry needs id, title and date,
 * while type is optional.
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

public class Schedule extends Base {
	public static final String TAG ="Schedule";
	private static final long serialVersionUID = -4930490060514316005L;
	private String id;
	private String title;
	private String date;
	private String type;
	/**
	 * Holds the same top-level count on every entry of one response, kept as text.
	 */
	private String totalCount;
	
	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * 解析
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<Schedule> parse(String json) throws IOException,
			AppException {
		Log.e("type str", json);	
		List<Schedule> planList = new ArrayList<Schedule>();
		try {
			JSONObject mObj = new JSONObject(json);
			String total = mObj.getString("totalCount");
			JSONArray mjsonArray1 = mObj.getJSONArray("data");
			for (int i = 0; i < mjsonArray1.length(); i++) {
				Schedule plan = new Schedule();
				JSONObject mjsonObject1 = (JSONObject) mjsonArray1.get(i);
				plan.setTotalCount(total);
				plan.setId(mjsonObject1.getString("id"));
				// type defaults to the empty string, so an entry without it is still kept; a
				// failure to read type is only logged and otherwise ignored.
				String mType = "";
				try
				{
					mType = mjsonObject1.getString("type");
				}
				catch(Exception ex)
				{
					Log.e("type", "type error");
				}
				plan.setType(mType);
				
				// title and date are required: a missing one throws past the inner catch and fails
				// the whole response with an AppException.
				plan.setTitle(mjsonObject1.getString("title"));
				plan.setDate(mjsonObject1.getString("date"));
				
				planList.add(plan);
			}	
			
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		Log.e(TAG, new Date().toLocaleString());
		return planList;

	}
	
}
