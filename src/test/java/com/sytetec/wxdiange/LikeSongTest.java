/*
 * Tests both liked-songs screens, the current LikeSong and the older one in this package, against
 * the test server after WXEntryActivityTest.signIn. Each test first likes song 113 through
 * DiangeApi, then finds its row and checks a tap, a long press or an unlike. The older screen is
 * built only while the QQ login flag is set, and a finally block resets the flag so later tests
 * start without it.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytetec.wxdiange.adapter.LikeSongAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.ui.LikeSong;
import com.sytetec.wxdiange.ui.Player;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

/** My liked songs. */
public class LikeSongTest extends StubServerTest {

	/**
	 * Returns the first position whose row id equals id, or -1 when no row has it, so await can
	 * wait for a row to appear or to disappear.
	 */
	static int row(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (RecordTest.id(list, i).equals(id)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void listsLikedSongsPlaysAndUnlikes() throws Exception {
		WXEntryActivityTest.signIn();
		DiangeApi.songLike("113", 1);
		LikeSong screen = Robolectric.buildActivity(LikeSong.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertTrue(await(() -> row(list, "113") >= 0));

		list.performItemClick(null, row(list, "113"), 0);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Player.class.getName(), play.getComponent().getClassName());
		assertEquals("113", new JSONObject(play.getStringExtra("song")).getString("id"));

		// Picking the first entry of the long-press dialog unlikes the song: the row must leave
		// the list, and the server's like list must no longer hold 113.
		RecordTest.longPressAndPickFirst(list, row(list, "113"));
		assertTrue(await(() -> row(list, "113") < 0));
		assertFalse(RecordTest.has(DiangeApi.mylikesongs(1), "113"));
	}

	@Test
	public void longPressOffersUnlikeWithoutOpeningThePlayer() throws Exception {
		WXEntryActivityTest.signIn();
		DiangeApi.songLike("113", 1);
		LikeSong screen = Robolectric.buildActivity(LikeSong.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertTrue(await(() -> row(list, "113") >= 0));
		RecordTest.holdRow(list, row(list, "113"));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void olderScreenLongPressOffersUnlikeWithoutOpeningThePlayer() throws Exception {
		WXEntryActivityTest.signIn();
		DiangeApi.songLike("113", 1);
		MyEnv.get().setQQLoginFlag(true);
		Activity screen;
		try {
			screen = Robolectric.buildActivity(com.sytetec.wxdiange.LikeSong.class).setup().get();
		} finally {
			MyEnv.get().setQQLoginFlag(false);
		}
		// The older screen keeps its rows in a PullToRefreshListView whose adapter is a
		// HeaderViewListAdapter. The count is therefore read from the wrapped adapter, and
		// position 1 is the first song past the header.
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_song)).getRefreshableView();
		assertTrue(await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0));
		RecordTest.holdRow(list, 1);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void olderScreenUnlikingTheLastSongEmptiesTheList() throws Exception {
		// The property is set only around the sign-in and cleared right after, so it shapes that
		// account alone; the test then expects exactly one liked row.
		System.setProperty("stub.wechat.code", "older-one-like");
		try {
			WXEntryActivityTest.signIn();
		} finally {
			System.clearProperty("stub.wechat.code");
		}
		DiangeApi.songLike("113", 1);
		MyEnv.get().setQQLoginFlag(true);
		Activity screen;
		try {
			screen = Robolectric.buildActivity(com.sytetec.wxdiange.LikeSong.class).setup().get();
		} finally {
			MyEnv.get().setQQLoginFlag(false);
		}
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_song)).getRefreshableView();
		// rows is taken once and read again after the unlike, so the test checks that this same
		// adapter drops to zero.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(await(() -> rows.getCount() == 1));
		RecordTest.longPressAndPickFirst(list, 1);
		assertTrue(await(() -> rows.getCount() == 0));
	}

	@Test
	public void aRowReusedForASongWithoutCoverDropsTheOldCover() throws Exception {
		JSONObject song = DiangeApi.songs("4", 1).getJSONObject(0);
		// The second song is a copy with an empty cover, so a row view reused for it must not keep
		// the first cover in iv_album.
		LikeSongAdapter adapter = new LikeSongAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(song,
				new JSONObject(song.toString()).put("cover", "")), new ListView(RuntimeEnvironment.getApplication()));
		assertFalse(EventTest.showsOldImage(adapter, song.getString("cover"), R.id.iv_album));
	}
}
