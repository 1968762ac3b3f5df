/*
 * Plain View subclass whose only constructor forwards a Context to View.
 */
package com.braletor.ib.ui.base;

import android.content.Context;
import android.view.View;

public class BaseView extends View {

	public BaseView(Context context) {
		super(context);
	}
}
