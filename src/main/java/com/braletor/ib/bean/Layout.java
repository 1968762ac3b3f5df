/*
 * Stores layout definitions from a server response in shared configuration: each object in the
 * layouts array is saved as its JSON text under its id string through ConfigManager. parse returns
 * true when every entry was handed over and otherwise throws an AppException.
 */
package com.braletor.ib.bean;

import android.content.Context;
import android.util.Log;

import com.braletor.ib.common.AppException;
import com.braletor.ib.common.ConfigManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Layout extends Base {
    /**
     * @属性名 serialVersionUID
     * @属性类型 long
     */
    private static final long serialVersionUID = -4475813265168546682L;
    public static final String TAG = "Layout Bean";
    public static final String LAYOUT = "layouts";
    public static final String LAYOUT_ID = "id";


    public static Boolean parse(String str, Context context) throws IOException, AppException {
        Boolean isSave = true;
        try {
            JSONObject mObj = new JSONObject(str);
            JSONArray arr = mObj.getJSONArray("layouts");
            int length = arr.length();
            Log.e("xxxxx","7777777");
            for (int i = 0; i < length; i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                String _layoutID = obj.getString(LAYOUT_ID);
                // Entries are written one by one, so if a later element fails, the earlier ones
                // have already gone to saveShare; a repeated id is saved again under the same key.
                ConfigManager.getInstance(context).saveShare(_layoutID, obj.toString());
            }
        } catch (Exception e) {
            throw AppException.parse(e);
        }
        return isSave;
    }

}
