/*
 * Tests the Nearby screens, which read a location fix, store it in MyEnv and list deliveries from
 * the test server around it. open clears BDMapSDK's static instance so the screen starts with no
 * fix. rows taps every row in turn and reads the packet each tap hands to the started activity.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidumapsdk.lib.BDMapSDK;
import com.baidumapsdk.lib.MyLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.ui.Nearby;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Nearby. */
public class NearbyTest extends StubServerTest {

	/** A new app start: the location stand-in has no fix yet. */
	static Nearby open() throws Exception {
		Field f = BDMapSDK.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return Robolectric.buildActivity(Nearby.class).setup().get();
	}

	/** The rows' deliveries, as a tap hands them to the player. */
	static List<JSONObject> rows(Nearby nearby) throws Exception {
		ListView list = (ListView) nearby.findViewById(R.id.listview);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each click starts one activity, which is read right after it, so the packets come
			// back in row order.
			list.performItemClick(null, i, i);
			rows.add(new JSONObject(shadowOf(nearby).getNextStartedActivity().getStringExtra("packet")));
		}
		return rows;
	}

	static boolean lists(Nearby nearby, Object id) throws Exception {
		// Ids are compared as strings, so a numeric id and a string id both match.
		return rows(nearby).stream().anyMatch(r -> r.optString("id").equals("" + id));
	}

	@Test
	public void theDevicesFixIsStoredAndNeighboursComeNearestFirst() throws Exception {
		MyEnv.get().clearLoginInfo();
		WXEntryActivityTest.signIn();
		String[] device = { "latitude", "39.91", "longitude", "116.4", "city", "北京市" };
		for (int i = 0; i < 6; i += 2) {
			// The stub.location properties give the fix that must end up in MyEnv; the finally
			// block removes every such property so later tests get none.
			System.setProperty("stub.location." + device[i], device[i + 1]);
		}
		try {
			Nearby nearby = open();
			assertTrue(await(() -> rows(nearby).size() > 1));
			MyLocation at = MyEnv.get().getLocation();
			assertEquals("39.91 116.4 北京市", at.getLatitude() + " " + at.getLongitude() + " " + at.getCity());
			// the backend sorts by the distance from the location the app sent
			assertEquals("北京的风", rows(nearby).get(0).getJSONObject("sender").getString("first_name"));
		} finally {
			System.getProperties().keySet().removeIf(k -> k.toString().startsWith("stub.location."));
		}
	}

	@Test
	public void hidingFromNearbyTakesMyDeliveriesOffTheList() throws Exception {
		WXEntryActivityTest.signIn();
		Nearby nearby = open();
		assertTrue(await(() -> MyEnv.get().getLocation() != null));
		Object mine = DiangeApi.delivery(new JSONObject().put("id", "103"), "near", null, 1, 1,
				MyEnv.get().getLocation(), null).get("id");
		// onRefresh reloads the list, so the delivery just sent near the stored fix can appear.
		nearby.onRefresh();
		assertTrue(await(() -> lists(nearby, mine)));
		// Choice 1 must take the delivery off the list, and choice 0 must show it again. Each
		// round waits until both the stored setting and the list agree.
		for (int choice : new int[] { 1, 0 }) {
			nearby.findViewById(R.id.ibtn_titlebar_right).performClick();
			SettingTest.choose(choice);
			assertTrue(await(() -> ("" + choice).equals(MyEnv.get().getIsneighborignore())
					&& lists(nearby, mine) == (choice == 0)));
		}
	}

	@Test
	public void theOldScreenSendsTheGpsFixItListsFrom() throws Exception {
		MyEnv.get().clearLoginInfo();
		WXEntryActivityTest.signIn();
		MyEnv.get().setQQLoginFlag(true);
		BDLocation gps = MyEnvTest.fix(61, 39.91, "北京市");
		// fix sets the longitude to lat + 90, so it is set again here to 116.4.
		gps.setLongitude(116.4);
		Field cached = BDMapSDK.class.getDeclaredField("mLocation");
		cached.setAccessible(true);
		// The fix is put in BDMapSDK's cached mLocation, so the older screen has this fix to send
		// with its request.
		cached.set(BDMapSDK.getInstance(), gps);
		com.sytetec.wxdiange.Nearby old = Robolectric.buildActivity(com.sytetec.wxdiange.Nearby.class).setup().get();
		ListView list = ((PullToRefreshListView) old.findViewById(R.id.lv_song)).getRefreshableView();
		assertTrue(await(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
		// Position 1 is the first row past the list's header.
		list.performItemClick(null, 1, 1);
		JSONObject first = new JSONObject(shadowOf(old).getNextStartedActivity().getStringExtra("packet"));
		assertEquals("北京的风", first.getJSONObject("sender").getString("first_name"));
		MyEnv.get().clearLoginInfo(); // the stored fix would be the next tests' own
	}
}
