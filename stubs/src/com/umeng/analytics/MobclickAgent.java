// Stand-in for the Umeng analytics SDK: events and page counts go nowhere (no analytics service
// here); online parameters come from the system property "stub.umeng.<key>", else null.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	/**
	 * Does nothing here; in the SDK this call turns on crash reporting.
	 */
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return System.getProperty("stub.umeng." + key);
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onEvent(Context context, String eventId, int count) {
	}
}
