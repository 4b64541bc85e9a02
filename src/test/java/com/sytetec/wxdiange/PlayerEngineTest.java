/*
 * Drives PlayerEngineImpl and PlayerService with Robolectric's ShadowMediaPlayer, which plays
 * registered data sources for fixed durations on the main looper's virtual clock. Each test
 * registers MediaInfo for the sound and song URLs, opens a PlayList, starts play and then advances
 * time with play(millis). It then checks the listener events recorded in events, the selected
 * entry, the lyric index or the service player's data source. Events build up per test instance,
 * and the expected strings list them in order.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sytetec.wxdiange.common.LyricContent;
import com.sytetec.wxdiange.listener.PlayerListener;
import com.sytetec.wxdiange.play.PlayList;
import com.sytetec.wxdiange.play.PlayerEngineImpl;
import com.sytetec.wxdiange.service.PlayerService;
import com.sytetec.wxdiange.widget.LyricTextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The player engine plays a delivery's voice message, then its song, then reports the end, and
 * follows the song with the lyric line for the play position.
 */
public class PlayerEngineTest extends StubServerTest {

	/**
	 * These URLs are only the keys that ShadowMediaPlayer matches data sources against; the shadow
	 * player does not fetch them.
	 */
	static final String SOUND = "http://file.musicapp.example/sound/1.amr";
	static final String SONG = "http://file.musicapp.example/audio/101.mp3";

	/**
	 * Ordered log of listener callbacks, one word per callback, compared through List.toString, as
	 * in [buffer, play].
	 */
	final List<String> events = new ArrayList<String>();

	/**
	 * Maps each PlayerListener callback to one word; onComple is recorded as end.
	 */
	final PlayerListener recorder = new PlayerListener() {
		public void onPlay() { events.add("play"); }
		public void onPause() { events.add("pause"); }
		public void onStop() { events.add("stop"); }
		public void onBuffer() { events.add("buffer"); }
		public void onComple() { events.add("end"); }
		public void onError() { events.add("error"); }
	};

