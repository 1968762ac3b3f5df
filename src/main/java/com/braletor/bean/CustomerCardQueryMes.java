/*
 * Parses a bank-card query response into CustomerCardQueryMes items, one per element of data. Each
 * item keeps the card number and bank name as received, reformats the eight-digit bkrq text with
 * dashes, and turns the sfzk flag into a main-account or non-main-account label. Only the length
 * of the response is logged, not its content.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerCardQueryMes extends BaseBean {

    private static final String TAG = "CustomerCardQueryMes";
    private static final long serialVersionUID = 1L;

    private String yhkh;
    private String yhmc;
    private String bkrq;
    private String sfzk;

    public String getBkrq() {
        return bkrq;
    }

    public String getSfzk() {
        return sfzk;
    }

    public String getYhkh() {
        return yhkh;
    }

    public String getYhmc() {
        return yhmc;
    }

    public void setBkrq(String bkrq) {
        this.bkrq = bkrq;
    }

    public void setSfzk(String sfzk) {
        this.sfzk = sfzk;
    }

    public void setYhkh(String yhkh) {
        this.yhkh = yhkh;
    }

    public void setYhmc(String yhmc) {
        this.yhmc = yhmc;
    }

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static List<CustomerCardQueryMes> parse(final String json) throws IOException, AppException {
        Log.i(TAG, "parse " + json.length() + " chars");
        List<CustomerCardQueryMes> list = new ArrayList<CustomerCardQueryMes>();
        try {
            JSONObject mObj = new JSONObject(json);
            // The value is discarded; the call only makes a response without totalCount fail the
            // parse.
            mObj.getString("totalCount");
            JSONArray arr = mObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                CustomerCardQueryMes mes = new CustomerCardQueryMes();
                JSONObject obj = (JSONObject) arr.get(i);
                mes.setYhkh(obj.getString("yhkh"));
                mes.setYhmc(obj.getString("yhmc"));
                // A null bkrq or one shorter than eight characters leaves the field null instead
                // of failing; for "12345678" the slices 0-4, 4-6 and 6-8 give "1234-56-78", and
                // characters past the eighth are dropped.
                if (!obj.isNull("bkrq") && obj.getString("bkrq").length() >= 8) {

                    String bkrq = new StringBuilder().append(obj.getString("bkrq").substring(0, 4)).append("-")
                            .append(obj.getString("bkrq").substring(4, 6)).append("-")
                            .append(obj.getString("bkrq").substring(6, 8)).toString();
                    mes.setBkrq(bkrq);
                }
                // Only the exact text "1" counts as the main account; any other value, including
                // "01" or "true", gets the non-main label.
                if ("1".equals(obj.getString("sfzk"))) {
                    mes.setSfzk("主账");
                } else {
                    mes.setSfzk("非主账");
                }
                list.add(mes);
            }
            return list;
        } catch (Exception e) {
            throw AppException.parse(e);
        }
    }
}
