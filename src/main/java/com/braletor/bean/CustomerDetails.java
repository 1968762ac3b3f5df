/*
 * Builds one CustomerDetails bean from the first element of a response's data array. Most server
 * keys are renamed on the way in, such as Phone to khphone, bcDate to bkdate, jgPhone to ryphone
 * and ryxm to ryname. Every key read is required, so one absent field fails the whole parse with
 * AppException. Only khdj is reworded, and ryid is never filled by parse.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDetails extends BaseBean {
    private static final String TAG = "CustomerDetails";
    private static final long serialVersionUID = 1L;
    private String khxm;//客户姓名
    /**
     * khid is the only numeric field; everything else is kept as the text the server sent.
     */
    private Long   khid;//客户ID
    private String khxb;//客户性别
    private String khphone;//客户手机号
    private String khfrom;//客户来源
    private String qdname;//渠道名
    private String opendate;//开户日期
    private String bkdate;//拜访日
    private String ftdate;//分梯日
    private String ryid;//人员ID
    private String ryphone;//负责人
    private String khlx;//客户类型
    private String khdj;//客户等级
    private String ltdate;//建立关系日
    private String khsr;//客户生日
    private String ryname;//客户经理姓名

    public String getKhsr() {
        return khsr;
    }
    public void setKhsr(String khsr) {
        this.khsr = khsr;
    }
    public String getRyname() {
        return ryname;
    }
    public void setRyname(String ryname) {
        this.ryname = ryname;
    }
    public String getKhxm() {
        return khxm;
    }
    public void setKhxm(String khxm) {
        this.khxm = khxm;
    }
    public Long getKhid() {
        return khid;
    }
    public void setKhid(Long khid) {
        this.khid = khid;
    }
    public String getKhxb() {
        return khxb;
    }
    public void setKhxb(String khxb) {
        this.khxb = khxb;
    }
    public String getKhphone() {
        return khphone;
    }
    public void setKhphone(String khphone) {
        this.khphone = khphone;
    }
    public String getKhfrom() {
        return khfrom;
    }
    public void setKhfrom(String khfrom) {
        this.khfrom = khfrom;
    }
    public String getQdname() {
        return qdname;
    }
    public void setQdname(String qdname) {
        this.qdname = qdname;
    }

    public String getOpendate() {
        return opendate;
    }
    public void setOpendate(String opendate) {
        this.opendate = opendate;
    }
    public String getBkdate() {
        return bkdate;
    }
    public void setBkdate(String bkdate) {
        this.bkdate = bkdate;
    }
    public String getFtdate() {
        return ftdate;
    }
    public void setFtdate(String ftdate) {
        this.ftdate = ftdate;
    }
    public String getRyid() {
        return ryid;
    }
    public void setRyid(String ryid) {
        this.ryid = ryid;
    }
    public String getRyphone() {
        return ryphone;
    }
    public void setRyphone(String ryphone) {
        this.ryphone = ryphone;
    }
    public String getKhlx() {
        return khlx;
    }
    public void setKhlx(String khlx) {
        this.khlx = khlx;
    }
    public String getKhdj() {
        return khdj;
    }
    public void setKhdj(String khdj) {
        this.khdj = khdj;
    }
    public String getLtdate() {
        return ltdate;
    }
    public void setLtdate(String ltdate) {
        this.ltdate = ltdate;
    }
    public static CustomerDetails parse(final String json) throws IOException,
            AppException {
        Log.i(TAG, json);
        CustomerDetails customer = new CustomerDetails();

        try {
            JSONArray arr = new JSONObject(json).getJSONArray("data");
            // An empty data array makes get(0) throw, so a missing customer surfaces as
            // AppException rather than as an empty bean; extra elements are ignored.
            JSONObject obj = (JSONObject) arr.get(0);
            // khId must be numeric for getLong to succeed.
            customer.setKhid(obj.getLong("khId"));
            // The keys mix leading capitals (Phone, Sex, Name) with camel case (khFrom, qdName),
            // and matching is case-sensitive, so a lower-case phone key would not be found.
            customer.setKhphone(obj.getString("Phone"));
            customer.setKhxb(obj.getString("Sex"));
            customer.setKhfrom(obj.getString("khFrom"));
            // birthday is stored into khsr, not into any of the date-named fields.
            customer.setKhsr(obj.getString("birthday"));
            customer.setKhxm(obj.getString("Name"));
            customer.setBkdate(obj.getString("bcDate"));
            customer.setFtdate(obj.getString("ftDate"));
            customer.setOpendate(obj.getString("openDate"));
            customer.setQdname(obj.getString("qdName"));
            customer.setRyphone(obj.getString("jgPhone"));
            customer.setRyname(obj.getString("ryxm"));
            customer.setKhlx(obj.getString("khlx"));
            // An empty khdj leaves the field null; any other value is wrapped as a level label, so
            // "3" becomes "第3级".
            if ("".equals(obj.getString("khdj")) || obj.getString("khdj") == null) {
            } else {
                customer.setKhdj("第"+obj.getString("khdj")+"级");
            }
            // ltDate is read last, so a missing ltDate still fails the parse even though every
            // earlier field was already set on the discarded bean.
            customer.setLtdate(obj.getString("ltDate"));
            return customer;
        } catch (Exception e) {
            throw AppException.parse(e);
        }
    }

}
