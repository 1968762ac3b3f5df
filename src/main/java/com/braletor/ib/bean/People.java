/*
 * Holds a value/text pair and builds a list of them from the children of the first entry in a
 * response's data array, mapping each child's id to value and its label to text.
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

public class People extends Base {
	public static final String TAG ="People";
	private static final long serialVersionUID = 1L;
	private String value;//值
	private String text;//内容	
	
	/**
	 * Starts both fields as empty strings, so the getters return "" rather than null before any
	 * setter runs.
	 */
	public People(){
		this.value="";
		this.text="";
	}
	public People(String VALUE,String TEXT){
		this.value=VALUE;
		this.text=TEXT;
	}
	public void setValue(String VALUE) {
		this.value=VALUE;
	}
	public void setText(String TEXT) {
		this.text=TEXT;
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
	public static List<People> parse(String json) throws IOException,
			AppException {
		Log.e("type str", json);	
		List<People> peopleList = new ArrayList<People>();
		try {
			// data must have at least one element: an empty array makes get(0) throw, which
			// surfaces as an AppException instead of an empty list.
			JSONArray mjsonArray1 = ((JSONObject) new JSONObject(json).getJSONArray("data").get(0)).getJSONArray("children");
			for (int i = 0; i < mjsonArray1.length(); i++) {
				People people = new People();
				JSONObject mjsonObject1 = (JSONObject) mjsonArray1.get(i);
				
				people.setValue(mjsonObject1.getString("id"));
				people.setText(mjsonObject1.getString("label"));
				peopleList.add(people);
			}	
			
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		Log.e(TAG, new Date().toLocaleString());
		return peopleList;

	}

	
}
