/*
 * Parses the data array of a response into CreditStockMes items, one per element. The server keys
 * differ from the field names: backB fills benjin, curB fills chiyou, backI fills lixi, proid
 * fills stockid and protype fills stockname. Every key is required, so one missing or non-numeric
 * amount in any element fails the whole list through AppException.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditStockMes  extends BaseBean {


    private static final String TAG = "CreditStockMes";
    private static final long serialVersionUID = 1L;
    private String stockid;
    private String stockname;
    /**
     * The three amounts are boxed Long values filled with getLong, which takes the long value of a
     * number, so a fractional amount such as 12.7 is stored as 12.
     */
    private Long  benjin;
    private Long  lixi;
    private Long  chiyou;

    public String getStockname() {
        return stockname;
    }
    public void setStockname(String stockname) {
        this.stockname = stockname;
    }
    public Long getChiyou() {
        return chiyou;
    }
    public void setChiyou(Long chiyou) {
        this.chiyou = chiyou;
    }
    public Long getBenjin() {
        return benjin;
    }
    public void setBenjin(Long benjin) {
        this.benjin = benjin;
    }
    public Long getLixi() {
        return lixi;
    }
    public void setLixi(Long lixi) {
        this.lixi = lixi;
    }
    public String getStockid() {
        return stockid;
    }
    public void setStockid(String stockid) {
        this.stockid = stockid;
    }

    public CreditStockMes() {
        super();
    }

    public static List<CreditStockMes> parse(final String json) throws IOException,
            AppException {
        Log.i(TAG, json);
        List<CreditStockMes> list = new ArrayList<CreditStockMes>();

        try {
            JSONArray arr = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                CreditStockMes cstockMes = new CreditStockMes();
                // The cast requires each element to be a JSON object; anything else fails the
                // parse.
                JSONObject obj = (JSONObject) arr.get(i);

                cstockMes.setBenjin(obj.getLong("backB"));
                cstockMes.setChiyou(obj.getLong("curB"));
                cstockMes.setLixi(obj.getLong("backI"));
                cstockMes.setStockid(obj.getString("proid"));
                cstockMes.setStockname(obj.getString("protype"));
                list.add(cstockMes);
            }
            return list;
        } catch (Exception e) {
            throw AppException.parse(e);
        }
    }
}
