/*
 * Pins down the helpers whose output the lists show. TimeUtil turns a time into an age label whose
 * unit depends on the gap, and reads server strings as GMT. Util cuts names and formats distances.
 * Env keeps the province and city through MetaDao. LocationUtil reads a network position from a
 * thread that is not the main one. The zone test changes the JVM's default time zone and puts it
 * back in a finally block, so the other tests see the zone they started with.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sytetec.common.C;
import com.sytetec.common.Env;
import com.sytetec.dao.MetaDao;
import com.sytetec.util.LocationUtil;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.utils.TimeUtil;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The age labels of deliveries and the cut names and distances the lists show. */
public class UtilTest extends StubServerTest {

	static String ago(long seconds) {
		// Turns a gap in seconds into a millisecond timestamp that far before now.
		return TimeUtil.converTime(System.currentTimeMillis() - seconds * 1000);
	}

	@Test
	public void ageLabelsPickTheirUnitAndOldOnesShowTheDate() {
		// Only the suffix "seconds ago" is checked, because the exact count can drift while the
		// test runs.
		assertTrue(ago(20).endsWith("秒前"));
		// 150 s is 2.5 minutes and shows as "2 minutes ago", so the count is not rounded up; 3.5
		// hours and 2 days 1 hour give 3 and 2 the same way.
		assertEquals("2分钟前", ago(150));
		assertEquals("3小时前", ago(3 * 3600 + 1800));
		assertEquals("2天前", ago(2 * 86400 + 3600));
		// Ten days back, the label becomes a date with a two-digit month and day.
		assertTrue(ago(10 * 86400).matches("\\d\\d月\\d\\d日"));
	}

	@Test
	public void serverTimesAreReadAsGmt() {
		TimeZone zone = TimeZone.getDefault();
		// Shanghai is eight hours off GMT, so a "Z" time read as local time would be eight hours
		// out and give the wrong label.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			// 9000 s is 2.5 hours, so "2 hours ago" appears only when the string is read as GMT.
			assertEquals("2小时前", TimeUtil.getMatchTime(gmt.format(new Date(System.currentTimeMillis() - 9000 * 1000))));
			assertNull(TimeUtil.getMatchTime("yesterday"));
			// A string that does not parse gives a null label and 0 millis, not an exception.
			assertEquals(0, TimeUtil.getTimeMillis("yesterday"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void namesAreCutAndDistancesRounded() {
		// Keeps the first n characters and adds "..." only when the text is longer; text of
		// exactly n characters comes back unchanged.
		assertEquals("abcd...", Util.cutString("abcdef", 4));
		assertEquals("abcd", Util.cutString("abcd", 4));
		assertNull(Util.cutString(null, 4));
		// Below 1000 the value is shown in metres; from 1000 it is shown in km with one decimal,
		// and 1250 is 1.25 km, which becomes "1.3km", so a half is rounded up.
		assertEquals("999m", Util.parseDistance(999));
		assertEquals("1.0km", Util.parseDistance(1000));
		assertEquals("1.3km", Util.parseDistance(1250));
	}

	@Test
	public void provinceAndCityAreStoredAndTheNewOneRead() {
		Env.get().setProvince("P1");
		Env.get().setCity("C1");
		// The setters write through to MetaDao under the META_LOCATION group, and the values are
		// read back from there directly.
		assertEquals("P1 C1", new MetaDao().getMeta("province", C.META_LOCATION) + " " + new MetaDao().getMeta("city", C.META_LOCATION));
		Env.get().setProvince("P2");
		Env.get().setCity("C2");
		// A second set replaces the first, and the getters return the new value.
		assertEquals("P2 C2", Env.get().getProvince() + " " + Env.get().getCity());
	}

	@Test
	public void aWorkerThreadReadsTheNetworkFixWhileGpsIsOff() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, only the simulated network position can answer.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		shadowOf(manager).simulateLocation(fix);
		// A one-element array carries the result out of the lambda, since a captured local must be
		// effectively final.
		Map<?, ?>[] at = new Map<?, ?>[1];
		Thread worker = new Thread(() -> at[0] = LocationUtil.getCoordinate(app));
		worker.start();
		// join makes the worker's write visible here and ensures the map is set before it is read.
		worker.join();
		assertEquals(31.2 + " " + 121.5, at[0].get("latitude") + " " + at[0].get("longitude"));
	}
}
