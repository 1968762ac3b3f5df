/*
 * Parses a historical-deal query response into CustomerHistoryDealQueryMes items, one per element
 * of data. Raw server values are reshaped for display: INIT_DATE gets dashes, the product name is
 * joined with the business flag, the deal balance gets a yuan suffix and CURR_TIME is split into
 * hours, minutes and seconds. Every element must have CLIENT_ID, CLIENT_NAME, productName,
 * businessFlag, DEAL_BALANCE and CURR_TIME keys, or the whole parse fails with AppException.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerHistoryDealQueryMes extends BaseBean {
    private static final String TAG = "CustomerHistoryDealQueryMes";

    private static final long serialVersionUID = 1L;

    private String initDate;
    private String clientId;
    private String clientName;
    private String productName;
    private String dealBalance;
    /**
     * currTime holds formatted HH:MM:SS text, not a timestamp.
     */
    private String currTime;
    public String getClientId() {
        return clientId;
    }
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    public String getClientName() {
        return clientName;
    }
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
    public String getCurrTime() {
        return currTime;
    }
    public void setCurrTime(String currTime) {
        this.currTime = currTime;
    }
    public String getDealBalance() {
        return dealBalance;
    }
    public void setDealBalance(String dealBalance) {
        this.dealBalance = dealBalance;
    }
    public String getInitDate() {
        return initDate;
    }
    public void setInitDate(String initDate) {
        this.initDate = initDate;
    }
    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public static List<CustomerHistoryDealQueryMes> parse(final String json) throws IOException,
            AppException {
        Log.i(TAG, json);
        List<CustomerHistoryDealQueryMes> list = new ArrayList<CustomerHistoryDealQueryMes>();
        try {
            JSONObject mObj = new JSONObject(json);
            // Only checks that totalCount exists; its value is dropped.
            mObj.getString("totalCount");
            JSONArray arr = mObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                CustomerHistoryDealQueryMes mes = new CustomerHistoryDealQueryMes();
                JSONObject obj = (JSONObject) arr.get(i);
                // A null or empty INIT_DATE leaves initDate null; "12345678" gives "1234-56-78",
                // and a non-empty value under eight characters makes the parse fail.
                if (!obj.isNull("INIT_DATE") && !obj.getString("INIT_DATE").isEmpty()) {
                    String initDate = new StringBuilder().append(obj.getString("INIT_DATE").substring(0, 4)).append("-")
                            .append(obj.getString("INIT_DATE").substring(4, 6)).append("-")
                            .append(obj.getString("INIT_DATE").substring(6, 8)).toString();

                    mes.setInitDate(initDate);
                }

                mes.setClientId(obj.getString("CLIENT_ID"));
                mes.setClientName(obj.getString("CLIENT_NAME"));
                // The two parts are joined with no separator, so "Fund" and "Buy" give "FundBuy".
                mes.setProductName(new StringBuilder().append(obj.getString("productName")).append(obj.getString("businessFlag")).toString());

                // A balance of "300.5" becomes "300.5 元"; an empty one becomes "0 元".
                if (obj.getString("DEAL_BALANCE") != null && !obj.getString("DEAL_BALANCE").isEmpty()) {
                    mes.setDealBalance(new StringBuilder().append(obj.getString("DEAL_BALANCE")).append(" 元").toString());
                } else {
                    mes.setDealBalance("0 元");
                }
                // An empty CURR_TIME leaves currTime null.
                if (obj.getString("CURR_TIME") != null && !obj.getString("CURR_TIME").isEmpty()) {
                    String currTime = obj.getString("CURR_TIME");
                    // pad HMMSS to HHMMSS before formatting
                    if (currTime.length() == 5) {
                        currTime = "0" + currTime;
                    }
                    // Six characters are assumed after the padding: "93005" becomes "093005" and
                    // then "09:30:05"; four or fewer characters make substring throw and fail the
                    // parse.
                    currTime = new StringBuilder().append(currTime.substring(0, 2)).append(":").append(currTime.substring(2, 4)).append(":")
                            .append(currTime.substring(4, 6)).toString();

                    mes.setCurrTime(currTime);
                }
                list.add(mes);
            }
            return list;
        } catch (Exception e) {
            throw AppException.parse(e);
        }
    }


}
