/*
 * Hosts three child list fragments in one container and switches between them from a radio group
 * of tabs. onCreateView shows DaiBanFragment first. After that, the check-change listener swaps
 * the child on each tab change and keeps the returned fragment in currentFragment, so the next
 * switch knows what is showing. Each switch also writes the tab index into the static Flag and
 * sets CustomerWorkActivity.Select to true, which is state shared with other screens.
 */
package com.braletor.ib.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.braletor.R;
import com.braletor.ib.ui.module.approval.CustomerWorkActivity;

public class MyWorkFragment extends Fragment {

    private RadioGroup radioGroup;
    /**
     * Kept so the anonymous listener below can reach this fragment's child fragment manager.
     */
    private Fragment thisFragment;
    /**
     * The fragment currently shown in R.id.fragment_work; it is passed into each switchFragment
     * call and replaced by that call's result.
     */
    public Fragment currentFragment;
    /**
     * Static, so every instance shares it: 0, 1 or 2 for the tab last chosen.
     */
    public static int Flag=0;
    /**
     * D代办 Yyibai Dy待阅
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mywork_fragment, container, false);

        thisFragment=this;
        radioGroup = (RadioGroup) view.findViewById(R.id.main_tab_workgroup);
        // The first tab's fragment is shown here, before any tab is checked, because the listener
        // set below only reacts to later check changes.
        currentFragment= FragmentModule.switchFragment(getChildFragmentManager(), R.id.fragment_work, currentFragment, DaiBanFragment.class, null);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Pops one back-stack entry, if there is one, before switching, so a child screen
                // stacked over the current tab is removed first.
                if(thisFragment.getChildFragmentManager().getBackStackEntryCount()>0){
                    thisFragment.getChildFragmentManager().popBackStackImmediate();
                }
                Fragment target = null;
                switch (checkedId) {
                    case R.id.main_tab_db:
                        Flag=0;
                        CustomerWorkActivity.Select = true;
                        target = FragmentModule.switchFragment(getChildFragmentManager(),
                                R.id.fragment_work, currentFragment, DaiBanFragment.class, null);
                        break;
                    case R.id.main_tab_yb:
                        Flag=1;
                        CustomerWorkActivity.Select = true;
                        target = FragmentModule.switchFragment(getChildFragmentManager(),
                                R.id.fragment_work, currentFragment, YiBanFragment.class, null);
                        break;
                    case R.id.main_tab_dy:
                        Flag=2;
                        CustomerWorkActivity.Select = true;
                        target = FragmentModule.switchFragment(getChildFragmentManager(),
                                R.id.fragment_work, currentFragment, DaiYueFragment.class, null);
                        break;
                }
                // If checkedId matches none of the three ids, target stays null and
                // currentFragment becomes null.
                currentFragment=target;
            }
        });
        return view;
    }

}
