package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.ui.Event;
import com.sytetec.wxdiange.ui.Home;
import com.sytetec.wxdiange.ui.MyWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** Job 13: Events, from the home tile to the event page. */
public class EventTest extends StubServerTest {

	@Test
	public void activityTileOpensEventsAndATapOpensTheEventPage() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView homeList = (ListView) home.findViewById(R.id.listview);
		assertTrue(await(() -> homeList.getAdapter().getCount() > 2));
		ViewGroup tiles = (ViewGroup) ((ViewGroup) homeList.getAdapter().getView(1, null, homeList)
				.findViewById(R.id.navigationbar)).getChildAt(0);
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
		list.performItemClick(null, 0, 0);
		Intent page = shadowOf(screen).getNextStartedActivity();
		JSONObject event = new JSONObject(page.getStringExtra("event"));
		assertEquals(DiangeApi.event(1).getJSONObject(0).getString("id"), event.getString("id"));

		ShadowWebView web = MyWebViewTest.web(Robolectric.buildActivity(MyWebView.class, page).setup().get());
		assertTrue(web.getLastLoadedUrl().startsWith(event.getJSONObject("data").getString("url") + "?uid="));
	}
}
