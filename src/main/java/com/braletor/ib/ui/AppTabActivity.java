/*
 * Builds the main tabs from the JSON array stored under ui_config. Each entry's type picks the
 * container activity, its title, url and childParam go into the intent extras, and its tag names
 * the tab. A broadcast with action OPEN_TAB switches to the tab named by the TAB_TO_OPEN extra;
 * the receiver is registered in onCreate and removed in onDestroy.
 */
package com.braletor.ib.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TabHost;

import com.braletor.ib.common.ConfigManager;
import com.braletor.ib.ui.base.BaseCustomActivity;
import com.braletor.ib.ui.base.BaseGridActivity;
import com.braletor.ib.ui.base.BaseListActivity;
import com.braletor.ib.ui.base.BaseWebActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面页签：按登录时保存的UI配置(ui_config)生成，每个页签打开对应类型的容器
 */
public class AppTabActivity extends TabActivity {

	private final BroadcastReceiver mOpenTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getTabHost().setCurrentTabByTag(intent.getStringExtra("TAB_TO_OPEN"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		try {
			// A missing config reads as an empty string, which is not valid JSON, so no tabs are
			// added; a parse error on one entry stops the loop but keeps the tabs already added.
			JSONArray tabs = new JSONArray(ConfigManager.getInstance(this).getStringShare("ui_config"));
			for (int i = 0; i < tabs.length(); i++) {
				JSONObject tab = tabs.getJSONObject(i);
				// optString returns an empty string for an absent key, so an entry without a type
				// opens BaseCustomActivity.
				Intent it = new Intent(this, containerOf(tab.optString("type")));
				it.putExtra("title", tab.optString("title"));
				it.putExtra("url", tab.optString("url"));
				it.putExtra("childParam", tab.optString("childParam"));
				tabHost.addTab(tabHost.newTabSpec(tab.optString("tag")).setIndicator(tab.optString("title")).setContent(it));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		registerReceiver(mOpenTabReceiver, new IntentFilter("OPEN_TAB"));
	}

	/**
	 * 页签类型对应的容器：grid九宫格，list列表，web网页，其他为自定义模块
	 */
	private static Class<?> containerOf(String type) {
		if ("grid".equals(type)) {
			return BaseGridActivity.class;
		}
		if ("list".equals(type)) {
			return BaseListActivity.class;
		}
		if ("web".equals(type)) {
			return BaseWebActivity.class;
		}
		return BaseCustomActivity.class;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mOpenTabReceiver);
		super.onDestroy();
	}
}
