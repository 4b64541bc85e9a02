/*
 * Shows how WeChat's answers travel through the app: the app's request makes a WXEntryActivity
 * intent appear as the next started activity, and answerFromWechat builds that activity with it so
 * the app handles the answer. The static helpers are shared with other tests; signIn runs the
 * whole sign-in on a fresh WechatManager and waits until MyEnv reports it. Heard records, in
 * order, which callbacks fired, so one list shows whether the sign-in answer and the share answer
 * each reached the right place.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.manager.AuthManager;
import com.sytetec.wxdiange.manager.ShareManager;
import com.sytetec.wxdiange.manager.WechatManager;
import com.sytetec.wxdiange.wxapi.AppRegister;
import com.sytetec.wxdiange.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** WeChat's answers reach sign-in or the share listener; AppRegister hears WeChat. */
public class WXEntryActivityTest extends StubServerTest {

	/** A new app start: no WechatManager of an earlier test's application. */
	static void freshWechat() throws Exception {
		// Nulls the private static field "manager" by reflection, so WechatManager keeps nothing
		// that an earlier test's application set up.
		Field f = WechatManager.class.getDeclaredField("manager");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** WeChat's answer, as its stand-in started it, handled by the app. */
	static void answerFromWechat() {
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails unless the next started activity is WXEntryActivity, so a missing answer or an
		// answer sent elsewhere shows up here.
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// setup runs create, start and resume, so the activity handles the intent as it would when
		// WeChat opens it.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
	}

	/** Signs in the app's way: MyEnv, AuthManager, WeChat, WXEntryActivity, backend. */
	static void signIn() throws Exception {
		freshWechat();
		// Resets the flag, so the await below can only pass once this sign-in completes.
		MyEnv.get().setWechatLoginFlag(false);
		// Starts sign-in with no activity and no callback; success is seen only through MyEnv's
		// flag.
		MyEnv.get().wechatLogin((android.app.Activity) null, null);
		answerFromWechat();
		// Gives up after await's roughly ten seconds.
		assertTrue(await(() -> MyEnv.get().isWechatLoginFlag()));
	}

	/**
	 * Records successes in the order they arrive; cancel and fail add nothing, so the list shows
	 * only what succeeded.
	 */
	static class Heard extends ArrayList<String> implements ShareManager.WechatShareListener, MyEnv.LoginCallback {
		public void onSuccess(BaseResp resp, Intent intent) {
			add("share ok");
		}

		public void onCancel(BaseResp resp, Intent intent) {
		}

		public void callback() {
			add("signed in");
		}

		public void fail() {
		}
	}

	@Test
	public void signInAnswerGoesToAuthManagerAndShareAnswerToTheListener() throws Exception {
		freshWechat();
		Heard heard = new Heard();
		ShareManager.get().setWechatShareListener(heard);
		MyEnv.get().setWechatLoginFlag(false);
		// Heard is passed as the login callback, so "signed in" is added when the bind completes.
		AuthManager.get().doWechatBind(heard);
		answerFromWechat();
		assertTrue(await(() -> heard.contains("signed in") && MyEnv.get().isWechatLoginFlag()));
		// The request type must be set before sendReq, because the next answer is routed by it to
		// the share listener and not to sign-in.
		WechatManager.get().setReqType(WechatManager.WECHAT_REQ_TYPE.WXSHARE);
		WechatManager.get().getApi().sendReq(new SendMessageToWX.Req());
		answerFromWechat();
		// The exact text checks both the order and that nothing else was heard.
		assertEquals("[signed in, share ok]", heard.toString());
	}

	@Test
	public void appRegisterHearsWechatsRefreshBroadcast() {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// Looks at the receivers registered for WeChat's refresh action and passes if any one of
		// them is an AppRegister.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).stream()
				.anyMatch(r -> r instanceof AppRegister));
	}
}
