/*
 * Exercises HttpUtil's response cache and POST headers against an HttpServer on a free loopback
 * port. setUp points the Env singleton's cache folder at a temporary folder through reflection and
 * starts the server. Its /ok route answers 304 to the tag v1 and otherwise 200 with ETag v1, and
 * /err always answers 500. tearDown stops the server and puts Env back. Every If-None-Match header
 * that /ok sees is kept in order, as null when absent, so tests can check which tag each request
 * sent.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sytetec.common.Cache;
import com.sytetec.common.Env;
import com.sytetec.util.HttpUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HttpUtil.doGet's response cache, against an own server on a free loopback port. Robolectric
 * reports no SD card, so the cache folder Env gets on a device is given here as a temp folder.
 */
public class HttpUtilTest extends StubServerTest {

	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/**
	 * The tempFolder value from before setUp, restored in tearDown so later tests see Env as it
	 * was.
	 */
	private Object oldTemp;
	private final List<String> ifNoneMatch = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		oldTemp = env("tempFolder", sdcard.getRoot().getPath() + "/");
		env("hasSDCard", true);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", (HttpExchange ex) -> {
			String tag = ex.getRequestHeaders().getFirst("If-None-Match");
			ifNoneMatch.add(tag);
			if ("v1".equals(tag)) {
				ex.sendResponseHeaders(304, -1);
			} else {
				ex.getResponseHeaders().add("ETag", "v1");
				send(ex, 200, "[\"fresh\"]");
			}
			ex.close();
		});
		server.createContext("/err", (HttpExchange ex) -> {
			send(ex, 500, "boom");
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		env("hasSDCard", false);
		env("tempFolder", oldTemp);
	}

	/** Sets a field of the Env singleton and returns its old value. */
	private static Object env(String name, Object value) throws Exception {
		Field f = Env.class.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(Env.get());
		f.set(Env.get(), value);
		return old;
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	@Test
	public void failedRequestFallsBackToLastOkBodyOnly() {
		assertEquals("[\"fresh\"]", HttpUtil.doGet(base + "/ok?page=1", null));
		assertEquals("boom", HttpUtil.doGet(base + "/err", null));
		// With the server down, only URLs that once answered 200 still give a body. page=1 returns
		// its cached body. /err only ever answered 500, so it gives an empty string. page=2 was
		// never fetched and also gives an empty string.
		server.stop(0);
		assertEquals("[\"fresh\"]", HttpUtil.doGet(base + "/ok?page=1", null));
		assertEquals("", HttpUtil.doGet(base + "/err", null));
		assertEquals("", HttpUtil.doGet(base + "/ok?page=2", null));
	}

	@Test
	public void notModifiedAnswerIsServedFromCache() {
		assertEquals("[\"fresh\"]", HttpUtil.doGet(base + "/ok", null, null, true, true));
		assertEquals("[\"fresh\"]", HttpUtil.doGet(base + "/ok", null, null, true, true));
		// The second call sent the tag v1 from the first answer and got a 304 with no body, yet
		// still returned the cached body.
		assertEquals("[0, v1]", ifNoneMatch.toString());
	}

	@Test
	public void jsonPostIsTypedOnceWithOrWithoutHeaders() throws Exception {
		server.createContext("/echo", (HttpExchange ex) -> {
			send(ex, 200, ex.getRequestHeaders().get("Accept") + " " + ex.getRequestHeaders().get("Content-Type"));
			ex.close();
		});
		// Headers.get returns each header's values as a list, so a header sent twice would show as
		// two entries instead of one.
		String json = "[application/json] [application/json]";
		assertEquals(json, HttpUtil.doPost(base + "/echo", new JSONObject(), null));
		List<NameValuePair> two = Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "2"));
		assertEquals(json, HttpUtil.doPost(base + "/echo", new JSONObject(), two));
	}

	@Test
	public void notModifiedWithNoCachedBodyIsFetchedAgainWithoutTheTag() {
		// A tag is stored under the URL's hash with no cached body behind it. The 304 it triggers
		// has nothing to serve, so the client must ask again without the tag.
		Cache.putEtagCache((base + "/ok?nobody").hashCode(), "v1");
		assertEquals("[\"fresh\"]", HttpUtil.doGet(base + "/ok?nobody", null, null, true, true));
		assertEquals("[v1, null]", ifNoneMatch.toString());
	}
}
