// Stand-in for the app author's QQ sign-in wrapper over ShareSDK. QQ is not here: authorize
// completes later on the main thread with a "QQ" platform whose account comes from the system
// properties stub.qq.token, stub.qq.name, stub.qq.uid and stub.qq.icon.
package cn.sharesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;

import org.json.JSONObject;

public class QAuth {

	public interface AuthCallBack {
		void onError(Platform platform, Throwable t);

		void onComplete(Platform platform, JSONObject json);

		void onCancel(Platform platform);
	}

	private static QAuth instance;
	private AuthCallBack callBack;

	public static QAuth getInstance() {
		if (instance == null) {
			instance = new QAuth();
		}
		return instance;
	}

	public void setCallBack(AuthCallBack callBack) {
		this.callBack = callBack;
	}

	public void authorize(Activity activity) {
		final AuthCallBack cb = callBack;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform platform = new Platform("QQ");
				platform.getDb().put("token", System.getProperty("stub.qq.token", "qq-token-1"));
				platform.getDb().put("userName", System.getProperty("stub.qq.name", "qq-user"));
				platform.getDb().put("userId", System.getProperty("stub.qq.uid", "qq-uid-1"));
				platform.getDb().put("icon", System.getProperty("stub.qq.icon", ""));
				if (cb != null) {
					cb.onComplete(platform, new JSONObject());
				}
			}
		});
	}
}
