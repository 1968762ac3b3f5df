/*
 * Pairs a submitted value with a displayed text. parse builds the pairs from a key/value array,
 * and toString returns the text, so any view that renders items through toString shows the text
 * while getValue keeps the code to send back.
 */
package com.braletor.ib.bean;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下拉框的一项：值(value)与显示的文字(text)
 */
public class SpinnerOption {
	private String value;
	private String text;

	public SpinnerOption(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	/**
	 * Returning text rather than value is what a toString-based list or spinner displays.
	 */
	@Override
	public String toString() {
		return text;
	}

	/** {"data":[{"key":值,"value":文字}]} */
	public static List<SpinnerOption> parse(String str) throws IOException, AppException {
		List<SpinnerOption> list = new ArrayList<SpinnerOption>();
		try {
			JSONArray arr = new JSONObject(str).getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// The names cross over: the JSON "key" becomes value and the JSON "value" becomes
				// text. Both are required, and one bad entry fails the whole list.
				list.add(new SpinnerOption(obj.getString("key"), obj.getString("value")));
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return list;
	}
}
