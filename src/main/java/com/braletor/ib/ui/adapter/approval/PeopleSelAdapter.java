/*
 * Selection list of People items that shows each item's getText value beside its checkbox;
 * selection handling comes from SelAdapter.
 */
package com.braletor.ib.ui.adapter.approval;

import android.content.Context;

import com.braletor.ib.bean.People;

import java.util.List;

public class PeopleSelAdapter extends SelAdapter<People> {

    public PeopleSelAdapter(Context context, List<People> items) {
        super(context, items);
    }

    @Override
    protected String getText(People item) {
        return item.getText();
    }
}
