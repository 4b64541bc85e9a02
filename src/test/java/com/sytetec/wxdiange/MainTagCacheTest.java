/*
 * Tests the older Main screen's tag list. The list is loaded from the server and kept in the
 * tag_cache Meta domain under tag5, with a time under tag5_update_time, and that copy is read back
 * while it is fresh. STORED holds two tags, so a test can tell the stored copy from the server's
 * answer and can click both a parent and a leaf.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sytetec.common.Meta;
import com.sytetec.wxdiange.ui.ChooseSong;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The old Main screen's tag list: server once, then the stored copy while it is fresh. */
public class MainTagCacheTest extends StubServerTest {

	static final String STORED = "[{\"id\":\"901\",\"name\":\"Parent\",\"has_child\":true,\"image\":\"\"},"
			+ "{\"id\":\"902\",\"name\":\"Leaf\",\"has_child\":false,\"image\":\"\"}]";

	static ListView tags(Main main) {
		return (ListView) main.findViewById(R.id.tagList);
	}

	/** The first tag's name, or null while the list is empty. */
	static String first(ListView list) {
		return list.getAdapter().getCount() == 0 ? null : ((JSONObject) list.getAdapter().getItem(0)).optString("name");
	}

	@Test
	public void tagsComeFromTheServerOnceThenFromTheFreshStoredCopy() throws Exception {
		Meta.get("tag_cache").clear();
		ListView fromServer = tags(Robolectric.buildActivity(Main.class).setup().get());
		assertTrue(await(() -> first(fromServer) != null));
		assertNotNull(Meta.get("tag_cache").g("tag5"));
		String server = first(fromServer);

		// Only the stored list is replaced, not its time, so the copy still counts as fresh from
		// the first load and a new screen must show Parent from it.
		Meta.get("tag_cache").s("tag5", STORED);
		ListView fromStore = tags(Robolectric.buildActivity(Main.class).setup().get());
		assertTrue(await(() -> "Parent".equals(first(fromStore))));

		// An update time of 0 makes the copy old, so the next screen goes back to the server and
		// shows the server's first tag again.
		Meta.get("tag_cache").s("tag5_update_time", "0");
		ListView expired = tags(Robolectric.buildActivity(Main.class).setup().get());
		assertTrue(await(() -> server.equals(first(expired))));
	}

	@Test
	public void tagWithChildrenOpensChooseSongAndALeafOpensItsSongs() throws Exception {
		Meta.get("tag_cache").s("tag5", STORED);
		Meta.get("tag_cache").s("tag5_update_time", System.currentTimeMillis() + "");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = tags(main);
		assertTrue(await(() -> list.getAdapter().getCount() == 2));
		list.performItemClick(null, 0, 0);
		Intent parent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChooseSong.class.getName(), parent.getComponent().getClassName());
		assertEquals("901", parent.getStringExtra("tagId"));
		assertEquals("Parent", parent.getStringExtra("tagName"));
		list.performItemClick(null, 1, 0);
		Intent leaf = shadowOf(main).getNextStartedActivity();
		assertEquals(Song.class.getName(), leaf.getComponent().getClassName());
		assertEquals("902", leaf.getStringExtra("tagId"));
	}

	@Test
	public void twoQuickTabTapsEachKeepTheirOwnTags() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Both the screen's in-memory tag_cache and the stored copy are cleared, so both taps must
		// go to the server.
		main.tag_cache.clear();
		Meta.get("tag_cache").clear();
		main.findViewById(R.id.tag1).performClick();
		main.findViewById(R.id.tag2).performClick();
		// After the sleep both answers are waiting. The list ends with six rows while key 5 keeps
		// its two entries, so neither answer was stored under the other's key.
		Thread.sleep(1000); // both server loads answer before either is handled
		assertTrue(await(() -> main.tag_cache.get(6) != null));
		assertEquals(6, tags(main).getAdapter().getCount());
		assertEquals(2, main.tag_cache.get(5).size());
	}
}
