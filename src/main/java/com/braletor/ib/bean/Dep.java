/*
 * Parses key/value pairs from server JSON into Dep objects, mapping each key to value and each
 * value to text. parse reads a data array into a list; parseOne reads a single data object. Any
 * failure becomes an AppException.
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
 * 
 * ClassName: Dep 
 */
public class Dep extends Base{

	
	/**
	 * 
	 * @属性名 serialVersionUID
	 * @属性类型 long 
	 */
	private static final long serialVersionUID = 1L;

	public static final String TAG = "Dep";
	private String value = "";
	private String text = "";
	
	/**
	 * Both fields start as empty strings, so a Dep built with no arguments returns "" rather than
	 * null from its getters.
	 */
	public Dep() {
		this.value = "";
		this.text = "";
	}
	
	
	/**
	 * @param value
	 * @param text
	 */
	public Dep(String value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getText() {
		return text;
	}
	
	
	
	/**
	 * An empty data array yields an empty list; an element that is not an object, or lacks key or
	 * value, fails the whole call.
	 */
	public static List<Dep> parse(String str) throws IOException, AppException {
		Log.e("type str", str);
		List<Dep> list = new ArrayList<Dep>();
		try {
			JSONObject mObj = new JSONObject(str);
			JSONArray arr = mObj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				Dep dep = new Dep();
				JSONObject obj1 = (JSONObject) arr.get(i);
				dep.setValue(obj1.getString("key"));
				dep.setText(obj1.getString("value"));		
				list.add(dep);
				
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		Log.e(TAG, new Date().toLocaleString());
		
		return list;

	}


	/**
	 * Here data must be one object, not an array as in parse.
	 */
	public static Dep parseOne(String str) throws IOException, AppException {
		Log.e("type str", str);
		Dep dep = new Dep();
		try {
			JSONObject mObj = new JSONObject(str);
			JSONObject arr = mObj.getJSONObject("data");
			dep.setValue(arr.getString("key"));
			dep.setText(arr.getString("value"));
				
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		Log.e(TAG, new Date().toLocaleString());
		
		return dep;

	}

	
}
