/*
 * Selection list of Dep items that shows each item's getText value beside its checkbox; selection
 * handling comes from SelAdapter.
 */
package com.braletor.ib.ui.adapter.approval;

import android.content.Context;

import com.braletor.ib.bean.Dep;

import java.util.List;

public class DepSelAdapter extends SelAdapter<Dep> {

    public DepSelAdapter(Context context, List<Dep> items) {
        super(context, items);
    }

    @Override
    protected String getText(Dep item) {
        return item.getText();
    }
}
