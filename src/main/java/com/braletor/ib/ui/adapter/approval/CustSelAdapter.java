/*
 * Selection list of Cust items that shows each customer's getCustName text beside its checkbox;
 * all selection handling comes from SelAdapter.
 */
package com.braletor.ib.ui.adapter.approval;

import android.content.Context;

import com.braletor.ib.bean.Cust;

import java.util.List;

public class CustSelAdapter extends SelAdapter<Cust> {

    public CustSelAdapter(Context context, List<Cust> items) {
        super(context, items);
    }

    @Override
    protected String getText(Cust item) {
        return item.getCustName();
    }
}
