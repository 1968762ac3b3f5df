/*
 * Parses the data array of a booking-query response into BookQueryBean items, one per element, in
 * array order. Each of the five fields is copied only when its key is present, so an absent key
 * leaves that field null rather than empty. yysj and yylx get extra cleanup, so for them the list
 * holds either real text or an empty string whenever the key exists.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookQueryBean extends BaseBean {

    private static final String TAG = "BookQueryBean";
    private static final long serialVersionUID = 1L;

    private String khxm;
    private String khsjh;
    private String yysj;
    private String yylx;
    private String yyzt;


    public String getKhxm() {
        return khxm;
    }


    public void setKhxm(String khxm) {
        this.khxm = khxm;
    }


    public String getKhsjh() {
        return khsjh;
    }


    public void setKhsjh(String khsjh) {
        this.khsjh = khsjh;
    }


    public String getYysj() {
        return yysj;
    }


    public void setYysj(String yysj) {
        this.yysj = yysj;
    }


    public String getYylx() {
        return yylx;
    }


    public void setYylx(String yylx) {
        this.yylx = yylx;
    }


    public String getYyzt() {
        return yyzt;
    }


    public void setYyzt(String yyzt) {
        this.yyzt = yyzt;
    }


    public BookQueryBean() {
        super();
    }


    public static List<BookQueryBean> parse(final String json) throws IOException,
            AppException {
        Log.i(TAG, "解析服务器返回的数据：" + json);
        List<BookQueryBean> list = new ArrayList<BookQueryBean>();
        try {
            // Any element that is not a JSON object makes the cast throw, which fails the whole
            // list through AppException.
            JSONArray arr = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                BookQueryBean bqBean = new BookQueryBean();
                JSONObject obj = (JSONObject) arr.get(i);
                if (obj.has("khxm")) {
                    bqBean.setKhxm(obj.getString("khxm"));
                }
                if (obj.has("khsjh")) {
                    bqBean.setKhsjh(obj.getString("khsjh"));
                }
                if (obj.has("yysj")) {
                    // Empty text and the literal string "null" both collapse to "", so display
                    // code sees one blank form for this field; a missing key still leaves it null.
                    if (!obj.getString("yysj").isEmpty() && obj.getString("yysj") != null
                            && !"null".equals(obj.getString("yysj"))) {
                        bqBean.setYysj(obj.getString("yysj"));
                    } else {
                        bqBean.setYysj("");
                    }
                }
                if (obj.has("yylx")) {
                    if (!obj.getString("yylx").isEmpty() && obj.getString("yylx") != null
                            && !"null".equals(obj.getString("yylx"))) {
                        bqBean.setYylx(obj.getString("yylx"));
                    } else {
                        bqBean.setYylx("");
                    }
                }
                // Unlike yysj and yylx, yyzt and the name and phone fields are stored exactly as
                // received, including a literal "null" text.
                if (obj.has("yyzt")) {
                    bqBean.setYyzt(obj.getString("yyzt"));
                }
                list.add(bqBean);
            }
            return list;
        } catch (Exception e) {
            throw AppException.parse(e);
        }
    }

}
