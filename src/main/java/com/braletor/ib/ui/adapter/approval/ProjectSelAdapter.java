/*
 * Selection list of Project items that shows each item's getText value beside its checkbox;
 * selection handling comes from SelAdapter.
 */
package com.braletor.ib.ui.adapter.approval;

import android.content.Context;

import com.braletor.ib.bean.Project;

import java.util.List;

public class ProjectSelAdapter extends SelAdapter<Project> {

    public ProjectSelAdapter(Context context, List<Project> items) {
        super(context, items);
    }

    @Override
    protected String getText(Project item) {
        return item.getText();
    }
}
