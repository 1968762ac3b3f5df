/*
 * Parses an effective-customer query response into CustomerEffectiveQueryMes items, one per
 * element of data. Customer id and name are taken as text from upper-case keys, the first trade
 * date is reformatted with dashes and the buy amount gets a yuan suffix. The top-level totalCount
 * must be present, though its value is not kept.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerEffectiveQueryMes extends BaseBean {
    private static final String TAG = "CustomerEffectiveQueryMes";
    private static final long serialVersionUID = 1L;
    private String khxm;
    /**
     * khid is kept as text here, unlike the Long khid in CustomerDetails.
     */
    private String khid;
    private String firstTradeDate;
    private String buyAmount;

    public String getBuyAmount() {
        return buyAmount;
    }
    public void setBuyAmount(String buyAmount) {
        this.buyAmount = buyAmount;
    }
    public String getFirstTradeDate() {
        return firstTradeDate;
    }
    public void setFirstTradeDate(String firstTradeDate) {
        this.firstTradeDate = firstTradeDate;
    }
    public String getKhid() {
        return khid;
    }
    public void setKhid(String khid) {
        this.khid = khid;
    }
    public String getKhxm() {
        return khxm;
    }
    public void setKhxm(String khxm) {
        this.khxm = khxm;
    }

    public static List<CustomerEffectiveQueryMes> parse(final String json) throws IOException, AppException {
        Log.i(TAG, json);
        List<CustomerEffectiveQueryMes> list = new ArrayList<CustomerEffectiveQueryMes>();
        try {
            JSONObject mObj = new JSONObject(json);
            mObj.getString("totalCount");
            JSONArray arr = mObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                CustomerEffectiveQueryMes ceqMes = new CustomerEffectiveQueryMes();
                JSONObject obj = (JSONObject) arr.get(i);
                ceqMes.setKhid(obj.getString("KHID"));
                ceqMes.setKhxm(obj.getString("KHXM"));
                // A null or empty date leaves the field null, and "12345678" becomes "1234-56-78".
                // There is no length check here, so a non-empty value shorter than eight
                // characters makes substring throw and fails the whole list.
                if (!obj.isNull("FIRST_TRADE_DATE") && !obj.getString("FIRST_TRADE_DATE").isEmpty()) {

                    String firstTradeDate = new StringBuilder().append(obj.getString("FIRST_TRADE_DATE").substring(0, 4)).append("-")
                            .append(obj.getString("FIRST_TRADE_DATE").substring(4, 6)).append("-")
                            .append(obj.getString("FIRST_TRADE_DATE").substring(6, 8)).toString();

                    ceqMes.setFirstTradeDate(firstTradeDate);
                }
                // An amount such as "2500" is shown as "2500 元", and an empty string becomes "0
                // 元"; a missing BUY_AMOUNT key makes getString throw rather than reach the
                // fallback.
                if (obj.getString("BUY_AMOUNT") != null && !obj.getString("BUY_AMOUNT").isEmpty()) {
                    ceqMes.setBuyAmount(new StringBuilder().append(obj.getString("BUY_AMOUNT")).append(" 元").toString());
                } else {
                    ceqMes.setBuyAmount("0 元");
                }

                list.add(ceqMes);
            }
            return list;
        } catch (Exception e) {
            throw AppException.parse(e);
        }
    }

}
