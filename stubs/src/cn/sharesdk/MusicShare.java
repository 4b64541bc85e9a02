// Stand-in for the app author's one-call share wrapper over ShareSDK. The platforms' apps and
// services are not here, so a share completes at once: the listener set when it starts hears
// onComplete for the named platform, later on the main looper.
package cn.sharesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class MusicShare {

	private static MusicShare instance;
	private PlatformActionListener mPlatformActionListener;

	public static MusicShare getInstance() {
		if (instance == null) {
			instance = new MusicShare();
		}
		return instance;
	}

	public void setmPlatformActionListener(PlatformActionListener listener) {
		mPlatformActionListener = listener;
	}

	public void showShare(Context context, String platformName, MusicShareParams params) {
		final PlatformActionListener listener = mPlatformActionListener;
		final Platform platform = new Platform(platformName);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}
}
