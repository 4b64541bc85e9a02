/*
 * Tests the My deliveries screens after sign-in. Records are created through DiangeApi.delivery,
 * and the tests cover paging, opening Player for a row and deleting by long press. Deletion is
 * driven both by calling the item long-click listener and by real touch events held past the
 * long-press timeout. The Record class in the top-level package wraps its rows in a
 * PullToRefreshListView with a header, so those tests read the wrapped adapter and use position 1
 * for the first record. The stub.wechat.code property is set only around sign-in, for tests that
 * need an account holding exactly one record.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.ui.Player;
import com.sytetec.wxdiange.ui.Record;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** My deliveries. */
public class RecordTest extends StubServerTest {

	/**
	 * optString gives an empty string for a row without an id, rather than throwing.
	 */
	static String id(ListView list, int row) {
		return ((JSONObject) list.getAdapter().getItem(row)).optString("id");
	}

	/**
	 * Linear scan of one page for a record id; getString throws if an entry has no id.
	 */
	static boolean has(JSONArray page, String id) throws Exception {
		for (int i = 0; i < page.length(); i++) {
			if (page.getJSONObject(i).getString("id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Long press on a row, then the first choice of the menu it opens (delete, unlike). */
	static void longPressAndPickFirst(ListView list, int row) {
		// Calls the listener directly with a null view, with no touch handling, then picks item 0
		// of the latest AlertDialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void listsPageByPagePlaysAndDeletes() throws Exception {
		WXEntryActivityTest.signIn();
		// 21 records make page two non-empty with a page size of 20.
		for (int i = 0; i < 21; i++) {
			DiangeApi.delivery(new JSONObject().put("id", "101"), "record " + i, null, 1, 1, null, null);
		}
		Record record = Robolectric.buildActivity(Record.class).setup().get();
		ListView list = (ListView) record.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() == 20));
		record.onLoadMore();
		assertTrue(await(() -> list.getAdapter().getCount() > 20));

		String first = id(list, 0);
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(record).getNextStartedActivity();
		assertEquals(Player.class.getName(), play.getComponent().getClassName());
		assertEquals(first, new JSONObject(play.getStringExtra("packet")).getString("id"));

		longPressAndPickFirst(list, 0);
		assertTrue(await(() -> !first.equals(id(list, 0))));
		// The deleted id must also be gone from page 1 on the server.
		assertFalse(has(DiangeApi.mywxrecord(1), first));
	}

	/** A finger's long press on a shown row: down, held past the long-press time, up. */
	static void holdRow(ListView list, int row) {
		// The child index is the adapter position minus the first visible position, so the row
		// must be on screen or v is null.
		View v = list.getChildAt(row - list.getFirstVisiblePosition());
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for twice the long-press timeout on the paused looper lets the pending
		// long-press check fire before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		// Reusing downTime t keeps the down and up events in one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressOffersDeleteWithoutOpeningThePlayer() throws Exception {
		WXEntryActivityTest.signIn();
		DiangeApi.delivery(new JSONObject().put("id", "101"), "held", null, 1, 1, null, null);
		Record record = Robolectric.buildActivity(Record.class).setup().get();
		ListView list = (ListView) record.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() > 0));
		holdRow(list, 0);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// No started activity shows the long press took the gesture, so the up event did not count
		// as a tap.
		assertNull(shadowOf(record).getNextStartedActivity());
	}

	@Test
	public void deletingTheLastRecordEmptiesTheList() throws Exception {
		// Cleared in finally so later sign-ins in the same JVM run without the property.
		System.setProperty("stub.wechat.code", "one-record");
		try {
			WXEntryActivityTest.signIn();
		} finally {
			System.clearProperty("stub.wechat.code");
		}
		DiangeApi.delivery(new JSONObject().put("id", "101"), "only", null, 1, 1, null, null);
		ListView list = (ListView) Robolectric.buildActivity(Record.class).setup().get().findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() == 1));
		longPressAndPickFirst(list, 0);
		// Deleting the only row must bring the count to 0, rather than leave the last row shown.
		assertTrue(await(() -> list.getAdapter().getCount() == 0));
	}

	@Test
	public void olderScreenLongPressOffersDeleteWithoutOpeningThePlayer() throws Exception {
		WXEntryActivityTest.signIn();
		DiangeApi.delivery(new JSONObject().put("id", "101"), "held", null, 1, 1, null, null);
		Activity record = Robolectric.buildActivity(com.sytetec.wxdiange.Record.class).setup().get();
		ListView list = ((PullToRefreshListView) record.findViewById(R.id.lv_song)).getRefreshableView();
		// The header makes getAdapter a HeaderViewListAdapter; counts come from the wrapped
		// adapter, and list position 1 is the first record.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(await(() -> rows.getCount() > 0));
		holdRow(list, 1);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(record).getNextStartedActivity());
	}

	@Test
	public void olderScreenDeletingTheLastRecordEmptiesTheList() throws Exception {
		System.setProperty("stub.wechat.code", "older-one-record");
		try {
			WXEntryActivityTest.signIn();
		} finally {
			System.clearProperty("stub.wechat.code");
		}
		DiangeApi.delivery(new JSONObject().put("id", "101"), "only", null, 1, 1, null, null);
		Activity record = Robolectric.buildActivity(com.sytetec.wxdiange.Record.class).setup().get();
		ListView list = ((PullToRefreshListView) record.findViewById(R.id.lv_song)).getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(await(() -> rows.getCount() == 1));
		// Position 1 because position 0 is the header.
		longPressAndPickFirst(list, 1);
		assertTrue(await(() -> rows.getCount() == 0));
	}
}
