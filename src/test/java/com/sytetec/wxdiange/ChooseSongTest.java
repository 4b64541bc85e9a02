/*
 * Walks the song-choosing screens against the stub server. The first test follows tags down to a
 * leaf, its song list and Delivery. tap finds a tag by its has_child flag and returns the Intent
 * the tap started, which then builds the next activity. Two tests drive Song's list footer to page
 * through tag 4, one of them with a failed page. The last checks that a reused tag row drops a
 * stale icon.
 */
package com.sytetec.wxdiange;

import static com.sytetec.wxdiange.HomeNavigationTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.wxdiange.adapter.ChooseSongAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.ui.ChooseSong;
import com.sytetec.wxdiange.ui.Delivery;
import com.sytetec.wxdiange.ui.Song;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Root tags, child tags, a leaf tag's songs page by page, a song to Delivery. */
public class ChooseSongTest extends StubServerTest {

	@Test
	public void rootTagToChildTagToSongToDelivery() throws Exception {
		final ChooseSong root = Robolectric.buildActivity(ChooseSong.class).setup().get();
		// Tags load off the main thread; the list is read only once items is filled.
		assertTrue(await(() -> root.items.size() > 0));
		// A tag with children reopens ChooseSong with the tapped tag in the Intent, which gives
		// the child list.
		Intent intent = tap(root, "has_child", true);
		assertEquals(ChooseSong.class.getName(), intent.getComponent().getClassName());

		final ChooseSong children = Robolectric.buildActivity(ChooseSong.class, intent).setup().get();
		assertTrue(await(() -> children.items.size() > 0));
		// A leaf tag (has_child false) leads to the song list instead.
		intent = tap(children, "has_child", false);
		assertEquals(Song.class.getName(), intent.getComponent().getClassName());

		Song song = Robolectric.buildActivity(Song.class, intent).setup().get();
		final ListView list = (ListView) song.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() > 0));
		// Clicking row 0 starts Delivery; its song_packet extra is the song JSON whose name
		// Delivery must show in tv_name.
		shadowOf(list).performItemClick(0);
		intent = next();
		assertEquals(Delivery.class.getName(), intent.getComponent().getClassName());
		String name = new JSONObject(intent.getStringExtra("song_packet")).getString("name");
		Delivery delivery = Robolectric.buildActivity(Delivery.class, intent).setup().get();
		assertEquals(name, ((TextView) delivery.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void songListPagesToTheEnd() throws Exception {
		// tag 4 holds all 30 songs: pages of 20, 10, none
		Song song = Robolectric.buildActivity(Song.class, new Intent().putExtra("tagId", "4")).setup().get();
		final ListView list = (ListView) song.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() == 20));
		// The footer is the last child of the pull view, and a click on it asks for the next page.
		ViewGroup pull = (ViewGroup) song.findViewById(R.id.simplepullview);
		final View footer = pull.getChildAt(pull.getChildCount() - 1);
		// The click sits inside the condition, so it is repeated on each poll until page 2 has
		// added its 10 rows: 20 + 10 = 30.
		assertTrue(await(() -> {
			footer.performClick();
			return list.getAdapter().getCount() == 30;
		}));
		// Page 3 is empty, so the footer's first child is then hidden, marking the end.
		assertTrue(await(() -> {
			footer.performClick();
			return ((ViewGroup) footer).getChildAt(0).getVisibility() == View.GONE;
		}));
		// The empty page added no rows.
		assertEquals(30, list.getAdapter().getCount());
	}

	/** Taps the first tag whose key has the value; returns the screen it starts. */
	private static Intent tap(ChooseSong screen, String key, boolean value) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.tagList);
		// getBoolean throws if a tag lacks the key, which fails the test rather than skipping the
		// row.
		for (int i = 0; i < screen.items.size(); i++) {
			if (screen.items.get(i).getBoolean(key) == value) {
				// No row view is passed; position and id are both i.
				list.performItemClick(null, i, i);
				return next();
			}
		}
		// No tag had that value; the key names the failure.
		throw new AssertionError(key);
	}

	@Test
	public void aFailedLoadMoreAsksForThatPageAgain() throws Exception {
		Song song = Robolectric.buildActivity(Song.class, new Intent().putExtra("tagId", "4")).setup().get();
		final ListView list = (ListView) song.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() == 20));
		ViewGroup pull = (ViewGroup) song.findViewById(R.id.simplepullview);
		final View footer = pull.getChildAt(pull.getChildCount() - 1);
		// Song reads tagId from its own Intent when it loads a page, so changing the extra makes
		// the next request fail.
		song.getIntent().putExtra("tagId", "none"); // the server does not know it: page 2 fails
		footer.performClick();
		// The spinner hidden again shows that the failure was handled and the footer can be
		// clicked again.
		assertTrue(await(() -> footer.findViewById(R.id.pb_loading).getVisibility() == View.GONE));
		// With tagId restored, the next click must fetch page 2: 20 + 10 = 30. Had the failed page
		// been counted, the next request would be page 3, which is empty, and the count would stay
		// at 20.
		song.getIntent().putExtra("tagId", "4");
		assertTrue(await(() -> {
			footer.performClick();
			return list.getAdapter().getCount() == 30;
		}));
	}

	@Test
	public void aRowReusedForATagWithoutImageDropsTheOldIcon() throws Exception {
		// The first tag under 14 and a copy of it with an empty image share one reused row.
		JSONObject tag = DiangeApi.tags("14", null).getJSONObject(0);
		ChooseSongAdapter adapter = new ChooseSongAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(tag, new JSONObject(tag.toString()).put("image", "")));
		assertFalse(EventTest.showsOldImage(adapter, tag.getString("image"), R.id.icon));
	}
}
