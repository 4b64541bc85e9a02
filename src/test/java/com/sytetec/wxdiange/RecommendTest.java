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

/** Job 10: Recommendations. */
public class RecommendTest extends StubServerTest {

	@Test
	public void listsPageByPageAndOpensDelivery() throws Exception {
		Recommend screen = Robolectric.buildActivity(Recommend.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() == 20));
		screen.onLoadMore();
		assertTrue(await(() -> list.getAdapter().getCount() == 20 + DiangeApi.getSongRecommend(2, 20).length()));

		list.performItemClick(null, 21, 21);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Delivery.class.getName(), open.getComponent().getClassName());
		assertEquals(DiangeApi.getSongRecommend(2, 20).getJSONObject(1).getString("id"),
				new JSONObject(open.getStringExtra("packet")).getString("id"));
	}

	@Test
	public void aCardReusedForAnItemWithoutIconDropsTheOldCover() throws Exception {
		JSONObject item = DiangeApi.getSongRecommend(1, 20).getJSONObject(0);
		RecommendAdapter adapter = new RecommendAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(item, new JSONObject(item.toString()).put("icon", "")));
		assertFalse(EventTest.showsOldImage(adapter, item.getString("icon"), R.id.iv_album));
	}
}
