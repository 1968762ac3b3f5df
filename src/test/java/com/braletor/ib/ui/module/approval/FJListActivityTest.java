package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.FJBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FJListActivityTest extends ServerTestCase {

	@Test
	public void theAttachmentsOfTheIdsAreListed() {
		// Ids are joined with commas; two ids give two attachments, which fit in one page, hence
		// "已加载全部".
		FJListActivity fj = Robolectric.buildActivity(FJListActivity.class, new Intent().putExtra("fjid", "D001,D002")).setup().get();
		ListView list = (ListView) fj.findViewById(R.id.ptrl_fj_list);
		waitFor(() -> rows(list) == 2);
		assertEquals("产品说明.txt", ((FJBean) list.getItemAtPosition(1)).getDocName());
		assertEquals("已加载全部", TestSupport.footer(list));
	}
}
