/*
 * Base activity that records each instance with ActivityManager while it lives. It also decides
 * when to show the gesture password screen. Two fields on the LmspApplication singleton are shared
 * by every subclass: isActive marks whether the app is in the foreground, and timeLast holds the
 * last resume or stop time. On a resume after the app went to the background, HandPasswordActivity
 * opens only if a gesture password is set and more than 15 seconds have passed since timeLast.
 */
package com.braletor.ib.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braletor.ib.common.ActivityManager;
import com.braletor.ib.common.HandPasswordUtil;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.ui.module.approval.HandPasswordActivity;

public class BaseActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//向Activity管理器添加Activity
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//终止并移除Activity
		ActivityManager.getInstance().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the first resume after the app returned from the background gets this far. Moving
		// between the app's own activities leaves isActive true.
		if(LmspApplication.getInstance().isActive == false){
			LmspApplication.getInstance().isActive  = true;

			//在此检测手势是否需要开启，如果设置了需要手势密码，则开启手势密码校验输入框
			if(HandPasswordUtil.instance().whetherSetHandpwd()){
				long timeNow = System.currentTimeMillis();
				// The limit is 15 * 1000 = 15000 ms. For example, a stop at 0 ms and a resume at
				// 20000 ms gives a gap of 20000, which is over 15000, so the password screen
				// opens. A resume at 10000 ms does not open it.
				if(timeNow - LmspApplication.getInstance().timeLast > 15 * 1000){
					Intent intentOpenHPA = new Intent(getApplicationContext(), HandPasswordActivity.class);
					startActivity(intentOpenHPA);
				}
			}
		}
		//最后得到系统的时间
		LmspApplication.getInstance().timeLast = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		//通过isApplicationBroughtToBackground()判断应用是否被切换到后台
		if(LmspApplication.getInstance().isApplicationBroughtToBackground()){
			// isActive is cleared only when the whole app has gone to the background, not when one
			// activity is covered by another of the app's own.
			LmspApplication.getInstance().isActive = false;
		}
		//最后得到系统的时间
		LmspApplication.getInstance().timeLast = System.currentTimeMillis();
	}
}
