// Stand-in for the Umeng update SDK: there is no update service here, so every check answers
// "no update" (status 1), later on the main looper, to the listener set at that time.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(1, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * Shows nothing here, unlike the SDK, which opens its update dialog for the response.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
