/*
 * Base class of the app's tests: JUnit starts the stub server once before each test class, and
 * await gives background work time to post its results to the main looper.
 */
package com.sytetec.wxdiange;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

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

	/** Runs the main looper until the condition holds (background work posts its results there). */
	protected static boolean await(Callable<Boolean> condition) throws Exception {
		// Up to 100 rounds with 100 ms of sleep, so about ten seconds pass before it gives false.
		// Each round idles the looper before testing, so a condition that already holds returns
		// without sleeping.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