	/**
	 * Advances the main looper's clock by millis and runs whatever falls due, which is how
	 * simulated playback, completion and scheduled errors move forward.
	 */
	static void play(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void soundThenSongThenOneCompletion() {
		// MediaInfo(2000, 100) is a 2000 ms clip with a 100 ms preparation delay. The sound is
		// playing at 1000 ms, has ended and given way to the song by 3000 ms, and the 3000 ms song
		// has finished by 6000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new MediaInfo(2000, 100));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new MediaInfo(3000, 100));
		PlayerEngineImpl engine = new PlayerEngineImpl();
		engine.setPlayerListener(recorder);
		PlayList list = new PlayList();
		list.getUrls().add(SOUND);
		list.getUrls().add(SONG);
		engine.openPlayList(list);
		engine.play();
		play(1000);
		assertEquals("[buffer, play]", events.toString());
		play(2000);
		assertEquals(SONG, engine.getPlayList().getSelectedPlayEntry());
		// stop marks the switch away from the sound, and a second buffer and play follow for the
		// song.
		assertEquals("[buffer, play, stop, buffer, play]", events.toString());
		play(3000);
		// Only one end is reported, after the last entry, and the engine then drops its play list.
		assertEquals("[buffer, play, stop, buffer, play, end]", events.toString());
		assertNull(engine.getPlayList());
	}

	@Test
	public void lyricLineFollowsThePlayPosition() {
		// A 30 s song with no preparation delay, long enough that every lyric time below falls
		// inside it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new MediaInfo(30000, 0));
		PlayerEngineImpl engine = new PlayerEngineImpl();
		engine.setPlayerListener(recorder);
		PlayList list = new PlayList();
		list.getUrls().add(SONG);
		for (int i = 0; i < 3; i++) {
			LyricContent line = new LyricContent();
			// Lines start at 1000, 5500 and 10000 ms. The cumulative play time is 500 ms for the
			// first check (index 0), 6500 ms for the second (index 1) and 21500 ms for the last
			// (index 2).
			line.setLyricTime(new int[] { 1000, 5500, 10000 }[i]);
			line.setLyrics(new String[] { "line" + i });
			list.getLyricList().add(line);
		}
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LyricTextView view = new LyricTextView(screen);
		screen.setContentView(view);
		// The view and the play list share the one lyric list, and the play list is given the view
		// through setmLyricView.
		view.setSentenceEntities(list.getLyricList());
		list.setmLyricView(view);
		engine.openPlayList(list);
		engine.play();
		play(500);
		assertEquals(0, engine.Index());
		play(6000);
		assertEquals(1, engine.Index());
		// the current line, in yellow, has rolled up to the anchor line
		final List<String> current = new ArrayList<String>();
		// Overriding drawText captures what the view paints without any real rendering onto the
		// 320x480 bitmap; only yellow text is kept, as text@y.
		view.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (paint.getColor() == Color.YELLOW) {
					current.add(text + "@" + y);
				}
			}
		});
		// A single entry means exactly one line is highlighted, and 100.0 is the baseline it is
		// expected to sit on.
		assertEquals("[line1@100.0]", current.toString());
		play(15000);
		assertEquals(2, engine.Index());
	}

	@Test
	public void failedEntryGoesOnToTheNext() {
		// The sound fails 500 ms into play with MEDIA_ERROR_UNKNOWN, so by 1000 ms the engine has
		// stopped it and started the song.
		MediaInfo sound = new MediaInfo(2000, 100);
		sound.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), sound);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new MediaInfo(3000, 100));
		PlayerEngineImpl engine = new PlayerEngineImpl();
		engine.setPlayerListener(recorder);
		PlayList list = new PlayList();
		list.getUrls().add(SOUND);
		list.getUrls().add(SONG);
		engine.openPlayList(list);
		engine.play();
		play(1000);
		assertEquals(SONG, engine.getPlayList().getSelectedPlayEntry());
		// No error event appears: a failure during play shows up as stop, and then the next entry
		// starts.
		assertEquals("[buffer, play, stop, buffer, play]", events.toString());
		play(3000);
		assertEquals("[buffer, play, stop, buffer, play, end]", events.toString());
	}

	@Test
	public void unreadableEntryIsNotStarted() {
		// setDataSource for the sound throws IOException, so the entry never prepares; the events
		// are stop then error, and nothing plays.
		ShadowMediaPlayer.addException(DataSource.toDataSource(SOUND), new IOException());
		PlayerEngineImpl engine = new PlayerEngineImpl();
		engine.setPlayerListener(recorder);
		PlayList list = new PlayList();
		list.getUrls().add(SOUND);
		engine.openPlayList(list);
		engine.play();
		play(1000);
		assertEquals("[stop, error]", events.toString());
		assertFalse(engine.isPlay());
	}

	@Test
	public void songServiceRestartedWithoutIntent() {
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		// A null intent must not throw. START_STICKY is the standard return that asks the system
		// to restart the service, with a null intent, after it is killed.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
	}

	@Test
	public void songServiceKeepsItsListAndStartsANewOneFromTheTop() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new MediaInfo(2000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new MediaInfo(3000, 0));
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
		ArrayList<CharSequence> songs = new ArrayList<CharSequence>(Arrays.asList(SOUND, SONG));
		// The songs extra hands the service its play list; start ids rise with each command, as
		// the system would assign them.
		service.withIntent(new Intent().putCharSequenceArrayListExtra("songs", songs)).startCommand(0, 1);
		// pause and play again, then the sound ends and the song follows
		service.withIntent(new Intent().putExtra("MSG", 2)).startCommand(0, 2);
		service.withIntent(new Intent().putExtra("MSG", 2)).startCommand(0, 3);
		play(2000);
		// After 2000 ms the 2000 ms sound is over, and the static mMediaPlayer has moved to the
		// song.
		assertEquals(DataSource.toDataSource(SONG), shadowOf(PlayerService.mMediaPlayer).getDataSource());
		// a shorter list given now plays from its top, and so does a play after it has ended
		songs = new ArrayList<CharSequence>(Arrays.asList(SOUND));
		// The one-entry list replaces the longer one and starts from its top; once it has ended,
		// an intent with no extras plays from the top again, so the source is the sound.
		service.withIntent(new Intent().putCharSequenceArrayListExtra("songs", songs)).startCommand(0, 4);
		play(2000);
		service.withIntent(new Intent()).startCommand(0, 5);
		assertEquals(DataSource.toDataSource(SOUND), shadowOf(PlayerService.mMediaPlayer).getDataSource());
	}
}
