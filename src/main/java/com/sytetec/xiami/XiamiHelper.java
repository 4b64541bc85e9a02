/*
 * Process-wide holder that keeps one XiamiHelper and creates its XiamiSDK lazily.
 */
package com.sytetec.xiami;

import android.content.Context;

import com.xiami.sdk.XiamiSDK;

/**
 * Holds one XiamiSDK, created on the first getXiamiSDK().
 */
public class XiamiHelper {
	private static XiamiHelper instance;
	private Context context;
	private String key;
	private String secret;
	private XiamiSDK xiamiSDK;

	private XiamiHelper(Context context, String key, String secret) {
		this.context = context;
		this.key = key;
		this.secret = secret;
	}

	/**
	 * Only the first call's context, key and secret are kept; later arguments are ignored and the
	 * same instance is returned.
	 */
	public static XiamiHelper get(Context context, String key, String secret) {
		if (instance == null) {
			instance = new XiamiHelper(context, key, secret);
		}
		return instance;
	}

	public XiamiSDK getXiamiSDK() {
		// Built on the first request from those stored values, then reused.
		if (xiamiSDK == null) {
			xiamiSDK = new XiamiSDK(context, key, secret);
		}
		return xiamiSDK;
	}
}
