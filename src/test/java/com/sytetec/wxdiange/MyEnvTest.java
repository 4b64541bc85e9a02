/*
 * Tests MyEnv, which holds the app's stored account, its location and its link handling. The tests
 * cover sign-in state read back by a new MyEnv, location fixes fed to the application's
 * BDLocationListener, funtionEvent's link routing, and login requests sent while the test server
 * is down. The last test stops StubServer through its static server field and starts it again in a
 * finally block, because later tests need it.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidumapsdk.lib.MyLocation;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.ui.ChooseSong;
import com.sytetec.wxdiange.ui.MyWebView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** MyEnv: the stored account and location, and where a function link leads. */
public class MyEnvTest extends StubServerTest {

	@Test
	public void signedInNeedsAllFourAccountValuesAndSurvivesARestart() {
		MyEnv env = MyEnv.get();
		env.clearLoginInfo();
		assertFalse(env.isLogin());
		assertNull(env.getLocation());
		env.setUid("t3-uid");
		env.setSalt("salt");
		env.setPassword("pwd");
		// uid, salt and password alone are not enough; isLogin turns true only once the username
		// is set as well.
		assertFalse(env.isLogin());
		env.setUsername("name");
		env.setWechatLoginFlag(true);
		env.setIsneighborignore("null");
		// A new MyEnv sees only what was stored, so it acts as an app restart; the stored string
		// "null" reads back as "0".
		MyEnv restarted = new MyEnv();
		assertTrue(restarted.isLogin());
		assertTrue(restarted.isWechatLoginFlag());
		assertEquals("0", restarted.getIsneighborignore());
		env.clearLoginInfo();
		assertFalse(env.isLogin());
		assertFalse(env.isWechatLoginFlag());
	}

	/**
	 * Builds a fix whose longitude is lat + 90 and whose province equals the city, so one number
	 * checks both coordinates.
	 */
	static BDLocation fix(int type, double lat, String city) {
		BDLocation l = new BDLocation();
		l.setLocType(type);
		l.setLatitude(lat);
		l.setLongitude(lat + 90);
		l.setCity(city);
		l.setProvince(city);
		return l;
	}

	@Test
	public void onlyASuccessfulFixIsStoredAndAnEmptyCityKeepsTheLastOne() {
		BDLocationListener app = WXDGApplication.getInstance().mBDLocationListener;
		app.onReceiveLocation(fix(161, 31.25, "Shanghai"));
		app.onReceiveLocation(fix(62, 1, "Nowhere"));
		// Trace: the 31.25 fix with Shanghai is stored, and the type 62 fix is ignored. The 31.5
		// fix with an empty city then moves the point but keeps Shanghai, so the longitude is 31.5
		// + 90 = 121.5.
		app.onReceiveLocation(fix(161, 31.5, ""));
		MyLocation at = MyEnv.get().getLocation();
		assertEquals(31.5, at.getLatitude(), 0);
		assertEquals(121.5, at.getLongitude(), 0);
		assertEquals("Shanghai", at.getCity());
		assertEquals("Shanghai", at.getProvince());
	}

	@Test
	public void deliveryLinkOpensChooseSongHttpTheWebViewAndOthersNothing() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MyEnv.get().funtionEvent(from, "wxmusic://delivery/", 0);
		assertEquals(ChooseSong.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		MyEnv.get().funtionEvent(from, "http://musicapp.example/app/", 0);
		Intent web = shadowOf(from).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://musicapp.example/app/", web.getStringExtra("url"));
		// An https link, an unknown wxmusic path and an empty string must each start no activity.
		for (String none : new String[] { "https://musicapp.example/", "wxmusic://unknown/", "" }) {
			MyEnv.get().funtionEvent(from, none, 0);
			assertNull(none, shadowOf(from).getNextStartedActivity());
		}
	}

	@Test
	public void anUnansweredAccountRequestOnlyFails() throws Exception {
		MyEnv.get().setWechatLoginFlag(false);
		WXEntryActivityTest.Heard heard = new WXEntryActivityTest.Heard() {
			public void fail() {
				add("failed");
			}
		};
		Field server = StubServer.class.getDeclaredField("server");
		server.setAccessible(true);
		((HttpServer) server.get(null)).stop(0);
		// After the server is stopped and the field nulled, no server answers, so both login calls
		// must end in fail.
		server.set(null, null);
		try {
			MyEnv.get().qqLogin(null, new Platform("QQ"), new JSONObject(), heard);
			assertTrue(await(() -> !heard.isEmpty()));
			MyEnv.get().wechatLogin(new JSONObject().put("access_token", "t").put("nickname", "n")
					.put("openid", "o").put("headimgurl", ""), heard);
			assertTrue(await(() -> heard.size() == 2));
		} finally {
			StubServer.start();
		}
		// Each call failed exactly once, and the wechat login flag stayed false.
		assertEquals("[failed, failed]", heard.toString());
		assertFalse(MyEnv.get().isWechatLoginFlag());
	}
}
