/*
 * Exercises the Player screens against the stub server through the player engine held by
 * WXDGApplication. It covers loading a delivery with its message and lyric, sharing to Delivery,
 * liking, the Home player bar, pauses for phone calls, and recovery from failed loads. Helpers
 * imported from HomeNavigationTest set up the service, open a playing song, fetch the next started
 * intent and settle pending work. DiangeApi calls read the same stub data the screens load, so
 * expected values come from the server rather than from constants. Several scenarios run on both
 * ui.Player and the Player class in the top-level package.
 */
package com.sytetec.wxdiange;

import static com.sytetec.wxdiange.HomeNavigationTest.next;
import static com.sytetec.wxdiange.HomeNavigationTest.playSong;
import static com.sytetec.wxdiange.HomeNavigationTest.playerService;
import static com.sytetec.wxdiange.HomeNavigationTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.play.IPlayerEngine;
import com.sytetec.wxdiange.ui.Delivery;
import com.sytetec.wxdiange.ui.Home;
import com.sytetec.wxdiange.ui.Player;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Play a delivery or a song, its lyric, like, share, the player bar, phone calls. */
public class PlayerTest extends StubServerTest {

	/**
	 * Looked up on every call, so each check sees whatever engine the application holds at that
	 * moment.
	 */
	static IPlayerEngine engine() {
		return WXDGApplication.getInstance().getPlayerEngineInterface();
	}

