/*
 * Tests the web page screen MyWebView, and the older one in this package, by handing links to the
 * WebViewClient's shouldOverrideUrlLoading as a page would. Same-host http links are loaded again
 * with the uid and a token header. wxmusic links open the matching screen or answer the page
 * through a javascript: URL. Links to other hosts are not loaded, and links with no host are left
 * to the WebView. The checks read the last loaded URL and headers from Robolectric's
 * ShadowWebView.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.ui.Delivery;
import com.sytetec.wxdiange.ui.Home;
import com.sytetec.wxdiange.ui.MyWebView;
import com.sytetec.wxdiange.ui.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen and the links it intercepts. */
public class MyWebViewTest extends StubServerTest {

	/**
	 * setClass keeps the intent's action and extras but sends it to MyWebView, so a test can pass
	 * an intent that has only an action, such as WEBPAGE.
	 */
	static MyWebView open(Intent i) {
		return Robolectric.buildActivity(MyWebView.class, i.setClass(RuntimeEnvironment.getApplication(), MyWebView.class))
				.setup().get();
	}

	static ShadowWebView web(MyWebView screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webview));
	}

	/** A link the page follows, as the WebView hands it to the screen. */
	static void follow(MyWebView screen, String link) {
		web(screen).getWebViewClient().shouldOverrideUrlLoading((WebView) screen.findViewById(R.id.webview), link);
	}

	@Test
	public void webpageActionLoadsWithHeadersAndUidAndBackGoesHome() throws Exception {
		WXEntryActivityTest.signIn();
		Intent webpage = new Intent("android.intent.action.WEBPAGE");
		// The WEBPAGE action must resolve to MyWebView through the manifest, so other screens can
		// open it by action alone.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(webpage, 0)
				.stream().anyMatch(r -> r.activityInfo.name.equals(MyWebView.class.getName())));
		MyWebView screen = open(webpage.putExtra("url", "http://musicapp.example/page/help/"));
		assertEquals("http://musicapp.example/page/help/", web(screen).getLastLoadedUrl());

		follow(screen, "http://musicapp.example/page/guide/?a=1");
		String loaded = web(screen).getLastLoadedUrl();
		// The link already has a query, so the uid is joined with &. The token header is generated
		// from the full loaded URL, uid included.
		assertEquals("http://musicapp.example/page/guide/?a=1&uid=" + MyEnv.get().getUid(), loaded);
		assertEquals(DiangeApi.generateToken(loaded), web(screen).getLastAdditionalHttpHeaders().get("X-MUSIC-WXTOKEN"));

		screen.onBackPressed();
		assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deliverPlayAndEventLinksOpenTheirScreens() throws Exception {
		MyWebView screen = open(new Intent().putExtra("url", "http://musicapp.example/event/1/"));
		// packageID and eventID reach Delivery as the extras packetid and eventId.
		follow(screen, "wxmusic://delivery/?packageID=1&eventID=2");
		Intent deliver = shadowOf(screen).getNextStartedActivity();
		assertEquals(Delivery.class.getName(), deliver.getComponent().getClassName());
		assertEquals("1", deliver.getStringExtra("packetid"));
		assertEquals("2", deliver.getStringExtra("eventId"));
		follow(screen, "wxmusic://play/?songID=105");
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Player.class.getName(), play.getComponent().getClassName());
		assertEquals("105", play.getStringExtra("sid"));
		follow(screen, "wxmusic://event/?eventID=3");
		// The event link opens no screen. Instead the page for event 3 is loaded with the uid, so
		// the test waits for it.
		assertTrue(await(() -> web(screen).getLastLoadedUrl().startsWith("http://musicapp.example/event/3/?uid=")));
		screen.onBackPressed();
		// Here back starts no screen, whereas the WEBPAGE screen in the first test went to Home.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void shareIsUploadedAndLoginAnsweredToThePage() throws Exception {
		// joins is read before the share, so the test can check that the share raised it by
		// exactly one.
		int joins = DiangeApi.getEventById("1").getJSONObject("data").getInt("joins");
		MyWebView screen = open(new Intent().putExtra("event", DiangeApi.getEventById("1").toString()));
		follow(screen, "wxmusic://share/weixin/?title=t");
		// The page learns of the share through a javascript: URL loaded into the WebView.
		assertTrue(await(() -> "javascript:onShareToWeixinSuccess()".equals(web(screen).getLastLoadedUrl())));
		assertEquals(joins + 1, DiangeApi.getEventById("1").getJSONObject("data").getInt("joins"));

		// The login link starts a fresh wechat sign-in; once it is answered, the page gets
		// onLoginSuccess with the new uid.
		WXEntryActivityTest.freshWechat();
		MyEnv.get().setWechatLoginFlag(false);
		follow(screen, "wxmusic://login/");
		WXEntryActivityTest.answerFromWechat();
		assertTrue(await(() -> ("javascript:onLoginSuccess(" + MyEnv.get().getUid() + ")").equals(web(screen).getLastLoadedUrl())));
	}

	@Test
	public void linksToOtherHostsGetNoUidOrHeaders() throws Exception {
		WXEntryActivityTest.signIn();
		MyWebView screen = open(new Intent().putExtra("url", "http://musicapp.example/page/help/"));
		follow(screen, "http://other.example/page/");
		// The last loaded URL is still the help page, so the other host's link was loaded neither
		// with the uid nor with headers.
		assertEquals("http://musicapp.example/page/help/", web(screen).getLastLoadedUrl());
	}

	@Test
	public void linksTheScreenHandlesAreNotAlsoLoadedByTheWebView() throws Exception {
		MyWebView screen = open(new Intent().putExtra("url", "http://musicapp.example/event/1/"));
		WebView view = (WebView) screen.findViewById(R.id.webview);
		// true tells the WebView the screen has taken the link, so the WebView must not also load
		// the URL itself.
		assertTrue(web(screen).getWebViewClient().shouldOverrideUrlLoading(view, "wxmusic://play/?songID=105"));
		assertTrue(web(screen).getWebViewClient().shouldOverrideUrlLoading(view, "http://musicapp.example/page/guide/"));
	}

	@Test
	public void aLinkWithoutAHostIsLeftToTheWebView() throws Exception {
		MyWebView screen = open(new Intent().putExtra("url", "http://musicapp.example/page/help/"));
		WebView view = (WebView) screen.findViewById(R.id.webview);
		// false hands mailto and file links back to the WebView's own handling.
		assertFalse(web(screen).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@musicapp.example"));
		assertFalse(web(screen).getWebViewClient().shouldOverrideUrlLoading(view, "file:/android_asset/help.html"));
	}

	@Test
	public void olderScreenGivesLinksToOtherHostsNoUidOrHeaders() throws Exception {
		WXEntryActivityTest.signIn();
		// The older screen takes the event JSON and loads that event's page, and must keep it
		// after a link to another host.
		com.sytetec.wxdiange.MyWebView screen = Robolectric.buildActivity(com.sytetec.wxdiange.MyWebView.class,
				new Intent().putExtra("event", DiangeApi.getEventById("1").toString())).setup().get();
		WebView view = (WebView) screen.findViewById(R.id.webview);
		String page = shadowOf(view).getLastLoadedUrl();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page/");
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void olderScreenDoesNotLetTheWebViewLoadLinksItHandles() throws Exception {
		com.sytetec.wxdiange.MyWebView screen = Robolectric.buildActivity(com.sytetec.wxdiange.MyWebView.class,
				new Intent().putExtra("event", DiangeApi.getEventById("1").toString())).setup().get();
		WebView view = (WebView) screen.findViewById(R.id.webview);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "wxmusic://play/?songID=105"));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://musicapp.example/page/guide/"));
	}

	@Test
	public void olderScreenLeavesALinkWithoutAHostToTheWebView() throws Exception {
		com.sytetec.wxdiange.MyWebView screen = Robolectric.buildActivity(com.sytetec.wxdiange.MyWebView.class,
				new Intent().putExtra("event", DiangeApi.getEventById("1").toString())).setup().get();
		WebView view = (WebView) screen.findViewById(R.id.webview);
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@musicapp.example"));
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:/android_asset/help.html"));
	}

	@Test
	public void olderScreenLoadsTheEventWithTheSignedInUid() throws Exception {
		WXEntryActivityTest.signIn();
		com.sytetec.wxdiange.MyWebView screen = Robolectric.buildActivity(com.sytetec.wxdiange.MyWebView.class,
				new Intent().putExtra("event", DiangeApi.getEventById("1").toString())).setup().get();
		// The event page URL must end with the signed-in uid as its only query parameter.
		assertTrue(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("?uid=" + MyEnv.get().getUid()));
	}
}
