/*
 * Drives ui.Delivery end to end against the stub server and reads the result back from the
 * server's record of the user's deliveries. @Before signs in, resets the WeChat API state and
 * opens Delivery with song 101. Each test then works the screen through Robolectric shadows,
 * answering pickers with receiveResult as Android would after startActivityForResult. pickPhoto
 * and sendToWechat gather the menu and gallery steps the tests share, and the started-activity
 * queue is drained before reading an Intent that must come from a given tap. The last test covers
 * the older com.sytetec.wxdiange.Delivery screen, which takes its song as separate extras.
 */
package com.sytetec.wxdiange;

import static com.sytetec.wxdiange.HomeNavigationTest.next;
import static com.sytetec.wxdiange.HomeNavigationTest.playerService;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.WeixinApi;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.manager.ShareManager;
import com.sytetec.wxdiange.play.IPlayerEngine;
import com.sytetec.wxdiange.ui.Delivery;
import com.sytetec.wxdiange.ui.TemplateSelector;
import com.sytetec.wxdiange.wxapi.WXEntryActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Dedicate a song: template, message, cover photo, preview, send to WeChat. */
public class DeliveryTest extends StubServerTest {

	/**
	 * Opened fresh for every test by openDelivery.
	 */
	Delivery delivery;

	/** Signed in to read "my deliveries" back; a WeChat API of this test's application. */
	@Before
	public void openDelivery() throws Exception {
		WXEntryActivityTest.signIn();
		// WeixinApi keeps api in a static field that outlives a test's application; nulling it
		// makes the next use create one for the current test.
		Field api = WeixinApi.class.getDeclaredField("api");
		api.setAccessible(true);
		api.set(null, null);
		// A previous test may leave this flag set; while it is true the send button shares
		// directly and closes the screen, as the last test shows.
		MyEnv.get().setStartupByWX(false);
		// song_packet carries the whole song JSON, here song 101 from the stub catalogue.
		Intent intent = new Intent().putExtra("song_packet", DiangeApi.searchsong("101").toString());
		delivery = Robolectric.buildActivity(Delivery.class, intent).setup().get();
	}

	@Test
	public void dedicatedSongIsCreatedAndSentToWechat() throws Exception {
		// the picker's second template, a message, a photo
		delivery.findViewById(R.id.ibtn_template_picker).performClick();
		// The picker was started for result; its Intent is both what TemplateSelector is built
		// from and what receiveResult must match.
		IntentForResult picker = shadowOf(delivery).getNextStartedActivityForResult();
		TemplateSelector selector = Robolectric.buildActivity(TemplateSelector.class, picker.intent).setup().get();
		final GridView grid = (GridView) selector.findViewById(R.id.gv_template);
		// At least two templates are needed, so that index 1 below exists.
		assertTrue(await(() -> grid.getAdapter().getCount() > 1));
		shadowOf(grid).performItemClick(1);
		Intent chosen = shadowOf(selector).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// Hands the selector's result back to Delivery as the framework would; without this step
		// Delivery never learns the choice.
		shadowOf(delivery).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
		String template = new JSONObject(chosen.getStringExtra("template")).getString("id");

		// nanoTime makes the message unique, so the record read back is known to be this send.
		String message = "test message " + System.nanoTime();
		((EditText) delivery.findViewById(R.id.et_message)).setText(message);
		byte[] photo = pickPhoto(true);
		// Choosing a photo hides iv_choose.
		assertEquals(View.GONE, delivery.findViewById(R.id.iv_choose).getVisibility());

		// preview: play, then pause
		final IPlayerEngine engine = PlayerTest.engine();
		// The service must exist before the play button is pressed; the engine state is then
		// awaited because playback starts asynchronously.
		playerService();
		delivery.findViewById(R.id.ibtn_control).performClick();
		assertTrue(await(() -> engine.isPlay()));
		delivery.findViewById(R.id.ibtn_control).performClick();
		assertTrue(await(() -> !engine.isPlay()));

		// send to a WeChat chat; WeChat answers through WXEntryActivity
		WXEntryActivityTest.Heard heard = new WXEntryActivityTest.Heard();
		ShareManager.get().setWechatShareListener(heard);
		sendToWechat();
		assertEquals("[share ok]", heard.toString());

		// The first record of page 1 is taken as the one just sent.
		JSONObject sent = DiangeApi.mywxrecord(1).getJSONObject(0);
		assertEquals(message, sent.getString("message"));
		assertEquals(template, sent.getJSONObject("template").getString("id"));
		final String cover = sent.getString("cover");
		// The photo was uploaded, and the record keeps the image host's URL, not the local file.
		assertTrue(cover.matches("http://img\\.musicapp\\.example/.+"));
		// Polled because the uploaded bytes may not be readable at once; a failed download returns
		// null, which never equals photo.
		assertTrue(await(() -> Arrays.equals(photo, download(cover))));
	}

	@Test
	public void backingOutOfBothPickersKeepsTemplateAndCover() throws Exception {
		delivery.findViewById(R.id.ibtn_template_picker).performClick();
		IntentForResult picker = shadowOf(delivery).getNextStartedActivityForResult();
		// Cancelled with no data, as a back press returns.
		shadowOf(delivery).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		pickPhoto(false);
		assertEquals(View.VISIBLE, delivery.findViewById(R.id.iv_choose).getVisibility());

		sendToWechat();
		JSONObject sent = DiangeApi.mywxrecord(1).getJSONObject(0);
		// Nothing was chosen, so the default template 1 and the song's own cover are sent.
		assertEquals("1", sent.getJSONObject("template").getString("id"));
		assertEquals(DiangeApi.searchsong("101").getString("cover"), sent.getString("cover"));
	}

