/*
 * Checks the recommendation screens and RecommendAdapter against the stub server. It covers paging
 * from 20 rows to 20 plus page two, a tap opening Delivery with the tapped item's packet, and a
 * reused card dropping its cover when the new item has no icon. It also checks that the Recommend
 * class in the top-level package opens Delivery for a template without cover images.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sytetec.wxdiange.adapter.RecommendAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.ui.Delivery;
import com.sytetec.wxdiange.ui.Recommend;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Recommendations. */
public class RecommendTest extends StubServerTest {

	@Test
	public void listsPageByPageAndOpensDelivery() throws Exception {
		Recommend screen = Robolectric.buildActivity(Recommend.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() == 20));
		screen.onLoadMore();
		// Page two is requested from the API directly with the same page size of 20, so the
		// expected count follows the stub data.
		assertTrue(await(() -> list.getAdapter().getCount() == 20 + DiangeApi.getSongRecommend(2, 20).length()));

		// Row 21 is the second item of page two, which is why the expected id comes from
		// getJSONObject(1).
		list.performItemClick(null, 21, 21);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Delivery.class.getName(), open.getComponent().getClassName());
		assertEquals(DiangeApi.getSongRecommend(2, 20).getJSONObject(1).getString("id"),
				new JSONObject(open.getStringExtra("packet")).getString("id"));
	}

	@Test
	public void aCardReusedForAnItemWithoutIconDropsTheOldCover() throws Exception {
		JSONObject item = DiangeApi.getSongRecommend(1, 20).getJSONObject(0);
		// The second item is a copy of the first with an empty icon, so a card reused from the
		// first must not keep the first item's image.
		RecommendAdapter adapter = new RecommendAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(item, new JSONObject(item.toString()).put("icon", "")));
		assertFalse(EventTest.showsOldImage(adapter, item.getString("icon"), R.id.iv_album));
	}

	@Test
	public void oldScreenOpensDeliveryForATemplateWithNoCover() throws Exception {
		com.sytetec.wxdiange.Recommend screen = Robolectric.buildActivity(com.sytetec.wxdiange.Recommend.class).setup().get();
		assertTrue(await(() -> screen.mData.size() > 0));
		// A hand-built type 2 item whose template has an empty thumbnail and cover, appended to
		// the screen's mData after the real rows have loaded.
		JSONObject template = new JSONObject().put("id", 777).put("thumbnail", "").put("cover", "").put("image_width", 240);
		JSONObject data = new JSONObject().put("song", DiangeApi.searchsong("101")).put("template", template).put("message", "");
		screen.mData.add(new JSONObject().put("type", 2).put("data", data));
		// gridView is static on the class, so the test reaches it without the screen instance.
		com.sytetec.wxdiange.Recommend.gridView.performItemClick(null, screen.mData.size() + 1, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(com.sytetec.wxdiange.Delivery.class.getName(), open.getComponent().getClassName());
	}
}
