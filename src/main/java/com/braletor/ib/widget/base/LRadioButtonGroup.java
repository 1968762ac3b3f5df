/*
 * Horizontal radio group built from the options array of a layout item. Button ids follow option
 * positions, so getValue can map the checked id back to an option's value.
 */
package com.braletor.ib.widget.base;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单选组件：选项由布局项的options(value、title)给出
 */
public class LRadioButtonGroup extends RadioGroup {
	private final JSONArray mOptions;

	public LRadioButtonGroup(Context context, JSONObject layoutItem) {
		super(context);
		setOrientation(HORIZONTAL);
		mOptions = layoutItem.optJSONArray("options");
		for (int i = 0; i < mOptions.length(); i++) {
			RadioButton button = new RadioButton(context);
			// Ids start at 1, so id 1 is option 0. A checked id above zero always maps back to a
			// position in mOptions.
			button.setId(i + 1);
			button.setText(mOptions.optJSONObject(i).optString("title"));
			addView(button);
		}
	}

	/** 选中项的值，没有选中时为空 */
	public String getValue() {
		int checked = getCheckedRadioButtonId();
		// No selection gives -1 from getCheckedRadioButtonId, hence the empty string.
		return checked > 0 ? mOptions.optJSONObject(checked - 1).optString("value") : "";
	}
}
