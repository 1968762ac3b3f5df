/*
 * Hosts four task lists as child fragments in R.id.fragment_task and swaps between them when a
 * radio button in R.id.main_tab_taskgroup is checked. OpenAccountFragment is shown first. Each
 * switch goes through FragmentModule.switchFragment with the fragment currently shown, and the
 * static Flag records the chosen tab as 0 to 3.
 */
package com.braletor.ib.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.braletor.R;

public class MyTaskFragment extends Fragment {
	private RadioGroup radioGroup;
	private Fragment thisFragment;
	public Fragment currentFragment;
	/**
	 * Static tab index: 0 for account opening, 1 for the card tab, 2 for sales and 3 for first
	 * purchase. It is only set when the user checks a tab.
	 */
	public static int Flag = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View customView = inflater.inflate(R.layout.mytask_fragment, container, false);
		thisFragment = this;
		radioGroup = (RadioGroup) customView
				.findViewById(R.id.main_tab_taskgroup);
		// On the first view creation currentFragment is still null, and the returned fragment
		// becomes the one tracked for later switches.
		currentFragment = FragmentModule.switchFragment(
				thisFragment.getChildFragmentManager(), R.id.fragment_task,
				currentFragment, OpenAccountFragment.class, null);// 默认选择第一个
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// 弹出后退栈顶
						if (thisFragment.getChildFragmentManager()
								.getBackStackEntryCount() > 0) {
							thisFragment.getChildFragmentManager()
									.popBackStackImmediate();
						}
						Fragment fragment = null;
						switch (checkedId) {
						case R.id.main_tab_kh:// 开户任务
							Flag = 0;
							fragment = FragmentModule.switchFragment(
									thisFragment.getChildFragmentManager(),
									R.id.fragment_task, currentFragment,
									OpenAccountFragment.class, null);
							break;
						case R.id.main_tab_bk:// 跟卡任务
							Flag = 1;
							fragment = FragmentModule.switchFragment(
									thisFragment.getChildFragmentManager(),
									R.id.fragment_task, currentFragment,
									TieCardFragment.class, null);
							break;
						case R.id.main_tab_xs:// 销售
							Flag = 2;
							fragment = FragmentModule.switchFragment(
									thisFragment.getChildFragmentManager(),
									R.id.fragment_task, currentFragment,
									MarketFragment.class, null);
							break;
						case R.id.main_tab_gm:// 开户首次购买任务
							Flag = 3;
							fragment = FragmentModule
									.switchFragment(thisFragment
											.getChildFragmentManager(),
											R.id.fragment_task, currentFragment,
											BuyCustomerNumFragment.class, null);
							break;
						// An unknown id leaves fragment null, so currentFragment is set to null
						// below.
						default:
							break;
						}
						// Stored so the next switch knows which fragment is currently shown.
						currentFragment = fragment;
					}
				});
		return customView;
	}
	
	
}
