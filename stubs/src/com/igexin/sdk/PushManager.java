// Stand-in for the Getui push client (com.igexin.sdk.PushManager): assigns this install a client id and never pushes.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static PushManager instance;
	private String clientid;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Gives the install a random 32-hex id on first start and keeps it in preferences.
	 */
	public synchronized void initialize(Context context) {
		// The id is made on the device in this stub, unlike Getui, which gets it by registering
		// with its push service.
		if (clientid == null) {
			SharedPreferences sp = context.getSharedPreferences("push.client", Context.MODE_PRIVATE);
			clientid = sp.getString("clientid", null);
			if (clientid == null) {
				clientid = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("clientid", clientid).commit();
			}
		}
	}

	public synchronized String getClientid(Context context) {
		return clientid;
	}
}
