/*
 * Feeds a ViewPager with one page per map in the given list: each map's "title" value becomes the
 * page title, and its "item" and "dItem" values go to TestFragment.newInstance to build that
 * page's content.
 */
package com.braletor.ib.ui.module.other;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;
import java.util.Map;

public class TestAdapter extends FragmentPagerAdapter {
	protected static final String[] CONTENT = new String[] { "基本信息", "拜访客户",
			"行程安排", "审批记录", "审批意见" };
	private List<Map<String, Object>> titleList;
	private Context mContext;
	public TestAdapter(FragmentManager fm,Context context,List<Map<String, Object>> title) {
		super(fm);
		titleList=title;
		mContext=context;
	}

	@Override
	public Fragment getItem(int i) {
		// The activity stores a JSONArray under "item" and a JSONObject under "dItem", so toString
		// yields their JSON text, which the fragment parses back.
		String item=titleList.get(i).get("item").toString();
		String dItem=titleList.get(i).get("dItem").toString();
		return TestFragment.newInstance(mContext,item,dItem);
	}

	@Override
	public int getCount() {
		return titleList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleList.get(position).get("title").toString();
	}
}
