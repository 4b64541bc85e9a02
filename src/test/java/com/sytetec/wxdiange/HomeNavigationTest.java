/*
 * Tests Home's buttons, tiles and player bar, and holds helpers that other tests import. next pops
 * the next started activity Intent, or null when none is queued, so tests drain the queue with a
 * loop before a tap whose Intent they must read. playerService creates the player service with
 * every media URL playing as one minute of sound. playSong builds Player on a catalogue song and
 * waits until the engine plays.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.wxdiange.service.MPlayerService;
import com.sytetec.wxdiange.ui.Ear;
import com.sytetec.wxdiange.ui.Home;
import com.sytetec.wxdiange.ui.Notice;
import com.sytetec.wxdiange.ui.Player;
import com.sytetec.wxdiange.ui.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Home's title buttons, a server function tile, and the player bar. */
public class HomeNavigationTest extends StubServerTest {

	@Test
	public void titleButtonsAndFunctionTileOpenTheirScreens() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.listview);
		// More than two rows means the banner and the tiles row have loaded.
		assertTrue(await(() -> list.getAdapter().getCount() > 2));

		// The left title button opens Setting and the right one opens Notice.
		home.findViewById(R.id.ibtn_titlebar_left).performClick();
		assertEquals(Setting.class.getName(), next().getComponent().getClassName());
		home.findViewById(R.id.ibtn_titlebar_right).performClick();
		assertEquals(Notice.class.getName(), next().getComponent().getClassName());

		// row 0 is the banner, row 1 the tiles: the fixed "choose song" tile, then the server's
		ViewGroup tiles = (ViewGroup) ((ViewGroup) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.navigationbar)).getChildAt(0);
		// Index 0 is the fixed tile; only the server's tiles carry JSON tags.
		for (int i = 1; i < tiles.getChildCount(); i++) {
			if ("wxmusic://ear/".equals(((JSONObject) tiles.getChildAt(i).getTag()).getString("url"))) {
				tiles.getChildAt(i).performClick();
			}
		}
		// Had no tile matched, next() would give null and the test would fail here.
		assertEquals(Ear.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void playerBarAppearsOnceSomethingPlays() throws Exception {
		View bar = Robolectric.buildActivity(Home.class).setup().get().findViewById(R.id.layout_playerbar);
		// Nothing has played yet, so the bar is hidden.
		assertEquals(View.GONE, bar.getVisibility());
		playSong("101");
		// A second Home opened after playback must show the bar, with the play list's name and the
		// control selected.
		bar = Robolectric.buildActivity(Home.class).setup().get().findViewById(R.id.layout_playerbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(PlayerTest.engine().getPlayList().getName(),
				((TextView) bar.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(bar.findViewById(R.id.ibtn_playerbar_control).isSelected());
	}

	/** Brings up the player service and plays a catalogue song through ui.Player. */
	static Player playSong(String sid) throws Exception {
		playerService();
		Player player = Robolectric.buildActivity(Player.class, new Intent().putExtra("sid", sid)).setup().get();
		// Playback starts asynchronously, so this waits for the engine to report playing.
		assertTrue(await(() -> PlayerTest.engine().isPlay()));
		return player;
	}

	/** The player service as the app starts it; any URL plays as one minute of sound. */
	static MPlayerService playerService() {
		// MediaInfo(60000, 0): a 60 s duration and no preparation delay for any data source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Created only, not started or bound.
		return Robolectric.buildService(MPlayerService.class).create().get();
	}

	/** One second of the main looper, for work that should not report back. */
	static void settle() throws Exception {
		// Ten rounds of idling the looper and sleeping 100 ms, about one second, with no condition
		// to end early.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	static Intent next() {
		// Removes the Intent from the queue, so each call returns the next one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
