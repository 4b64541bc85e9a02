/*
 * Drives the Setting screen under Robolectric against the stub server and checks where its rows,
 * its function grid and its nearby-visibility dialog lead. Clicks are followed by helpers that
 * take the next started activity or click through the latest dialog, so each check consumes what
 * the click before it started and the order of clicks and checks must match. Sign-in goes through
 * WXEntryActivityTest's helpers, and MyEnv.get() is the shared state these tests set up and read
 * back. Results of background work are waited for with StubServerTest.await, which idles the main
 * looper between checks.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidumapsdk.lib.BDMapSDK;
import com.sytetec.wxdiange.adapter.SettingAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.ui.Setting;
import com.sytetec.wxdiange.widget.MyAlertDialog;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Discovery and settings. */
public class SettingTest extends StubServerTest {

	/**
	 * Takes the next activity recorded on the application's shadow and returns its class name.
	 * Each call removes one intent from that queue, and the call fails with a NullPointerException
	 * when nothing was started.
	 */
	static String next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	static void confirm() {
		// Works only while a dialog is showing whose layout has btn_commit; getLatestDialog gives
		// the most recent one, so the dialog that the last click opened is the one confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
	}

	/** Picks option i of the visibility dialog on screen and confirms it. */
	static void choose(int i) {
		// i counts the radio group's children from 0. The nearby test expects the stored setting
		// to equal this index as text.
		RadioGroup options = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_singlechoice);
		((RadioButton) options.getChildAt(i)).setChecked(true);
		confirm();
	}

	@Test
	public void signInThroughTheAccountRowThenSignOut() throws Exception {
		// Clears WechatManager's static instance so this sign-in runs on one bound to this test's
		// application.
		WXEntryActivityTest.freshWechat();
		// Starts signed out, so the row shows the sign-in text and a click on it begins sign-in
		// and not sign-out.
		MyEnv.get().setWechatLoginFlag(false);
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		TextView name = (TextView) s.findViewById(R.id.qqLoginText);
		String signedOut = s.getString(R.string.wechat_login);
		// The click makes the app ask WeChat; answerFromWechat then checks that the started intent
		// targets WXEntryActivity and runs that activity with it.
		s.findViewById(R.id.qqLogin).performClick();
		WXEntryActivityTest.answerFromWechat();
		// Both the flag and the row's text are set by background work that posts to the main
		// looper, so they are polled and not read once.
		assertTrue(await(() -> MyEnv.get().isWechatLoginFlag() && name.getText().toString().equals(MyEnv.get().getUname())));

		s.findViewById(R.id.qqLogout).performClick();
		// Sign-out asks first; without confirming, the flag stays set.
		confirm();
		// Runs the UI updates posted by sign-out before the row's text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MyEnv.get().isWechatLoginFlag());
		assertEquals(signedOut, name.getText().toString());
	}

	@Test
	public void rowsAndFunctionGridOpenWhatTheySay() throws Exception {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		// Each row starts exactly one activity, and next() consumes it before the following row is
		// clicked.
		s.findViewById(R.id.feedback).performClick();
		assertEquals(Feedback.class.getName(), next());
		s.findViewById(R.id.about).performClick();
		assertEquals(About.class.getName(), next());
		s.findViewById(R.id.focuson).performClick();
		// Read from the activity's shadow, because the market intent carries a data URI and the
		// check is on that URI and not on a class.
		Intent market = shadowOf(s).getNextStartedActivity();
		assertEquals("market://details?id=com.sytetec.wxdiange", market.getDataString());
		s.findViewById(R.id.software_updata).performClick();
		// The update check finishes off the main thread, so the toast is polled until it shows the
		// "no update" text.
		assertTrue(await(() -> s.getString(R.string.setting_update_result_none).equals(ShadowToast.getTextOfLatestToast())));

		GridView grid = (GridView) s.findViewById(R.id.navigationbar);
		// The grid fills asynchronously from the server; the loop below needs all 7 entries to be
		// present.
		assertTrue(await(() -> grid.getAdapter().getCount() == 7));
		// Pairs of URL key and screen name; each opened entry must produce one "key=Name"
		// substring of this text.
		String expected = "nearby=Nearby activity=Event ear=Ear mydelivery=Record myfavorite=LikeSong http=MyWebView";
		for (int i = 0; i < 7; i++) {
			String url = (String) grid.getAdapter().getItem(i);
			grid.performItemClick(null, i, i);
			Intent opened = shadowOf(s).getNextStartedActivity();
			String key = url.startsWith("http://") ? "http" : url.split("/")[2];
			// getShortClassName gives ".ui.Nearby" for a class in the app's ui package, and
			// removing ".ui." leaves "Nearby". The URL is the failure message, so a failing entry
			// names itself.
			assertTrue(url, expected.contains(key + "=" + opened.getComponent().getShortClassName().replace(".ui.", "")));
			// Only web entries hand their URL on as the "url" extra; every other screen must get
			// no extra at all.
			assertEquals(url.startsWith("http://") ? url : null, opened.getStringExtra("url"));
		}
	}

	@Test
	public void nearbyVisibilityAsksToSignInThenIsSet() throws Exception {
		MyEnv.get().setWechatLoginFlag(false);
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		// While signed out, the nearby row opens a dialog asking to sign in instead of the
		// visibility choice.
		s.findViewById(R.id.nearby).performClick();
		assertEquals(s.getString(R.string.dialog_setting_nearby_txt),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_text)).getText().toString());

		WXEntryActivityTest.signIn();
		// The application's listener stores the location that requestLocation delivers, and the
		// looper idle after the request lets that delivery run.
		BDMapSDK.getInstance().setLocListener(WXDGApplication.getInstance().mBDLocationListener);
		BDMapSDK.getInstance().requestLocation(); // a fix stored as ui.Delivery stores it
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing 1 and then 0 means the second check can pass only if the stored value really
		// changed from the first.
		for (int choice : new int[] { 1, 0 }) {
			s.findViewById(R.id.nearby).performClick();
			choose(choice);
			// The value is written after the server answers, so it is polled; option index 1 must
			// be stored as "1".
			assertTrue(await(() -> ("" + choice).equals(MyEnv.get().getIsneighborignore())));
		}
	}

	@Test
	public void aCellReusedForAnEntryWithoutIconDropsTheOldIcon() throws Exception {
		JSONObject entry = DiangeApi.functionForDiscovery().getJSONObject(0);
		SettingAdapter adapter = new SettingAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(entry, new JSONObject(entry.toString()).put("icon", "")));
		assertFalse(EventTest.showsOldImage(adapter, entry.getString("icon"), R.id.iv_navigation));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void singleChoiceOptionsKeepTheNormalTextSize() throws Exception {
		WXEntryActivityTest.signIn();
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		s.findViewById(R.id.nearby).performClick();
		RadioGroup custom = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_singlechoice);
		// A second dialog built directly, so options that setSingleChoiceItems adds can be
		// compared with those of the dialog the nearby row opens.
		MyAlertDialog alert = new MyAlertDialog(s);
		alert.show();
		alert.setSingleChoiceItems(new String[] { s.getString(R.string.setting_show_nearby) }, 0, 1);
		RadioGroup other = (RadioGroup) alert.findViewById(R.id.rg_singlechoice);
		float normal = s.getResources().getDimension(R.dimen.text_size_normal);
		// Both sides are in pixels, and the delta of 0 demands an exact match.
		assertEquals(normal, ((RadioButton) custom.getChildAt(0)).getTextSize(), 0);
		assertEquals(normal, ((RadioButton) other.getChildAt(0)).getTextSize(), 0);
	}
}
