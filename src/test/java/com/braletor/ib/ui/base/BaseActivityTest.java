package com.braletor.ib.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.braletor.ib.common.HandPasswordUtil;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.ui.module.approval.HandPasswordActivity;
import com.braletor.ib.ui.module.approval.InviteFriendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void theGestureIsAskedForWhenTheAppComesBackAfter15Seconds() {
		// Returning from the background asks for the gesture only when one has been saved.
		HandPasswordUtil.instance().savePassword("0125");
		ActivityController<InviteFriendsActivity> screen = Robolectric.buildActivity(InviteFriendsActivity.class).setup();
		screen.pause().stop();
		// Moving timeLast back simulates time spent in the background without sleeping.
		LmspApplication.timeLast -= 10 * 1000; // 10 s in the background
		screen.restart().resume();
		assertNull(shadowOf(screen.get()).getNextStartedActivity());

		screen.pause().stop();
		// 16 s is past the 15 s limit, so resuming must start the gesture screen.
		LmspApplication.timeLast -= 16 * 1000;
		screen.restart().resume();
		assertEquals(HandPasswordActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
