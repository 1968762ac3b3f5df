package com.braletor.ib.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务参数
 */
public class TaskParams {
	private final Map<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}

	public Map<String, Object> getParam() {
		return params;
	}
}
