package com.braletor.ib.ui.module.approval;

import static com.braletor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.braletor.R;
import com.braletor.ServerTestCase;
import com.braletor.ib.task.GenericTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class ActivityForTestNewBosTest extends ServerTestCase {

	/** the answer the server gave the task in the field, once it has finished */
	private static JSONObject answer(ActivityForTestNewBos screen, String task) throws Exception {
		// The task is read from the private field of that name. Its result is a JSON string whose
		// data array must hold exactly one object.
		waitFor(() -> ReflectionHelpers.<GenericTask>getField(screen, task).getStatus() == AsyncTask.Status.FINISHED);
		JSONObject answer = new JSONObject((String) ReflectionHelpers.<GenericTask>getField(screen, task).getResult());
		assertEquals(1, answer.getJSONArray("data").length());
		return answer.getJSONArray("data").getJSONObject(0);
	}

	@Test
	public void itsViewsFetchTheCustomersNewObjects() throws Exception {
		ActivityForTestNewBos screen = Robolectric.setupActivity(ActivityForTestNewBos.class);
		screen.findViewById(R.id.tv_getcbpslj).performClick();
		// cbps comes back as a string, so it is compared as text.
		assertEquals("1.0235", answer(screen, "taskCBPSLJ").getString("cbps"));
		screen.findViewById(R.id.tv_getcbcs).performClick();
		assertEquals("12", answer(screen, "taskCBCS").getString("cbcs"));
	}
}
