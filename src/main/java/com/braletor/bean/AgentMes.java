/*
 * Turns a JSON response with a top-level totalCount and a data array into a list of AgentMes
 * beans, one per array element, in array order. Each bean carries the name, phone and ryid of its
 * element plus the same shared totalCount text. Any missing key, wrong type or non-object element
 * aborts the whole parse, so callers get either the full list or an AppException, never a partial
 * list.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentMes extends BaseBean {

    private static final String TAG = "AgentMes";
    private static final long serialVersionUID = 1L;

    private String name;

    private Long ryid;

    private String phone;

    private String totalCount;

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public Long getRyid() {
        return ryid;
    }

    public void setRyid(Long ryid) {
        this.ryid = ryid;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    public static List<AgentMes> parse(final String json) throws IOException,
            AppException {
        Log.i(TAG, json);
        List<AgentMes> list = new ArrayList<AgentMes>();
        try {
            JSONObject mObj = new JSONObject(json);
            // Read once and copied into every bean, so each item reports the same count; a
            // response with an empty data array yields an empty list, and the count then reaches
            // no caller.
            String total = mObj.getString("totalCount");
            JSONArray arr = mObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                AgentMes agentMes = new AgentMes();
                JSONObject obj = (JSONObject) arr.get(i);
                agentMes.setTotalCount(total);
                agentMes.setName(obj.getString("name"));
                agentMes.setPhone(obj.getString("phone"));
                agentMes.setRyid(obj.getLong("ryid"));
                list.add(agentMes);
            }
            return list;
        } catch (Exception e) {
            throw AppException.parse(e);
        }
    }

}
