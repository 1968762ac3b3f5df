/*
 * Fragments are found by their class name used as a tag, so each class has at most one instance in
 * this manager, and later switches reuse it instead of creating a new one.
 */
package com.braletor.ib.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment切换：隐藏当前的，显示目标的，目标第一次显示时创建并加入容器
 */
public class FragmentModule {

	public static Fragment switchFragment(FragmentManager fm, int containerId, Fragment current,
			Class<? extends Fragment> target, Bundle args) {
		String tag = target.getName();
		Fragment to = fm.findFragmentByTag(tag);
		FragmentTransaction ft = fm.beginTransaction();
		// The current fragment is hidden only when it differs from the target and belongs to this
		// manager.
		if (current != null && current != to && current.getFragmentManager() == fm) {
			ft.hide(current);
		}
		if (to == null) {
			try {
				to = target.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// args apply only when the fragment is first created; later switches keep its original
			// arguments.
			to.setArguments(args);
			ft.add(containerId, to, tag);
		} else {
			ft.show(to);
		}
		// commit is asynchronous, so the returned fragment may not be attached yet when this
		// returns.
		ft.commit();
		return to;
	}
}
