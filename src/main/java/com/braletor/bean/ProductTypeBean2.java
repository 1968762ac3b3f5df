/*
 * Parses a two-level product type tree from JSON: each element of the top-level "data" array
 * becomes a ProductTypeBean2 with its name, type, parent type and order, and its
 * "childProductType" array becomes the list of ProductTypeBean objects held in pchildren. Order is
 * kept at both levels. An error at either level is wrapped with AppException.parse and the whole
 * result is discarded.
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
 * 父产品类型
 * 
 */
public class ProductTypeBean2 extends BaseBean {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ProductTypeBean2";
	private String pname;
	private String ptype;
	private String uptype;
	private String order;
	/**
	 * parse sets this to a new list for every parent, empty when the child array is empty, so it
	 * is never null on objects built by parse; it is null only on objects built another way and
	 * not set.
	 */
	private List<ProductTypeBean> pchildren;

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPtype() {
		return ptype;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public String getUptype() {
		return uptype;
	}

	public void setUptype(String uptype) {
		this.uptype = uptype;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public List<ProductTypeBean> getPchildren() {
		return pchildren;
	}

	public void setPchildren(List<ProductTypeBean> pchildren) {
		this.pchildren = pchildren;
	}

	/**
	 * 解析josn
	 * 
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<ProductTypeBean2> parse(String content)
			throws IOException, AppException {
		Log.i(TAG, content);
		List<ProductTypeBean2> list = new ArrayList<>();
		try {
			JSONObject jo = new JSONObject(content);

			JSONArray ja = jo.getJSONArray("data");

			for (int i = 0; i < ja.length(); i++) {
				ProductTypeBean2 ptb2 = new ProductTypeBean2();
				JSONObject job = (JSONObject) ja.get(i);
			
				ptb2.setPname(job.getString("PRODUCT_TYPE_NAME"));
				ptb2.setPtype(job.getString("PRODUCT_TYPE"));
				ptb2.setUptype(job.getString("UP_PRODUCT_TYPE"));
				ptb2.setOrder(job.getString("PRODUCT_TYPE_ORDER"));
			
				// 子产品
				JSONArray cja = job.getJSONArray("childProductType");
				int jlength = cja.length();
				List<ProductTypeBean> clist = new ArrayList<>();
				for (int j = 0; j < jlength; j++) {
					ProductTypeBean ptb = new ProductTypeBean();
					JSONObject cjo = (JSONObject) cja.get(j);
					// Children are read with the same four keys as ProductTypeBean.parse, but the
					// objects are built inline here.
					ptb.setProductname(cjo.getString("PRODUCT_TYPE_NAME"));
					ptb.setType(cjo.getString("PRODUCT_TYPE"));
					ptb.setUptype(cjo.getString("UP_PRODUCT_TYPE"));
					ptb.setCporder(cjo.getString("PRODUCT_TYPE_ORDER"));
				
					clist.add(ptb);
				}
				ptb2.setPchildren(clist);
				list.add(ptb2);
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return list;
	}
}
