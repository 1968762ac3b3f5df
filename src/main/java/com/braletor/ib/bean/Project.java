/*
 * Holds a value/text option and builds a list of them from a response's data array, where each
 * element's key becomes value and its value becomes text.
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

public class Project extends Base {
	public static final String TAG ="Project";
	private static final long serialVersionUID = 1L;
	private String value;//值
	private String text;//内容	
	
	public Project(){
		this.value="";
		this.text="";
	}
	public Project(String VALUE,String TEXT){
		this.value=VALUE;
		this.text=TEXT;
	}
	public void setValue(String VALUE) {
		this.value=VALUE;
	}
	public void setText(String TEXT) {
		this.text=TEXT;
	}
	/**
	 * Returns only the text, so anything that renders the object through toString, such as a list
	 * or spinner adapter, shows the label and not the key.
	 */
	public String toString() {
		return this.text;
	}
	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
	/**
	 * 解析
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<Project> parse(String json) throws IOException,
			AppException {
		Log.e("type str", json);	
		List<Project> projectList = new ArrayList<Project>();
		try {
			JSONArray mjsonArray1 = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < mjsonArray1.length(); i++) {
				Project project = new Project();
				JSONObject mjsonObject1 = (JSONObject) mjsonArray1.get(i);
				
				// The JSON key maps to the value field and the JSON value to the text field. For
				// {"key":"3","value":"Alpha"}, the item displays Alpha and getValue returns "3".
				project.setValue(mjsonObject1.getString("key"));
				project.setText(mjsonObject1.getString("value"));
				
				
				projectList.add(project);
			}	
			
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		Log.e(TAG, new Date().toLocaleString());
		return projectList;

	}

	
}
