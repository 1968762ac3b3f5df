/*
 * Turns org.json text into plain Java maps and lists and wraps the opt* getters with fixed
 * fallbacks. jsonStrToMap and jsonStrToList both go through toMap, which calls toValue on every
 * value. toValue recurses, so nested objects and arrays become nested Map and List at any depth.
 */
package com.braletor.ib.util;

import com.braletor.ib.common.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析工具
 */
public class ParserUtil {

	/**
	 * Json对象字符串转为Map，嵌套的对象与数组转为Map与List
	 */
	public static Map<String, Object> jsonStrToMap(String json) throws AppException {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			// A malformed string surfaces as an AppException instead of a JSONException.
			throw AppException.parse(e);
		}
	}

	/**
	 * Json数组字符串转为List，字符串为空或不是数组时返回空List
	 */
	public static List<Map<String, Object>> jsonStrToList(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				list.add(toMap(arr.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(obj.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray arr = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < arr.length(); i++) {
				list.add(toValue(arr.get(i)));
			}
			return list;
		}
		// Strings, numbers, booleans and JSONObject.NULL are returned as they are.
		return value;
	}

	/**
	 * 取得字符串值：没有该字段时为空字符串，值为null时为"null"
	 */
	public static String getString(JSONObject obj, String key) {
		return obj.optString(key);
	}

	public static int getInt(JSONObject obj, String key) {
		// 0 when the key is missing or the value cannot be read as a number.
		return obj.optInt(key);
	}

	public static JSONObject getJSONObject(JSONObject obj, String key) {
		// null when the key is missing or the value is not an object.
		return obj.optJSONObject(key);
	}

	public static JSONObject getJSONObject(JSONArray arr, int index) {
		return arr.optJSONObject(index);
	}

	/** 取得数组，没有该字段时为空数组 */
	public static JSONArray getJSONArray(JSONObject obj, String key) {
		JSONArray arr = obj.optJSONArray(key);
		return arr == null ? new JSONArray() : arr;
	}
}
