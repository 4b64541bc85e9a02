/*
 * Tests the events list reached from Home's tiles, and holds showsOldImage, which the other
 * adapter tests share. That helper plants a known bitmap in Cache under item 0's image URL, binds
 * item 0, then rebinds the same row to item 1, which has an empty image. It reports whether the
 * row still shows the planted bitmap. The adapter tests expect false, meaning a reused row clears
 * or replaces the image it held.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytetec.common.Cache;
import com.sytetec.wxdiange.adapter.EventAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.ui.Event;
import com.sytetec.wxdiange.ui.Home;
import com.sytetec.wxdiange.ui.MyWebView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Events, from the home tile to the event page. */
public class EventTest extends StubServerTest {

	/**
	 * Binds item 0, whose image at url is cached, to a new row, reuses the row for item 1 and lets
	 * the loads deliver: does the row's image view still show item 0's image?
	 */
	static boolean showsOldImage(BaseAdapter adapter, String url, int view) {
		// A fresh bitmap whose identity, not its content, is checked below.
		Bitmap old = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		// Cached under url.hashCode(), the key the adapters are expected to look up, so item 0's
		// image loads without the network.
		Cache.putImageCache(url.hashCode(), old);
		// The row built for item 0 is passed as convertView for item 1, just as ListView reuses
		// rows.
		ImageView image = (ImageView) adapter.getView(1, adapter.getView(0, null, null), null).findViewById(view);
		// Lets image loads posted to the main looper deliver before the view is read.
		shadowOf(Looper.getMainLooper()).idle();
		// True only if the view is visible and holds that very bitmap object.
		return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() == old;
	}

	@Test
	public void activityTileOpensEventsAndATapOpensTheEventPage() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView homeList = (ListView) home.findViewById(R.id.listview);
		// Row 0 is the banner and row 1 the tiles, so more than two rows means the home data has
		// arrived.
		assertTrue(await(() -> homeList.getAdapter().getCount() > 2));
		ViewGroup tiles = (ViewGroup) ((ViewGroup) homeList.getAdapter().getView(1, null, homeList)
				.findViewById(R.id.navigationbar)).getChildAt(0);
		// Index 0 is the fixed tile; the server's tiles, from index 1, carry their JSON as tag.
		for (int i = 1; i < tiles.getChildCount(); i++) {
			if ("wxmusic://activity/".equals(((JSONObject) tiles.getChildAt(i).getTag()).getString("url"))) {
				tiles.getChildAt(i).performClick();
			}
		}
		Intent events = shadowOf(home).getNextStartedActivity();
		assertEquals(Event.class.getName(), events.getComponent().getClassName());

		Event screen = Robolectric.buildActivity(Event.class, events).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() > 0));
		// Tapping the first event opens its page, with the event JSON in the event extra.
		list.performItemClick(null, 0, 0);
		Intent page = shadowOf(screen).getNextStartedActivity();
		JSONObject event = new JSONObject(page.getStringExtra("event"));
		// It must be the first event of page 1.
		assertEquals(DiangeApi.event(1).getJSONObject(0).getString("id"), event.getString("id"));

		ShadowWebView web = MyWebViewTest.web(Robolectric.buildActivity(MyWebView.class, page).setup().get());
		// MyWebView loads the event's data url with the user id appended as a uid query.
		assertTrue(web.getLastLoadedUrl().startsWith(event.getJSONObject("data").getString("url") + "?uid="));
	}

	@Test
	public void aRowReusedForAnEventWithoutIconDropsTheOldCover() throws Exception {
		JSONObject event = DiangeApi.event(1).getJSONObject(0);
		// A second event copied from the first but with an empty icon.
		EventAdapter adapter = new EventAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(event, new JSONObject(event.toString()).put("icon", "")));
		assertFalse(showsOldImage(adapter, event.getString("icon"), R.id.iv_album));
	}
}