	@Test
	public void deliveryPlaysWithItsMessageAndLyricAndSharesBack() throws Exception {
		// catalogue delivery 1, its lyric not yet downloaded
		JSONObject packet = DiangeApi.getDeliveryById("1"), song = packet.getJSONObject("song");
		// Builds the local lyric path from the last path segment of the song's lyric URL; deleting
		// the file first means the lyric has to be fetched.
		File lrc = new File("mnt/sdcard/sytetec/lyric/" + Uri.parse(song.getString("lyric")).getLastPathSegment());
		lrc.delete();
		playerService();
		final Player player = Robolectric.buildActivity(Player.class, new Intent().putExtra("deliveryid", "1")).setup().get();
		// await lets the background load and the start of playback finish before the message text
		// is read.
		assertTrue(await(() -> engine().isPlay()));
		assertEquals(packet.getString("message"), ((TextView) player.findViewById(R.id.tv_text)).getText().toString());

		player.findViewById(R.id.iv_lyric).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.lyric_show).getVisibility());
		// The stub lyric parses to five lines, and the first one is the song name.
		assertTrue(await(() -> engine().getPlayList().getLyricList().size() == 5));
		// delete returns true only if the file exists, which proves the lyric was saved at the
		// path built above.
		assertTrue(lrc.delete());
		assertEquals(song.getString("name"), engine().getPlayList().getLyricList().get(0).getLyrics()[0]);
		assertEquals(View.GONE, player.findViewById(R.id.lyric_loading).getVisibility());

		player.findViewById(R.id.ibtn_share).performClick();
		// Sharing opens Delivery with the song packet as a JSON string, identified by the song's
		// id.
		Intent share = next();
		assertEquals(Delivery.class.getName(), share.getComponent().getClassName());
		assertEquals(song.getString("id"), new JSONObject(share.getStringExtra("song_packet")).getString("id"));
	}

	@Test
	public void unknownDeliveryGivesTheControlBack() throws Exception {
		// Delivery id 99999 is not in the stub data, so the load fails; the control button must
		// come back and the spinner must go.
		final Player player = Robolectric.buildActivity(Player.class, new Intent().putExtra("deliveryid", "99999")).setup().get();
		assertTrue(await(() -> player.findViewById(R.id.ibtn_control).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, player.findViewById(R.id.pb_loading).getVisibility());
	}

	@Test
	public void likeThenUnlikeASong() throws Exception {
		WXEntryActivityTest.signIn();
		Player player = playSong("102");
		final TextView likes = (TextView) player.findViewById(R.id.tv_like);
		final String before = likes.getText().toString();
		// Reads the server's current like state first, so the test works whichever way the stub
		// data starts.
		final boolean liked = DiangeApi.searchsong("102").getBoolean("is_like");

		player.findViewById(R.id.ibtn_like).performClick();
		// The first tap toggles the like on the server and changes the shown count; the second tap
		// toggles back to both the original count and the original state.
		assertTrue(await(() -> !likes.getText().toString().equals(before)));
		assertEquals(!liked, DiangeApi.searchsong("102").getBoolean("is_like"));

		player.findViewById(R.id.ibtn_like).performClick();
		assertTrue(await(() -> likes.getText().toString().equals(before)));
		assertEquals(liked, DiangeApi.searchsong("102").getBoolean("is_like"));
	}

	@Test
	public void likeWhileSignedOutAsksToSignInAndSendsNothing() throws Exception {
		Player player = playSong("104");
		// Clears the WeChat sign-in flag so the tap finds the user signed out.
		MyEnv.get().setWechatLoginFlag(false);
		TextView likes = (TextView) player.findViewById(R.id.tv_like);
		String before = likes.getText().toString();
		player.findViewById(R.id.ibtn_like).performClick();
		// A dialog shows, and settle then lets any pending work run out; the count must stay
		// unchanged.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertEquals(before, likes.getText().toString());
	}

	@Test
	public void playerBarPausesResumesAndReopensThePlayer() throws Exception {
		playSong("103");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View control = home.findViewById(R.id.ibtn_playerbar_control);
		// Pausing from the player bar takes effect at once, while resuming is awaited.
		control.performClick();
		assertFalse(engine().isPlay());
		control.performClick();
		assertTrue(await(() -> engine().isPlay()));

		home.findViewById(R.id.layout_playerbar).performClick();
		Intent reopen = next();
		assertEquals(Player.class.getName(), reopen.getComponent().getClassName());
		// The reopened Player gets the song as a packet extra, and its id is the song that was
		// played.
		assertEquals("103", new JSONObject(reopen.getStringExtra("packet")).getString("id"));
	}

	@Test
	public void phoneCallPausesAndItsEndResumesOnlyWhatItPaused() throws Exception {
		playSong("105");
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// The shadow TelephonyManager passes call states to registered listeners; ringing must
		// pause play, and idle must resume it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertTrue(await(() -> !engine().isPlay()));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertTrue(await(() -> engine().isPlay()));

		// a pause of the user outlasts a call
		engine().pause();
		// The user's pause stays in force through an off-hook and idle cycle, because the call did
		// not cause it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		settle();
		assertFalse(engine().isPlay());
	}

	@Test
	public void songWithNoListenUrlGivesTheControlBack() throws Exception {
		// source 0 with an unknown identity leaves the song with nothing to listen to, so loading
		// fails and the control comes back.
		JSONObject song = DiangeApi.searchsong("106").put("source", 0).put("identity", "999999");
		final Player player = Robolectric.buildActivity(Player.class, new Intent().putExtra("song", song.toString())).setup().get();
		assertTrue(await(() -> player.findViewById(R.id.ibtn_control).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, player.findViewById(R.id.pb_loading).getVisibility());
	}

	@Test
	public void oldPlayerRetriesAFailedLoadOnTheControl() throws Exception {
		Intent intent = new Intent().putExtra("deliveryid", "99999");
		// The same failed load on the Player class in the top-level package; tapping the control
		// there shows the spinner again, that is, a retry.
		com.sytetec.wxdiange.Player player = Robolectric.buildActivity(com.sytetec.wxdiange.Player.class, intent).setup().get();
		assertTrue(await(() -> player.findViewById(R.id.ibtn_control).getVisibility() == View.VISIBLE));
		player.findViewById(R.id.ibtn_control).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.pb_loading).getVisibility());
	}

	@Test
	public void failedLoadIsRetriedOnTheControl() throws Exception {
		final Player player = Robolectric.buildActivity(Player.class, new Intent().putExtra("deliveryid", "99999")).setup().get();
		assertTrue(await(() -> player.findViewById(R.id.ibtn_control).getVisibility() == View.VISIBLE));
		player.findViewById(R.id.ibtn_control).performClick();
		// A tap on the control after the failure shows the loading spinner at once, which marks
		// the retry.
		assertEquals(View.VISIBLE, player.findViewById(R.id.pb_loading).getVisibility());
	}

	@Test
	public void oldPlayerTakesOneLikeForASecondTapBeforeTheAnswerShows() throws Exception {
		WXEntryActivityTest.signIn();
		// Both sign-in flags are set before this screen opens.
		MyEnv.get().setQQLoginFlag(true);
		JSONObject song = DiangeApi.searchsong("107");
		com.sytetec.wxdiange.Player player = Robolectric.buildActivity(com.sytetec.wxdiange.Player.class, new Intent().putExtra("song", song.toString())).setup().get();
		player.findViewById(R.id.ibtn_like).performClick();
		// Polls the server up to 50 times, 100 ms apart, until the first tap has flipped is_like,
		// then waits 200 ms more before the second tap.
		for (int i = 0; i < 50 && DiangeApi.searchsong("107").getBoolean("is_like") == song.getBoolean("is_like"); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		player.findViewById(R.id.ibtn_like).performClick();
		settle();
		// The expected count is one step from the start, minus one if the song was liked and plus
		// one if not. For example, favorites 7 and not liked gives 8, so the second tap must not
		// move it again.
		int likes = song.getInt("favorites") + (song.getBoolean("is_like") ? -1 : 1);
		assertEquals(String.format(player.getString(R.string.text_like), likes), ((TextView) player.findViewById(R.id.tv_like)).getText().toString());
	}

	@Test
	public void takesOneLikeForASecondTapBeforeTheAnswerShows() throws Exception {
		WXEntryActivityTest.signIn();
		Player player = playSong("108");
		JSONObject song = DiangeApi.searchsong("108");
		player.findViewById(R.id.ibtn_like).performClick();
		// Same wait as above: the server must record the first like before the second tap is made.
		for (int i = 0; i < 50 && DiangeApi.searchsong("108").getBoolean("is_like") == song.getBoolean("is_like"); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		player.findViewById(R.id.ibtn_like).performClick();
		settle();
		// One step from the starting favorites, in the direction the first tap moves it.
		int likes = song.getInt("favorites") + (song.getBoolean("is_like") ? -1 : 1);
		assertEquals(String.format(player.getString(R.string.text_like), likes), ((TextView) player.findViewById(R.id.tv_like)).getText().toString());
	}
}
