/*
 * Tests the song-recognition screen against the stub recognizer, whose answer is set through
 * system properties. hear sets the artist and title the stub will recognise, and forgetTrack
 * clears them, so a test that sets nothing gets no match. With the choreographer paused, frames
 * advances the main looper clock in 100 ms steps and sleeps between them so background work can
 * finish. The ear tip flag in MyEnv decides whether listening starts at once or only after the tip
 * is dismissed.
 */
package com.sytetec.wxdiange;

import static com.sytetec.wxdiange.HomeNavigationTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.ui.Delivery;
import com.sytetec.wxdiange.ui.Ear;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The music ear recognises a track, finds it in the catalogue and opens Delivery. */
public class EarTest extends StubServerTest {

	/** The ear's rings repeat forever: frames run only as frames() moves the clock. */
	@Before
	public void holdFrames() {
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void forgetTrack() {
		// With the properties cleared the stub recognises nothing, which the unrecognised-track
		// test relies on.
		System.clearProperty("stub.doreso.artist");
		System.clearProperty("stub.doreso.name");
	}

	@Test
	public void recognisedTrackOpensDeliveryWithItsCatalogueSong() throws Exception {
		hear("林夏", "晚风信笺");
		// The tip was already seen, so listening starts as soon as the screen opens.
		MyEnv.get().setEarTip(true);
		final Ear ear = Robolectric.buildActivity(Ear.class).setup().get();
		assertTrue(frames(() -> shadowOf(ear).peekNextStartedActivity() != null));
		Intent intent = next();
		assertEquals(Delivery.class.getName(), intent.getComponent().getClassName());
		JSONObject song = new JSONObject(intent.getStringExtra("song"));
		assertEquals("晚风信笺", song.getString("song_name"));
		// The recognised title is matched to catalogue song 101, whose audio URL travels with it.
		assertEquals("http://file.musicapp.example/audio/101.mp3", song.getString("url"));
	}

	@Test
	public void firstVisitShowsTheTipAndListensOnlyAfterIt() throws Exception {
		hear("周远", "雨后的街");
		MyEnv.get().setEarTip(false);
		final Ear ear = Robolectric.buildActivity(Ear.class).setup().get();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		// A full second passes with the tip still up, and nothing may be started.
		frames(null);
		assertNull(next());

		// Dismissing the tip starts listening and stores that the tip was seen.
		tip.findViewById(R.id.btn).performClick();
		assertTrue(frames(() -> shadowOf(ear).peekNextStartedActivity() != null));
		assertEquals("雨后的街", new JSONObject(next().getStringExtra("song")).getString("song_name"));
		assertTrue(MyEnv.get().getEarTip());
	}

	@Test
	public void unrecognisedTrackSaysSoAndListensAgainOnTap() throws Exception {
		MyEnv.get().setEarTip(true);
		final Ear ear = Robolectric.buildActivity(Ear.class).setup().get();
		final TextView text = (TextView) ear.findViewById(R.id.tv_text);
		// No track was set, so recognition fails and the text says the track is unknown.
		assertTrue(frames(() -> text.getText().toString().equals(ear.getString(R.string.msg_unknow))));
		assertNull(next());

		ear.findViewById(R.id.ibtn_ear).performClick();
		// Tapping the ear starts a new attempt; the text changes at once, before any frame runs.
		assertEquals(ear.getString(R.string.doreso_identifing), text.getText().toString());
	}

	/** Like await, moving the clock; a null condition just runs one second. */
	private static boolean frames(Callable<Boolean> condition) throws Exception {
		// A null condition gives 10 steps, which is 1 s of looper time; otherwise up to 100 steps,
		// 10 s of looper time and about as much real time.
		for (int i = 0; i < (condition == null ? 10 : 100); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition != null && condition.call()) {
				return true;
			}
			// Real time lets threads off the main looper, such as network calls, make progress
			// between steps.
			Thread.sleep(100);
		}
		return false;
	}

	private static void hear(String artist, String name) {
		System.setProperty("stub.doreso.artist", artist);
		System.setProperty("stub.doreso.name", name);
	}
}
