/*
 * Reads the first element of a response's data array into one CustomerAssetBean holding total,
 * available and current money as text. Missing keys and an empty array both give empty strings
 * instead of nulls, so the three money fields are always set after a successful parse. parse never
 * fills ccid or ccname; they stay null unless set through their setters.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerAssetBean extends BaseBean {
    private static final String TAG = "CustomerAssetBean";
    private static final long serialVersionUID = 1L;
    private String allmoney;//总资产
    private String yumoney;//可用
    private String nowmoney;//当前
    private String ccid;//持仓ID
    public String getCcid() {
        return ccid;
    }
    public void setCcid(String ccid) {
        this.ccid = ccid;
    }
    public String getCcname() {
        return ccname;
    }
    public void setCcname(String ccname) {
        this.ccname = ccname;
    }

    private String ccname;//持仓名
    public String getAllmoney() {
        return allmoney;
    }
    public void setAllmoney(String allmoney) {
        this.allmoney = allmoney;
    }
    public String getNowmoney() {
        return nowmoney;
    }
    public void setNowmoney(String nowmoney) {
        this.nowmoney = nowmoney;
    }
    public String getYumoney() {
        return yumoney;
    }
    public void setYumoney(String yumoney) {
        this.yumoney = yumoney;
    }

    public static CustomerAssetBean parse(final String json) throws IOException,
            AppException {
        Log.i(TAG, json);
        CustomerAssetBean customerAsset = new CustomerAssetBean();

        try {
            JSONArray arr = new JSONObject(json).getJSONArray("data");
            // An empty data array is not an error here: the bean comes back with all three amounts
            // blank.
            if(arr.length() == 0){
                customerAsset.setAllmoney("");
                customerAsset.setNowmoney("");
                customerAsset.setYumoney("");
            }else{
                // Elements after the first are ignored.
                JSONObject obj = (JSONObject) arr.get(0);
                // allmoney goes through get().toString(), so a JSON number such as 1500.5 becomes
                // the text "1500.5"; the other two amounts are read with getString.
                if(obj.has("allmoney"))
                    customerAsset.setAllmoney(obj.get("allmoney").toString());
                else
                    customerAsset.setAllmoney("");
                if(obj.has("nowmoney"))
                    customerAsset.setNowmoney(obj.getString("nowmoney"));
                else
                    customerAsset.setNowmoney("");
                if(obj.has("yumoney"))
                    customerAsset.setYumoney(obj.getString("yumoney"));
                else
                    customerAsset.setYumoney("");
            }
            return customerAsset;
        } catch (Exception e) {
            throw AppException.parse(e);
        }
    }

}
