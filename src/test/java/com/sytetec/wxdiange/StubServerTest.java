package com.sytetec.wxdiange;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Tests run the app under Robolectric against the stub server of stubs/, reached through the
 * hosts file that surefire's argLine gives the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

	@BeforeClass
	public static void startStubServer() {
		StubServer.start();
	}
}
