package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.ib.common.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test saves its preferences before it builds the screen.
 */
public class BookOpenAccountActivityTest extends ServerTestCase {
	private final ConfigManager config = ConfigManager.getInstance(RuntimeEnvironment.getApplication());

	/**
	 * Fills the name and phone fields, then submits with right_text.
	 */
	private static void book(BookOpenAccountActivity book, String name, String phone) {
		((EditText) book.findViewById(R.id.input_custname)).setText(name);
		((EditText) book.findViewById(R.id.input_custphone)).setText(phone);
		book.findViewById(R.id.right_text).performClick();
	}

	@Test
	public void aBookingIsRecordedWithTheBrokerTheServerTells() throws Exception {
		// Only the user name is saved here, so the broker shown in agent_show comes from the
		// server's user record.
		config.saveShare("username", "zhangsan");
		BookOpenAccountActivity book = Robolectric.setupActivity(BookOpenAccountActivity.class);
		waitFor(() -> ((TextView) book.findViewById(R.id.agent_show)).getText().toString().equals("张三"));
		book(book, "赵六", "13900000009");
		waitFor(() -> "预约成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject booked = server.find("bookings", "khsjh", "13900000009");
		// The three fields are joined with spaces so that a failure shows all of them at once.
		assertEquals("赵六 10001 13800000001", booked.getString("khxm") + " " + booked.getString("yyryid") + " " + booked.getString("yyrysj"));
	}

	@Test
	public void aBookingNeedsAMobileNumberNotBookedBefore() {
		// the broker that the login saved
		config.saveShare("jjrxm", "张三");
		config.saveShare("jjrid", "10001");
		config.saveShare("jjrsjh", "13800000001");
		BookOpenAccountActivity book = Robolectric.setupActivity(BookOpenAccountActivity.class);
		// A number starting with 2 is refused with no wait, so the check runs before any request.
		book(book, "赵六", "23700000001");
		assertEquals("客户手机号码无效，请重新输入", ShadowToast.getTextOfLatestToast());
		book(book, "赵六", "13900000009");
		waitFor(() -> "预约成功!".equals(ShadowToast.getTextOfLatestToast()));
		// A second booking for the same phone, under another name, is refused by the server.
		book(book, "钱七", "13900000009");
		waitFor(() -> "该客户手机已预约".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aBrokerTheServerTellsWithoutAnIdCannotBook() {
		config.saveShare("username", "zhangsan");
		// Without ryid, the broker's name still shows but there is no id. The booking is refused
		// at once, with no wait.
		server.find("users", "userName", "zhangsan").remove("ryid");
		BookOpenAccountActivity book = Robolectric.setupActivity(BookOpenAccountActivity.class);
		waitFor(() -> ((TextView) book.findViewById(R.id.agent_show)).getText().toString().equals("张三"));
		book(book, "赵六", "13900000009");
		assertEquals("经纪人信息未选择", ShadowToast.getTextOfLatestToast());
	}
}
