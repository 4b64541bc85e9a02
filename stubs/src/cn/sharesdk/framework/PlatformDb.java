// Stand-in for ShareSDK's per-platform account store (token and user of a signed-in platform).
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

	private HashMap<String, String> values = new HashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String getToken() {
		return values.get("token");
	}

	public String getUserName() {
		return values.get("userName");
	}

	public String getUserId() {
		return values.get("userId");
	}

	public String getUserIcon() {
		return values.get("icon");
	}
}
