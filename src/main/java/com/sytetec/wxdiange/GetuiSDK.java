package com.sytetec.wxdiange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.PushManager;

/**
 * Wrapper of the Getui push client. The client id reaches the listener on the main thread.
 */
public class GetuiSDK {

	private static GetuiSDK instance;
	private GetuiListener mGetuiListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized GetuiSDK getInstance() {
		if (instance == null) {
			instance = new GetuiSDK();
		}
		return instance;
	}

	/**
	 * Starts the push client. The id is delivered after this call returns, to the listener set
	 * by then.
	 */
	public void initialize(Context context) {
		final Context appContext = context.getApplicationContext();
		PushManager.getInstance().initialize(appContext);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String clientid = PushManager.getInstance().getClientid(appContext);
				if (mGetuiListener != null && clientid != null) {
					mGetuiListener.resClientid(clientid);
				}
			}
		});
	}

	public void setGetuiListener(GetuiListener listener) {
		mGetuiListener = listener;
	}

	public interface GetuiListener {
		public void resClientid(String clientid);

		public void processMessage(String message);
	}
}
