/*
 * Vertical block for one form item. It also keeps a static register of the form's input controls,
 * keyed by field name. Builders add controls with addInputField. WorkFlowButton collects their
 * current values through getInputValues when it submits. clearLItemContainer empties the register
 * so a new form does not carry the fields of an earlier one.
 */
package com.braletor.ib.widget.base;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单的一个项目（标题与内容），并登记当前表单的输入控件
 */
public class LItemContainer extends LinearLayout {
	/**
	 * Shared by every instance. Insertion order is kept, and a field added twice keeps only the
	 * later view.
	 */
	private static final Map<String, View> inputFields = new LinkedHashMap<String, View>();

	public LItemContainer(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public static void clearLItemContainer() {
		inputFields.clear();
	}

	public static void addInputField(String field, View input) {
		inputFields.put(field, input);
	}

	/**
	 * 表单输入的值：输入框的文字，单选组、多选列表选中的值
	 */
	public static Map<String, Object> getInputValues() {
		Map<String, Object> values = new HashMap<String, Object>();
		for (Map.Entry<String, View> e : inputFields.entrySet()) {
			View input = e.getValue();
			// Any view that is not an EditText or LRadioButtonGroup is cast to LSwicherList.
			// Values come back as strings, with multiple choices joined by commas.
			values.put(e.getKey(), input instanceof EditText ? ((EditText) input).getText().toString()
					: input instanceof LRadioButtonGroup ? ((LRadioButtonGroup) input).getValue()
					: ((LSwicherList) input).getValue());
		}
		return values;
	}
}
