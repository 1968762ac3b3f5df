/*
 * Vertical list of checkboxes built from the options of a layout item, with the stored
 * comma-separated values checked. Child i and option i match because boxes are added in option
 * order. getValue walks the children in that order. initDataSource must run before getValue, since
 * mOptions is set there.
 */
package com.braletor.ib.widget.base;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多选列表：选项由布局项的options(value、title)给出，数据中该字段是已选的值，逗号分隔
 */
public class LSwicherList extends LinearLayout {
	private JSONArray mOptions;

	public LSwicherList(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void initDataSource(JSONObject layoutItem, JSONObject data) {
		mOptions = layoutItem.optJSONArray("options");
		// The stored value is split on commas with no trimming. With "a,c" and options a, b, c,
		// the first and third boxes are checked, but "a, c" would not match c.
		List<String> selected = Arrays.asList(data.optString(layoutItem.optString("field")).split(","));
		for (int i = 0; i < mOptions.length(); i++) {
			CheckBox box = new CheckBox(getContext());
			box.setText(mOptions.optJSONObject(i).optString("title"));
			box.setChecked(selected.contains(mOptions.optJSONObject(i).optString("value")));
			addView(box);
		}
	}

	/** 选中项的值，逗号分隔 */
	public String getValue() {
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < getChildCount(); i++) {
			if (((CheckBox) getChildAt(i)).isChecked()) {
				// A comma goes before every value except the first, so checking a and c returns
				// "a,c".
				value.append(value.length() > 0 ? "," : "").append(mOptions.optJSONObject(i).optString("value"));
			}
		}
		return value.toString();
	}
}
