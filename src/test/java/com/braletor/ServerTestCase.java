package com.braletor;

import com.braletor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test of screens that talk to the server: the stand-in runs for each test, the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
