package com.sytetec.wxdiange;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.sytetec.wxdiange.ui.Home;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends StubServerTest {

	@Test
	public void homeShowsBannerTilesAndRecommendations() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = (ListView) home.findViewById(R.id.listview);
		System.out.println("rows=" + list.getAdapter().getCount());
		assertTrue(list.getAdapter().getCount() > 2);
	}
}
