/*
 * Checks the home screen and HomeRecommendAdapter against the test server from StubServerTest: the
 * Home list must fill with more than two rows, and a card reused for a second item must not keep
 * the first item's cover.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sytetec.wxdiange.adapter.HomeRecommendAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.ui.Home;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends StubServerTest {

	@Test
	public void homeShowsBannerTilesAndRecommendations() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() > 2));
	}

	@Test
	public void aCardReusedForAnItemWithoutIconDropsTheOldCover() throws Exception {
		// The copy keeps every field but the icon, which is empty, so a card first bound to item
		// and then reused for the copy must not still show item's icon in iv_cover.
		JSONObject item = DiangeApi.getSongRecommend(1, 20).getJSONObject(0).put("type", 2);
		HomeRecommendAdapter adapter = new HomeRecommendAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(item, new JSONObject(item.toString()).put("icon", "")));
		assertFalse(EventTest.showsOldImage(adapter, item.getString("icon"), R.id.iv_cover));
	}
}