	@Test
	public void smsCarriesTheDedicationLink() throws Exception {
		// Empties the queue of started activities so that the next one read is the SMS Intent.
		while (next() != null) {
		}
		delivery.findViewById(R.id.ibtn_titlebar_right).performClick();
		// Item 3 of the send menu is SMS.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		String id = DiangeApi.mywxrecord(1).getJSONObject(0).getString("id");
		// The body ends with the dedication link built from the new record's id.
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://musicapp.example/d/" + id + "/"));
	}

	/** Taps the cover, chooses "from photos"; the gallery answers with a photo or is cancelled. */
	private byte[] pickPhoto(boolean pick) throws Exception {
		// Item 1 of the cover dialog starts the gallery for result.
		delivery.findViewById(R.id.iv_album).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult chooser = shadowOf(delivery).getNextStartedActivityForResult();
		if (!pick) {
			shadowOf(delivery).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
			return null;
		}
		// Unique bytes, so the test can tell this photo from any earlier upload.
		byte[] photo = ("photo " + System.nanoTime()).getBytes("UTF-8");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Files.write(file.toPath(), photo);
		Uri uri = Uri.parse("content://gallery/photo/1");
		// The app resolves the returned content URI through the content resolver; this cursor's
		// DATA column points it at the file just written.
		RoboCursor gallery = new RoboCursor();
		gallery.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA));
		gallery.setResults(new Object[][] { { file.getPath() } });
		shadowOf(delivery.getContentResolver()).setCursor(uri, gallery);
		shadowOf(delivery).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Returned so the caller can compare it with what the server stored.
		return photo;
	}

	/** The send button, "WeChat" in the menu, then WeChat's answer handed to the app. */
	private void sendToWechat() throws Exception {
		while (next() != null) { // pickers started before
		}
		delivery.findViewById(R.id.ibtn_titlebar_right).performClick();
		// Item 0 of the send menu is WeChat.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The share runs asynchronously, so this waits until it has started the WeChat answer
		// activity.
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent answer = next();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building WXEntryActivity delivers WeChat's answer, which reaches the share listener the
		// caller set.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
	}

	static byte[] download(String url) {
		try (InputStream in = new URL(url).openStream()) {
			// Any failure gives null rather than an exception, so the call can sit inside an await
			// condition and be retried.
			return in.readAllBytes();
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void songWithNoListenUrlGivesThePlayButtonBack() throws Exception {
		// Source 0 with an identity the stub does not know leaves the song with no listen URL.
		JSONObject song = DiangeApi.searchsong("101").put("source", 0).put("identity", "999999");
		Delivery screen = Robolectric.buildActivity(Delivery.class, new Intent().putExtra("song_packet", song.toString())).setup().get();
		screen.findViewById(R.id.ibtn_control).performClick();
		// After the failed play the button comes back and the spinner is hidden, so the user can
		// try again.
		assertTrue(await(() -> screen.findViewById(R.id.ibtn_control).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, screen.findViewById(R.id.pb_play_loading).getVisibility());
	}

	@Test
	public void templateWhoseImageFailsLeavesTheScreenUsable() throws Exception {
		delivery.findViewById(R.id.ibtn_template_picker).performClick();
		IntentForResult picker = shadowOf(delivery).getNextStartedActivityForResult();
		// The stub serves no file at this cover URL, so the template image fails to load.
		JSONObject template = new JSONObject().put("id", 2).put("cover", "http://file.musicapp.example/template/none.png");
		shadowOf(delivery).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("template", template.toString()));
		// The loading overlay must go away even though the image failed.
		assertTrue(await(() -> delivery.findViewById(R.id.view_loading).getVisibility() == View.GONE));
	}

	@Test
	public void oldScreenDeletesAChangedCoverAndSendsWhenStartedFromWechat() throws Exception {
		JSONObject song = DiangeApi.searchsong("101");
		// The older screen takes the song as separate extras rather than as one JSON packet.
		Intent intent = new Intent().putExtra("sid", song.getString("id")).putExtra("identifier", "false");
		for (String key : new String[] { "identity", "name", "artist_name", "album_name", "cover", "url" }) {
			intent.putExtra(key, song.getString(key));
		}
		com.sytetec.wxdiange.Delivery old = Robolectric.buildActivity(com.sytetec.wxdiange.Delivery.class, intent).setup().get();
		// a camera photo as cover, then "delete cover": no recycled bitmap stays on show
		ImageView cover = (ImageView) old.findViewById(R.id.cover);
		// Item 0 of the cover dialog opens the camera; its result carries the photo as an 8×8
		// bitmap in the data extra.
		cover.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(old).getNextStartedActivityForResult();
		shadowOf(old).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// With a cover set, item 0 of the same dialog deletes it.
		cover.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Either nothing or a live bitmap may remain; a recycled one would fail when drawn.
		Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		assertTrue(shown == null || !shown.isRecycled());

		// started from WeChat, the send button shares to WeChat and closes the screen
		MyEnv.get().setStartupByWX(true);
		// The send view is driven by a raw ACTION_UP touch rather than by performClick.
		old.findViewById(R.id.send).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The flag is cleared before asserting, so a failure cannot leave it set for later tests.
		boolean sent = await(() -> old.isFinishing());
		MyEnv.get().setStartupByWX(false);
		assertTrue(sent);
	}
}
