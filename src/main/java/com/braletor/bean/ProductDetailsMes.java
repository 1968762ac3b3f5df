/*
 * Builds one product detail record from the first element of a JSON response's "data" array,
 * mapping camelCase keys such as productName and closeDay onto the matching snake_case fields.
 * Every field falls back to an empty string when its key is absent. Two fields, term and scale,
 * replace specific raw values with a fixed placeholder before storing.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品详情类
 */

public class ProductDetailsMes extends BaseBean {

	private static final long serialVersionUID = -6557269777503200570L;
	/**
	 * All ten values are kept as raw strings; no dates or numbers are parsed here.
	 */
	private String product_code, product_name, confirm_income, fund_company,product_term,issue_date,sub_day,setup_date,close_day,product_scale;

	public String getProduct_scale() {
		return product_scale;
	}

	public void setProduct_scale(String product_scale) {
		this.product_scale = product_scale;
	}

	public String getProduct_code() {
		return product_code;
	}

	public void setProduct_code(String product_code) {
		this.product_code = product_code;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getConfirm_income() {
		return confirm_income;
	}

	public void setConfirm_income(String confirm_income) {
		this.confirm_income = confirm_income;
	}

	public String getFund_company() {
		return fund_company;
	}

	public void setFund_company(String fund_company) {
		this.fund_company = fund_company;
	}

	public String getProduct_term() {
		return product_term;
	}

	public void setProduct_term(String product_term) {
		this.product_term = product_term;
	}

	public String getIssue_date() {
		return issue_date;
	}

	public void setIssue_date(String issue_date) {
		this.issue_date = issue_date;
	}

	public String getSub_day() {
		return sub_day;
	}

	public void setSub_day(String sub_day) {
		this.sub_day = sub_day;
	}

	public String getSetup_date() {
		return setup_date;
	}

	public void setSetup_date(String setup_date) {
		this.setup_date = setup_date;
	}

	public String getClose_day() {
		return close_day;
	}

	public void setClose_day(String close_day) {
		this.close_day = close_day;
	}
	
	

	private final static String TAG = "ProductDetailsMes";

	/**
	 * When "data" is empty, the branch is skipped and the returned bean has every field null
	 * rather than empty, so only a non-empty response gives non-null fields. Elements after the
	 * first are ignored. Any JSON error or non-object first element is rethrown through
	 * AppException.parse.
	 */
	public static ProductDetailsMes parse(String jsonString) throws IOException, AppException {
		Log.i(TAG, jsonString);
		ProductDetailsMes productDetailsMes = new ProductDetailsMes();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray data = jsonObject.getJSONArray("data");
			if(data.length()!=0){
				JSONObject obj = (JSONObject) data.get(0);
				// Each has check guards a getString that would otherwise throw on a missing key
				// and fail the whole detail.
				if(obj.has("productName")){
					productDetailsMes.setProduct_name(obj.getString("productName"));
				}else{
					productDetailsMes.setProduct_name("");
				}
				
				if(obj.has("productCode")){
					productDetailsMes.setProduct_code(obj.getString("productCode"));
				}else{
					productDetailsMes.setProduct_code("");
				}
				
				if(obj.has("productTerm")){
					// The test trims first, so " 0 " and "0" both become the placeholder, while
					// "00" or "0.0" are kept as sent. The else branch stores the untrimmed
					// original.
					if(obj.getString("productTerm").trim().equals("0")){
						productDetailsMes.setProduct_term("无");
					}else{
						productDetailsMes.setProduct_term(obj.getString("productTerm"));
					}
				}else{
					productDetailsMes.setProduct_term("");
				}
				
				if(obj.has("closeDay")){
					productDetailsMes.setClose_day(obj.getString("closeDay"));
				}else{
					productDetailsMes.setClose_day("");
				}
				
				if(obj.has("confirmIncomePer")){
					productDetailsMes.setConfirm_income(obj.getString("confirmIncomePer"));
				}else{
					productDetailsMes.setConfirm_income("");
				}
				
				if(obj.has("fundCompany")){
					productDetailsMes.setFund_company(obj.getString("fundCompany"));
				}else{
					productDetailsMes.setFund_company("");
				}
				
				if(obj.has("issueDate")){
					productDetailsMes.setIssue_date(obj.getString("issueDate"));
				}else{
					productDetailsMes.setIssue_date("");
				}
				
				if(obj.has("setupDate")){
					productDetailsMes.setSetup_date(obj.getString("setupDate"));
				}else{
					productDetailsMes.setSetup_date("");
				}
				
				if(obj.has("subDay")){
					productDetailsMes.setSub_day(obj.getString("subDay"));
				}else{
					productDetailsMes.setSub_day("");
				}
				
				if(obj.has("productScale")){
					// After trimming, only exactly "0.00" or the run of hash characters is
					// replaced. Any other text, such as "0" or "1,000.00", is stored untrimmed.
					if(obj.getString("productScale").trim().equals("0.00") || obj.getString("productScale").trim().equals("##############")){
						//产品规模
						productDetailsMes.setProduct_scale("无");
					}else{
						productDetailsMes.setProduct_scale(obj.getString("productScale"));
					}
				}else{
					productDetailsMes.setProduct_scale("");
				}
				
			}
			return productDetailsMes;
		} catch (Exception e) {
			throw AppException.parse(e);
		}
	}
	
}
