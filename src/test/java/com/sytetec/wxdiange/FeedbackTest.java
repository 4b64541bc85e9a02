/*
 * Tests the feedback conversation and its adapter. The first test swaps the screen's FeedBack
 * client for a subclass that records each sent text and forwards both sending and loading to the
 * real client. That way it can count sends while the real conversation still flows. shows polls
 * the screen's list for a text.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.sytetec.feedback.FeedBack;
import com.sytetec.wxdiange.adapter.FeedBackAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Feedback, the conversation with the service. */
public class FeedbackTest extends StubServerTest {

	static boolean shows(Feedback screen, String text) {
		try {
			// A list changed on another thread can throw while being read; returning false lets
			// the caller's await try again.
			return screen.mData.toString().contains(text);
		} catch (RuntimeException busy) { // the client's thread is filling the list
			return false;
		}
	}

	@Test
	public void showsTheConversationAndASentMessageButIgnoresAnEmptyOne() throws Exception {
		Feedback screen = Robolectric.buildActivity(Feedback.class).setup().get();
		// The stub conversation's opening text must appear before the client is swapped.
		assertTrue(await(() -> shows(screen, "点歌小助手")));
		Field client = Feedback.class.getDeclaredField("fb");
		client.setAccessible(true);
		FeedBack real = (FeedBack) client.get(screen);
		List<String> sent = new ArrayList<String>();
		// Overrides only sending and loading, and both still go to the real client, so the screen
		// keeps working.
		client.set(screen, new FeedBack("feedback", "1", null) {
			public void sendFeedBack(String content) {
				sent.add(content);
				real.sendFeedBack(content);
			}

			public void getChatContent(int page) {
				real.getChatContent(page);
			}
		});
		EditText reply = (EditText) screen.findViewById(R.id.ed_reply);
		// Sending with an empty box must not reach the client.
		screen.findViewById(R.id.ibtn_send).performClick();
		assertEquals(0, sent.size());
		String text = "T2 feedback " + System.nanoTime();
		reply.setText(text);
		screen.findViewById(R.id.ibtn_send).performClick();
		// The box is cleared right after a send.
		assertEquals("", reply.getText().toString());
		assertTrue(await(() -> shows(screen, text)));
		// Exactly one send, carrying the typed text.
		assertEquals(Arrays.asList(text), sent);
	}

	@Test
	public void aRowReusedForASenderWithoutAvatarDropsTheOldAvatar() throws Exception {
		String avatar = "http://img.musicapp.example/avatar/service.png";
		// org.json accepts the single quotes and bare keys; %s is the avatar, filled once with the
		// URL and once with an empty string.
		String message = "{content: 'hi', create_time: '2024-06-01T08:00:00Z', meta: {pcid: 1}, sender: {avatar: '%s'}}";
		FeedBackAdapter adapter = new FeedBackAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				new JSONObject(String.format(message, avatar)), new JSONObject(String.format(message, ""))));
		assertFalse(EventTest.showsOldImage(adapter, avatar, R.id.iv_avatar));
	}
}
