package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.footer;
import static com.braletor.TestSupport.rows;
import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.TestSupport;
import com.braletor.bean.ProductMes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProductActivityTest extends ServerTestCase {
	private ActivityController<ProductActivity> controller;
	private ProductActivity product;

	private void open() {
		// The controller is kept so that pause and resume can stand for coming back to the screen.
		controller = TestSupport.embedded(ProductActivity.class, Robolectric.buildActivity(Activity.class).setup().get()).setup();
		product = controller.get();
	}

	private ListView list(int rows) {
		// The list view may not exist until the product types have loaded, so it is looked up
		// inside the wait.
		waitFor(() -> product.findViewById(R.id.product_one_list) != null && rows((ListView) product.findViewById(R.id.product_one_list)) == rows);
		return (ListView) product.findViewById(R.id.product_one_list);
	}

	private static String name(ListView list, int row) {
		return ((ProductMes) list.getItemAtPosition(row)).getProname();
	}

	/** a touch on a product type in the popup the type name opens */
	private static void choose(String type) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestSupport.findByText(popup, type).performClick();
	}

	@Test
	public void theChosenTypesProductsAreListedByPageAndOpened() {
		open();
		// The first type is shown by default in pages of 20. Scrolling adds the last 3 rows, and
		// pulling down reloads only the first page.
		ListView fixed = list(20);
		assertEquals("固定收益", ((TextView) product.findViewById(R.id.product_classify)).getText().toString());
		assertEquals("稳盈1号", name(fixed, 1));
		TestSupport.scrollTo(fixed, fixed.getCount() - 1);
		list(23);
		TestSupport.pullDown(fixed);
		list(20);

		product.findViewById(R.id.product_classify).performClick();
		// The type popup has two levels: a group is picked first, then a type within it.
		choose("基金");
		choose("公募基金");
		// Once the popup closes, the window's alpha must be back to 1.
		assertEquals(1f, product.getWindow().getAttributes().alpha, 0f);
		ListView funds = list(4);
		assertEquals("公募基金", ((TextView) product.findViewById(R.id.product_classify)).getText().toString());
		assertEquals("稳健增利债券", name(funds, 2));

		funds.performItemClick(funds.getChildAt(2), 2, 2);
		Intent detail = shadowOf(product).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("JJ002", detail.getStringExtra("code"));
		assertEquals("YES", detail.getStringExtra("noSubDay"));
	}

	/** types the keyword into the search the product centre opens, presses enter, and comes back to the list */
	private void search(String keyword) {
		product.findViewById(R.id.right_image).performClick();
		ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class, shadowOf(product).getNextStartedActivity()).setup().get();
		assertTrue(search.findViewById(R.id.product_flur).getBackground() instanceof BitmapDrawable);
		EditText field = (EditText) search.findViewById(R.id.m_search_product);
		field.setText(keyword);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(search.isFinishing());
		// Coming back from the search is what makes the list show the search results.
		controller.pause().resume();
	}

	@Test
	public void aSearchFindsProductsByPartOfTheirNameOrSaysThereAreNone() {
		open();
		list(20);
		search("安鑫");
		ListView found = list(11);
		assertEquals("安鑫2号", name(found, 1));
		assertEquals("已加载全部", footer(found));

		search("没有这个产品");
		assertEquals("暂无数据", footer(list(0)));
	}

	@Test
	public void aSearchIsPagedByItsOwnResultsEachPageOnceAndStartsAgainOnComingBack() throws Exception {
		// 30 more matching names on top of the 11 already there make 41 results, which takes three
		// pages.
		for (int i = 30; i < 60; i++) {
			server.table("products").put(new JSONObject(server.find("products", "PRODUCT_CODE", "GS002").toString())
					.put("PRODUCT_CODE", "GS0" + i).put("PRODUCT_NAME", "安鑫" + i + "号"));
		}
		open();
		list(20);
		search("安鑫");
		ListView found = list(20);
		waitFor(() -> "安鑫2号".equals(name(found, 1)));
		// The end is reached twice before page two arrives. It must load only once, giving 40 rows
		// and not 60.
		TestSupport.scrollTo(found, found.getCount() - 1);
		TestSupport.scrollTo(found, found.getCount() - 1);
		list(40);
		TestSupport.scrollTo(found, found.getCount() - 1);
		// Position 41 holds the last result because the header row takes position 0.
		assertEquals("安鑫59号", name(list(41), 41));

		// Coming back again drops the search and lists the default type from its first page.
		controller.pause().resume();
		assertEquals("稳盈1号", name(list(20), 1));
	}

	@Test
	public void noProductTypesAreSaidSo() {
		// Index 1 is removed before index 0 so that the second removal does not hit a shifted row.
		server.table("productTypes").remove(1);
		server.table("productTypes").remove(0);
		open();
		waitFor(() -> "获取产品类型失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
