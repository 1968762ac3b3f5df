/*
 * Container activity that hosts a single module activity inside its own layout. The "url" extra
 * gives a fully qualified class name. That class is started through the LocalActivityManager with
 * an "isParent" extra and CLEAR_TOP, and its window's decor view is placed into the container. An
 * unknown class shows a toast and leaves the container empty. The back key exits through
 * UIHelper.Exit.
 */
package com.braletor.ib.ui.base;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.braletor.R;
import com.braletor.ib.common.UIHelper;

public class BaseCustomActivity extends ActivityGroup {

	/**
	 * Static reference to the most recently created instance, overwritten in every onCreate.
	 */
	public static BaseCustomActivity instance = null; 
	
	private LinearLayout mContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_custom_content);
		
		instance = this;
		
		Intent it = getIntent();
					
		// prepareContentView must run first, because prepareModule uses mContainer.
		prepareContentView(it);
		prepareModule(it);
	}
	
	private void prepareContentView(Intent it) {
		mContainer = (LinearLayout)findViewById(R.id.base_custom_content);
	}
	
	private void prepareModule(Intent it) {
		String module = it.getStringExtra("url");
		// Any earlier module view is removed, so the container holds at most one module view.
		mContainer.removeAllViews();
		
		try {
			// The "url" extra must be present. Only ClassNotFoundException is handled here.
			Class moduleActivity = Class.forName(module);
			Intent mIt = new Intent(this, moduleActivity);
			mIt.putExtra("isParent", true);
			mIt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Every start uses the same id "custom", so the LocalActivityManager keeps this module
			// under a single key.
			View moduleView = getLocalActivityManager().startActivity("custom", mIt).getDecorView();
			mContainer.addView(moduleView);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			UIHelper.ToastMessage(this, "功能模块不存在!");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back does not return to a previous activity. It goes to UIHelper.Exit, and true is
		// returned to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.Exit(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
