package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.drawGesture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.common.HandPasswordUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandPasswordActivityTest {

	private static HandPasswordActivity open(boolean modify) {
		return Robolectric.buildActivity(HandPasswordActivity.class,
				new Intent().putExtra("modifyPwd", modify)).setup().get();
	}

	private static String hint(Activity a) {
		return ((TextView) a.findViewById(R.id.hp_hint)).getText().toString();
	}

	@Test
	public void aGestureDrawnTwiceIsSetAndThenUnlocks() {
		HandPasswordActivity set = open(false);
		View lock = set.findViewById(R.id.hp_lock);
		drawGesture(lock, 0, 1, 2);
		// Fewer than 4 points are refused before anything is stored.
		assertEquals("至少连接4个点，请重新绘制", hint(set));
		drawGesture(lock, 0, 4, 8, 5);
		assertEquals("请再次绘制手势密码", hint(set));
		drawGesture(lock, 0, 4, 8, 7);
		// A second drawing that differs sends the user back to the first drawing, so two more
		// matching drawings are needed below.
		assertEquals("两次绘制不一致，请重新绘制", hint(set));
		drawGesture(lock, 0, 4, 8, 5);
		drawGesture(lock, 0, 4, 8, 5);
		assertTrue(set.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertTrue(HandPasswordUtil.instance().whetherSetHandpwd());

		HandPasswordActivity check = open(false);
		// Once a gesture is set, checking it cannot be skipped.
		assertEquals(View.GONE, check.findViewById(R.id.hp_skip).getVisibility());
		drawGesture(check.findViewById(R.id.hp_lock), 0, 4, 8, 7);
		assertEquals("手势密码错误，请重新绘制", hint(check));
		check.onBackPressed();
		// Back does not leave the check screen.
		assertFalse(check.isFinishing());
		drawGesture(check.findViewById(R.id.hp_lock), 0, 4, 8, 5);
		assertTrue(check.isFinishing());
	}

	@Test
	public void modifyPwdSetsANewGesture() {
		HandPasswordUtil.instance().savePassword("0123");
		HandPasswordActivity modify = open(true);
		// With "modifyPwd", the old gesture is not asked for first.
		assertEquals("请绘制手势密码", hint(modify));
		drawGesture(modify.findViewById(R.id.hp_lock), 6, 7, 8, 5);
		drawGesture(modify.findViewById(R.id.hp_lock), 6, 7, 8, 5);
		assertTrue(HandPasswordUtil.instance().checkPassword("6785"));
		// The new gesture replaces the old one.
		assertFalse(HandPasswordUtil.instance().checkPassword("0123"));
	}

	@Test
	public void skippingAnswersTheLoginWith1003() {
		HandPasswordActivity set = open(false);
		set.findViewById(R.id.hp_skip).performClick();
		assertEquals(1003, shadowOf(set).getResultCode());
		// Skipping leaves no gesture stored.
		assertFalse(HandPasswordUtil.instance().havePassword());
	}
}
