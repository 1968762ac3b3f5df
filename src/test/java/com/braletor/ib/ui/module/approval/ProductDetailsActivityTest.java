package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductDetailsActivityTest extends ServerTestCase {

	private static String text(ProductDetailsActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void aProductsDetailsComeFromTheServer() {
		// Only the product code is passed in. Every field comes from the server, so the test waits
		// until the name shows.
		ProductDetailsActivity detail = Robolectric.buildActivity(ProductDetailsActivity.class, new Intent().putExtra("code", "GS002")).setup().get();
		waitFor(() -> text(detail, R.id.chanpin_name).length() > 0);
		assertEquals("安鑫2号", text(detail, R.id.chanpin_name));
		assertEquals("GS002", text(detail, R.id.chanpin_num));
		assertEquals("3.90%", text(detail, R.id.chanpin_shouyi));
		assertEquals("365", text(detail, R.id.chanpin_qixian));
		assertEquals("2026-01-15", text(detail, R.id.buy_end));
		assertEquals("2026-07-16", text(detail, R.id.chanpin_daoqi));
	}
}
