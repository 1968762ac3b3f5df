/*
 * Collects a search keyword and files it under the list that was showing in CustomerWorkActivity,
 * then closes. The hand-off uses static fields only: the keyword goes into a slot of keyword, and
 * isSearch is raised for the list to see when it is shown again.
 */
package com.braletor.ib.ui.module.approval;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.braletor.R;
import com.braletor.ib.ui.fragments.MyTaskFragment;
import com.braletor.ib.ui.fragments.MyWorkFragment;
import com.braletor.ib.ui.fragments.NotifInfoFragment;

/**
 * 搜索：输入的关键字交给打开搜索的列表，列表回到前台时按关键字查询
 */
public class SearchActivity extends Activity {
	/** 各列表的关键字：0待办 1已办 2待阅 3通知、开户 4跟卡 5销售 6首次购买 */
	public static String[] keyword = {"", "", "", "", "", "", ""};
	/** 列表查询时是否显示加载提示 */
	public static boolean isSearch = false;

	private EditText mKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mKeyword = (EditText) findViewById(R.id.search_keyword);
	}

	public void onSearchClick(View v) {
		// 我的通知，我的任务中选中的开户、跟卡、销售、首次购买，或我的工作中选中的待办、已办、待阅
		int index = CustomerWorkActivity.currentFragment instanceof NotifInfoFragment ? 3
				: CustomerWorkActivity.currentFragment instanceof MyTaskFragment ? MyTaskFragment.Flag + 3 : MyWorkFragment.Flag;
		// Leading and trailing spaces are trimmed, so an all-space entry stores an empty keyword.
		keyword[index] = mKeyword.getText().toString().trim();
		isSearch = true;
		finish();
	}
}
