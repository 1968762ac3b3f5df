/*
 * Holds one product sub-type row (name, parent type, type and order, all as strings) and parses a
 * flat list of them from the "data" array of a JSON response, in array order.
 * ProductTypeBean2.parse also fills these objects from its nested child arrays.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 子产品类型
 * 
 */
public class ProductTypeBean extends BaseBean {
	private static final long serialVersionUID = -3615568334356137016L;
	private static final String TAG = "ProductTypeBean";
	private String productname;
	/**
	 * Parent type code, read from UP_PRODUCT_TYPE both here and in ProductTypeBean2.parse.
	 */
	private String uptype;
	private String type;
	private String cporder;
	
	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getUptype() {
		return uptype;
	}

	public void setUptype(String uptype) {
		this.uptype = uptype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCporder() {
		return cporder;
	}

	public void setCporder(String cporder) {
		this.cporder = cporder;
	}

	/**
	 * 解析josn
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<ProductTypeBean> parse(String content)
			throws IOException, AppException {
		Log.i(TAG, content);
		List<ProductTypeBean> list = new ArrayList<>();
		try {
			JSONObject jo = new JSONObject(content);
			// Each of the four keys is required: a missing one, a non-object element or a missing
			// "data" array throws, and the catch wraps it with AppException.parse so no partial
			// list escapes.
			JSONArray ja = jo.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				ProductTypeBean ptb = new ProductTypeBean();
				JSONObject job = (JSONObject) ja.get(i);
				ptb.setProductname(job.getString("PRODUCT_TYPE_NAME"));
				ptb.setUptype(job.getString("UP_PRODUCT_TYPE"));
				ptb.setType(job.getString("PRODUCT_TYPE"));
				ptb.setCporder(job.getString("PRODUCT_TYPE_ORDER"));
				list.add(ptb);
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return list;
	}
}
