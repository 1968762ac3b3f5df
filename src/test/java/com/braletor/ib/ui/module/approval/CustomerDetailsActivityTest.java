package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomerDetailsActivityTest extends ServerTestCase {

	private static String text(CustomerDetailsActivity details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheCustomerAndOpensEachOfItsQueries() {
		// The customer id goes in as a long extra named "id".
		CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, new Intent().putExtra("id", 1002L)).setup().get();
		waitFor(() -> text(details, R.id.details_name).equals("李娜"));
		// The phone is shown masked: the middle four digits become asterisks, e.g. 139****5679.
		assertEquals("139****5679", text(details, R.id.details_phone));
		assertEquals("第2级", text(details, R.id.details_level));
		// The agent section stays hidden until agent_more is clicked.
		details.findViewById(R.id.agent_more).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.agent_content).getVisibility());
		assertEquals("138****0001", text(details, R.id.agent_phone_mes));

		// The two arrays pair by index. Each query button opens the screen at the same index,
		// passing the customer's id as khid.
		int[] queries = {R.id.query_one, R.id.query_two, R.id.query_three, R.id.query_four, R.id.query_five, R.id.query_six, R.id.query_seven, R.id.query_eight};
		Class<?>[] screens = {CustomerAssetQueryActivity.class, DealQueryActivity.class, FundQueryActivity.class, NormalPositionQueryActivity.class,
				CreditPositionQueryActivity.class, TransferDealQueryActivity.class, ProductCountDealQueryActivity.class, CustomerCardQueryActivity.class};
		for (int i = 0; i < queries.length; i++) {
			details.findViewById(queries[i]).performClick();
			Intent query = shadowOf(details).getNextStartedActivity();
			assertEquals(screens[i].getName(), query.getComponent().getClassName());
			assertEquals(1002L, query.getLongExtra("khid", 0));
		}
	}

	@Test
	public void aCustomerWhoseAgentHasNoPhoneShowsNone() throws Exception {
		// An agent phone of "0" is shown as empty text, while the customer's phone is still
		// masked.
		server.find("customers", "khId", "1002").put("jgPhone", "0");
		CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, new Intent().putExtra("id", 1002L)).setup().get();
		waitFor(() -> text(details, R.id.details_name).equals("李娜"));
		assertEquals("139****5679", text(details, R.id.details_phone));
		assertEquals("", text(details, R.id.agent_phone_mes));
	}
}
