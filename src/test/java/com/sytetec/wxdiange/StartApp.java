/*
 * Prints the launch state of the app instead of asserting on it, so the test fails only if a step
 * throws. It resolves the launcher activity through the package manager, replays every service
 * start that Robolectric recorded as an MPlayerService, idles the main looper for about three
 * seconds so server answers can arrive, and then dumps the title and the visible texts of each row
 * of the home list. Texts are gathered by a depth-first walk over each row's views.
 */
package com.sytetec.wxdiange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.wxdiange.service.MPlayerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start example: Robolectric plays Android. It creates the application from the
 * manifest, launches the activity of the manifest's LAUNCHER filter, creates the services the app
 * starts, and prints what the home screen shows. Run with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends StubServerTest {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Takes the first LAUNCHER match; get(0) throws if the manifest declares none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// Passes the launcher intent, so the activity sees what a home screen would send it.
		Activity activity = Robolectric.buildActivity(home, main).setup().get();
		Intent service;
		// Robolectric only records startService calls; this loop drains that queue. Each intent is
		// built as an MPlayerService whatever component it names, with flags 0 and start id 1.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(MPlayerService.class, service).create().startCommand(0, 1);
		}
		// 30 rounds of 100 ms give background calls about three seconds of real time, and each
		// idle runs what they posted to the main looper.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("application: " + app.getClass().getName());
		System.out.println("launcher: " + home.getName());
		System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
		ListView list = (ListView) activity.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row each time, so no row shows
			// recycled content.
			View row = list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<String>();
			collect(row, texts);
			System.out.println("row " + i + ": " + texts);
		}
	}

	/**
	 * Adds the text of each visible, non-empty TextView in depth-first order. Only the TextView's
	 * own visibility is checked, so text inside a hidden parent group is still collected. An empty
	 * or hidden TextView falls through to the ViewGroup branch and adds nothing unless it is
	 * itself a group.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
