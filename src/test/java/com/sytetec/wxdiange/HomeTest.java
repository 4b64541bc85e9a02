package com.sytetec.wxdiange;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sytetec.wxdiange.ui.Home;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends StubServerTest {

	@Test
	public void homeShowsBannerTilesAndRecommendations() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() > 2));
	}
}
