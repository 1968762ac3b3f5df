/*
 * Holds one task summary row and parses a list of them from the "data" array of a JSON response,
 * in array order. parse sets only the name, cycle, quantity and task_num; task_type,
 * product_type_name and login_num stay null unless a caller sets them. Failures are wrapped with
 * AppException.parse.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskMes extends BaseBean {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "TaskMes";
	private String task_name;
	private String task_cycle;
	private String task_quantity;
	private String product_type_name;
	private String login_num;
	/**
	 * The only numeric field; it is 0 on an object built without parse.
	 */
	private int task_num;
	private String task_type;
	
	public String getTask_type() {
		return task_type;
	}

	public void setTask_type(String task_type) {
		this.task_type = task_type;
	}

	public String getTask_cycle() {
		return task_cycle;
	}

	public void setTask_cycle(String task_cycle) {
		this.task_cycle = task_cycle;
	}

	public String getTask_quantity() {
		return task_quantity;
	}

	public void setTask_quantity(String task_quantity) {
		this.task_quantity = task_quantity;
	}

	public int getTask_num() {
		return task_num;
	}

	public void setTask_num(int task_num) {
		this.task_num = task_num;
	}

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public String getProduct_type_name() {
		return product_type_name;
	}

	public void setProduct_type_name(String product_type_name) {
		this.product_type_name = product_type_name;
	}

	public String getLogin_num() {
		return login_num;
	}

	public void setLogin_num(String login_num) {
		this.login_num = login_num;
	}

	/**
	 * 解析josn
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<TaskMes> parse(String content)
			throws IOException, AppException {
		Log.i(TAG, content);
		List<TaskMes> list = new ArrayList<>();
		try {
			JSONObject jo = new JSONObject(content);
			JSONArray ja = jo.getJSONArray("data");
			// An empty "data" array gives an empty list, not an error.
			for (int i = 0; i < ja.length(); i++) {
				TaskMes tm = new TaskMes();
				JSONObject job = (JSONObject) ja.get(i);
				tm.setTask_name(job.getString("taskName"));
				tm.setTask_cycle(job.getString("taskCycle"));
				tm.setTask_quantity(job.getString("taskQuantity"));
				// getInt throws if taskNum is absent or cannot be converted to an int, aborting
				// the whole list; the other three values are kept as strings.
				tm.setTask_num(job.getInt("taskNum"));
				list.add(tm);
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return list;
	}
}
