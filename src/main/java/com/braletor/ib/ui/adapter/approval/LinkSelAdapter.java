/*
 * Selection list of Link items that shows each item's getConctName text beside its checkbox;
 * selection handling comes from SelAdapter.
 */
package com.braletor.ib.ui.adapter.approval;

import android.content.Context;

import com.braletor.ib.bean.Link;

import java.util.List;

public class LinkSelAdapter extends SelAdapter<Link> {

    public LinkSelAdapter(Context context, List<Link> items) {
        super(context, items);
    }

    @Override
    protected String getText(Link item) {
        return item.getConctName();
    }
}
