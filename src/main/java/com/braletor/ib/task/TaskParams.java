/*
 * String-keyed map of task inputs; getParam returns the live map, so changes made through it are
 * seen by later get calls.
 */
package com.braletor.ib.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务参数
 */
public class TaskParams {
	private final Map<String, Object> params = new HashMap<String, Object>();

	/** 输入框的文字(Editable)存为字符串，转为Json时才不会丢失 */
	public void put(String key, Object value) {
		params.put(key, value instanceof CharSequence ? value.toString() : value);
	}

	public Object get(String key) {
		return params.get(key);
	}

	public Map<String, Object> getParam() {
		return params;
	}
}
