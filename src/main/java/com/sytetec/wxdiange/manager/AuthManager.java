/*
 * Runs the WeChat sign-in round trip: doWechatBind marks the pending request as a bind and asks
 * WeChat for a user-info code, and the reply intent is later given to onWechatBindResponse. That
 * method trades the code for a token, fetches the profile and hands both to MyEnv. The callback
 * passed to doWechatBind waits in a field between the two calls, so a second bind before the reply
 * replaces it.
 */
package com.sytetec.wxdiange.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.sytetec.util.HttpUtil;
import com.sytetec.wxdiange.api.WeixinApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.MyEnv;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * WeChat sign-in: asks WeChat for an authorisation code, exchanges it for the access token and
 * the user's info, then signs in to the backend through MyEnv.wechatLogin.
 */
public class AuthManager {

	private static final String ACCESS_TOKEN_URL = "http://api.weixin.qq.com/sns/oauth2/access_token";
	private static final String USERINFO_URL = "http://api.weixin.qq.com/sns/userinfo";

	static AuthManager manager;

	MyEnv.LoginCallback callback;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static AuthManager get() {
		if (null == manager) {
			manager = new AuthManager();
		}
		return manager;
	}

	public void doWechatBind(MyEnv.LoginCallback callback) {
		this.callback = callback;
		// Set before the request so that the reply is routed to sign-in rather than to sharing.
		WechatManager.get().setReqType(WechatManager.WECHAT_REQ_TYPE.WXBIND);
		SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo is the scope that lets the later userinfo request return the profile.
		req.scope = "snsapi_userinfo";
		WechatManager.get().getApi().sendReq(req);
	}

	/**
	 * The HTTP exchange runs on a pool thread; wechatLogin and fail() are posted back to the main
	 * thread, because wechatLogin starts an AsyncTask and its callers update views.
	 */
	public void onWechatBindResponse(Intent intent) {
		final SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
		// Copied while still on the calling thread, so the worker uses the callback that was
		// current when this reply arrived.
		final MyEnv.LoginCallback callback = this.callback;
		// Bound to the main looper explicitly, so posting works whatever thread this method runs
		// on.
		final Handler handler = new Handler(Looper.getMainLooper());
		DefaultThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("appid", WechatManager.WECHAT_APPID));
					params.add(new BasicNameValuePair("secret", WeixinApi.secret));
					params.add(new BasicNameValuePair("code", resp.code));
					params.add(new BasicNameValuePair("grant_type", "authorization_code"));
					// Step one exchanges the code for access_token and openid; a missing field
					// throws JSONException and ends in fail().
					JSONObject token = new JSONObject(HttpUtil.doGet(ACCESS_TOKEN_URL, params, null, false, false));
					String access_token = token.getString("access_token");
					params.clear();
					params.add(new BasicNameValuePair("access_token", access_token));
					params.add(new BasicNameValuePair("openid", token.getString("openid")));
					// Step two fetches the profile and the token is added to it, so wechatLogin
					// receives both in one object.
					final JSONObject info = new JSONObject(HttpUtil.doGet(USERINFO_URL, params, null, false, false));
					info.put("access_token", access_token);
					handler.post(new Runnable() {
						@Override
						public void run() {
							MyEnv.get().wechatLogin(info, callback);
						}
					});
				} catch (Exception e) {
					// Any exception from either request, the parsing or a missing field lands here
					// and is reported as fail() on the main thread.
					Log.e("AuthManager", e.getMessage(), e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.fail();
							}
						}
					});
				}
			}
		});
	}
}
