/*
 * A single shared instance holds the signed-in account, screen-derived button sizes, startup
 * state, open activities, the last location and persisted settings. Login fields are cached in
 * memory after they are first fetched from Meta under C.META_LOGIN. The QQ and WeChat logins send
 * the platform identity to DiangeApi.socialAccount on an AsyncTask and then store the returned
 * account on the UI thread. When the account id changes, the push client id is unregistered and
 * then registered again on DefaultThreadPool. Dispatch strings open screens, and SharedPreferences
 * files hold the ear tip and unread state. setContext must run before getContext returns anything.
 */
package com.sytetec.wxdiange.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.sharesdk.QAuth;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidumapsdk.lib.MyLocation;
import com.sytetec.common.DB;
import com.sytetec.common.Env;
import com.sytetec.common.Meta;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.WXDGApplication;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.manager.AuthManager;
import com.sytetec.wxdiange.ui.ChooseSong;
import com.sytetec.wxdiange.ui.Ear;
import com.sytetec.wxdiange.ui.Event;
import com.sytetec.wxdiange.ui.LikeSong;
import com.sytetec.wxdiange.ui.MyWebView;
import com.sytetec.wxdiange.ui.Nearby;
import com.sytetec.wxdiange.ui.Record;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEnv {
	static MyEnv env;

	/**
	 * The first call creates the instance and sets DB.DBName before returning, so later callers
	 * get the same object and database name.
	 */
	public static MyEnv get() {
		if (null == env) {
			env = new MyEnv();
			init();
		}

		return env;
	}

	private static void init() {
		DB.DBName = "wxdiange.db";
	}

	/**
	 * Each login getter stores the Meta result in its field, so Meta is queried again only while
	 * that result is null. Each setter passes the value to the same Meta key before updating the
	 * field.
	 */
	public String getUsername() {
		if (username == null) {
			username = Meta.get(C.META_LOGIN).g("username");
		}
		return username;
	}

	public void setUsername(String username) {
		Meta.get(C.META_LOGIN).s("username", username);
		this.username = username;
	}

	public String getUseravatar() {
		if (useravatar == null) {
			useravatar = Meta.get(C.META_LOGIN).g("useravatar");
		}
		return useravatar;
	}

	public void setUseravatar(String useravatar) {
		Meta.get(C.META_LOGIN).s("useravatar", useravatar);
		this.useravatar = useravatar;
	}

	public String getPassword() {
		if (password == null) {
			password = Meta.get(C.META_LOGIN).g("password");
		}
		return password;
	}

	public void setPassword(String password) {
		Meta.get(C.META_LOGIN).s("password", password);
		this.password = password;
	}

	public String getSalt() {
		if (salt == null) {
			salt = Meta.get(C.META_LOGIN).g("salt");
		}
		return salt;
	}

	public void setSalt(String salt) {
		Meta.get(C.META_LOGIN).s("salt", salt);
		this.salt = salt;
	}

	public String getUid() {
		if (uid == null) {
			uid = Meta.get(C.META_LOGIN).g("uid");
		}
		return uid;
	}

	public void setUid(String uid) {
		Meta.get(C.META_LOGIN).s("uid", uid);
		this.uid = uid;
	}

	public String getClientid() {
		if (clientid == null) {
			clientid = Meta.get(C.META_LOGIN).g("clientid");
		}
		return clientid;
	}

	public void setClientid(String clientid) {
		Meta.get(C.META_LOGIN).s("clientid", clientid);
		this.clientid = clientid;
	}

	/**
	 * A null, empty or literal "null" value is replaced through the setter, which also sets the
	 * field. A missing value therefore returns "0" and persists "0".
	 */
	public String getIsneighborignore() {
		if (is_neighbor_ignore == null) {
			is_neighbor_ignore = Meta.get(C.META_LOGIN).g("is_neighbor_ignore");
			if (is_neighbor_ignore == null || "".equals(is_neighbor_ignore)
					|| "null".equals(is_neighbor_ignore)) {
				setIsneighborignore("0");
			}
		}
		return is_neighbor_ignore;
	}

	public void setIsneighborignore(String is_neighbor_ignore) {
		Meta.get(C.META_LOGIN).s("is_neighbor_ignore", is_neighbor_ignore);
		this.is_neighbor_ignore = is_neighbor_ignore;
	}

	/**
	 * This is true only when all four getters return non-null. The avatar, display name and client
	 * id are not checked.
	 */
	public boolean isLogin() {
		return getUid() != null && getSalt() != null && getPassword() != null
				&& getUsername() != null;
	}

	/**
	 * The cached fields are reset to null so that later getters query Meta again.
	 */
	public void clearLoginInfo() {
		Meta.get(C.META_LOGIN).clear();
		uid = null;
		salt = null;
		username = null;
		password = null;
		uname = null;
		is_neighbor_ignore = null;
		avatar = null;
	}

	String uid;
	String salt;
	String username;
	String password;
	String useravatar;

	String clientid;

	String is_neighbor_ignore;
	String uname;
	String avatar;

	boolean qqLoginFlag = false;
	boolean wechatLoginFlag = false;

	Context context;

	/**
	 * This returns null until setContext has been called.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * The context is also handed to Env, so both environments share it.
	 */
	public void setContext(Context context) {
		Env.get().setContext(context);
		this.context = context;
	}

	float title_button_width = 0;
	float title_button_height = 0;

	/**
	 * A value of 0 means not yet computed. For example, a screen width of 1080 and a factor of 0.1
	 * give 108, which is kept. If the screen width is still 0, the value is computed again on each
	 * call.
	 */
	public float getTitleButtonWidth() {
		if (title_button_width == 0) {
			title_button_width = Env.get().getScreenWidth() * C.title_button_width_rate;
		}
		return title_button_width;
	}

	/**
	 * The height reuses the width product and multiplies by a second factor. For example, 108 ×
	 * 0.5 gives 54.
	 */
	public float getTitleButtonHeight() {
		if (title_button_height == 0) {
			title_button_height = Env.get().getScreenWidth() * C.title_button_width_rate * C.title_button_rate;
		}
		return title_button_height;
	}

	// 状态
	String STATE_LOGINED = "1";
	/**
	 * The login-flag setters write one of these two strings to Meta. The readers compare only
	 * against "1", so a missing or other value reads as false.
	 */
	String STOP_LOGINED = "0";

	boolean startupByWX = false;

	Bundle wxbundle = null;

	public boolean isStartupByWX() {
		return startupByWX;
	}

	public void setStartupByWX(boolean startupByWX) {
		this.startupByWX = startupByWX;
	}

	public Bundle getWxbundle() {
		return wxbundle;
	}

	public void setWxbundle(Bundle wxbundle) {
		this.wxbundle = wxbundle;
	}

	/**
	 * Activities stay referenced here until finishAllActivitys empties the list.
	 */
	List<Activity> activitys = new ArrayList<Activity>();

	public void addActivity(Activity act) {
		if (act != null) {
			activitys.add(act);
		}
	}

	/**
	 * Finishes the most recently added activities first, then empties the list.
	 */
	public void finishAllActivitys() {
		for (int i = activitys.size() - 1; i >= 0; i--) {
			activitys.get(i).finish();
		}
		activitys.clear();
	}

	public String getUname() {
		if (uname == null) {
			uname = Meta.get(C.META_LOGIN).g("uname");
		}
		return uname;
	}

	public void setUname(String uname) {
		Meta.get(C.META_LOGIN).s("uname", uname);
		this.uname = uname;
	}

	/**
	 * This returns null when either coordinate is missing or empty, or when parsing throws. For
	 * example, a stored longitude of "abc" raises NumberFormatException, which is caught and gives
	 * null.
	 */
	public MyLocation getLocation() {
		MyLocation mLocation = new MyLocation();
		try {
			String longitude = Meta.get(C.META_LOGIN).g("longitude");
			String latitude = Meta.get(C.META_LOGIN).g("latitude");
			if (longitude == null || longitude.equals("") || latitude == null
					|| latitude.equals("")) {
				mLocation = null;
			} else {
				mLocation.setCity(Meta.get(C.META_LOGIN).g("city"));
				mLocation.setProvince(Meta.get(C.META_LOGIN).g("province"));
				mLocation.setLongitude(Double.parseDouble(Meta.get(
						C.META_LOGIN).g("longitude")));
				mLocation.setLatitude(Double.parseDouble(Meta.get(C.META_LOGIN)
						.g("latitude")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			mLocation = null;
		}
		return mLocation;
	}

	/**
	 * The location must be non-null. Coordinates are always written as strings, for example
	 * 116.404 becomes "116.404". Province and city are written only when non-empty, so earlier
	 * values survive a fix that lacks them.
	 */
	public void setLocation(BDLocation location) {
		Meta.get(C.META_LOGIN).s("longitude",
				location.getLongitude() + "");
		Meta.get(C.META_LOGIN).s("latitude",
				location.getLatitude() + "");
		if (location.getProvince() != null
				&& !"".equals(location.getProvince())) {
			Meta.get(C.META_LOGIN)
					.s("province", location.getProvince() + "");
		}
		if (location.getCity() != null && !"".equals(location.getCity())) {
			Meta.get(C.META_LOGIN)
					.s("city", location.getCity() + "");
		}
	}

	public interface LoginCallback {
		// 网络问题或参数验证等原因导致无法在后台完成认证
		public void fail();

		/**
		 * This is called after the returned account fields have been stored.
		 */
		public void callback();
	}

	public boolean isQQLoginFlag() {
		return STATE_LOGINED.equals(Meta.get(C.META_LOGIN).g("qqLoginFlag"));
	}

	public void setQQLoginFlag(boolean qqLoginFlag) {
		this.qqLoginFlag = qqLoginFlag;
		String tmp = STOP_LOGINED;
		if (this.qqLoginFlag) {
			tmp = STATE_LOGINED;
		}
		Meta.get(C.META_LOGIN).s("qqLoginFlag", tmp);
	}

	/**
	 * The callback is set on the shared QAuth instance before authorize, so a later call replaces
	 * it. Error and cancel hide the loading view and report failure on the UI thread. Completion
	 * hands off to the four-argument qqLogin, which hides the loading view itself.
	 */
	public void qqLogin(final Activity mActivity, final LoginCallback callback) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Util.showLoading(mActivity);
			}
		});
		ShareSDK.initSDK(mActivity);
		QAuth.getInstance().setCallBack(new QAuth.AuthCallBack() {
			@Override
			public void onError(Platform platform, Throwable t) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.hideLoading();
						callback.fail();
					}
				});
			}

			@Override
			public void onComplete(Platform platform, JSONObject json) {
				MyEnv.this.qqLogin(mActivity, platform, json, callback);
			}

			@Override
			public void onCancel(Platform platform) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.hideLoading();
						callback.fail();
					}
				});
			}
		});
		QAuth.getInstance().authorize(mActivity);
	}

	/**
	 * The activity is not passed on; only the callback reaches AuthManager.doWechatBind.
	 */
	public void wechatLogin(Activity mActivity, final LoginCallback callback) {
		AuthManager.get().doWechatBind(callback);
	}

	/**
	 * The token, name, user id and icon are read from platform.getDb() on the calling thread. The
	 * network call runs in doInBackground, and any exception there yields a null result, which
	 * leads to fail.
	 */
	public void qqLogin(final Activity mActivity, Platform platform,
			final JSONObject info, final LoginCallback callback) {
		MobclickAgent.onEvent(MyEnv.get().getContext(), "qqLogin");
		final String access_token;
		final String name;
		final String identity;
		final String avatar;
		access_token = platform.getDb().getToken();
		name = platform.getDb().getUserName();
		identity = platform.getDb().getUserId();
		avatar = platform.getDb().getUserIcon();
		new AsyncTask<Integer, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Integer... params) {
				JSONObject obj = null;
				try {
					obj = DiangeApi.socialAccount(identity, access_token, name,
							info, "wechat");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return obj;
			}

			// onPostExecute runs on the UI thread. A key missing from the result throws
			// JSONException, which leads to fail, while fields already set before it stay stored.
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				try {
					if (result != null) {
						// A different account id unregisters the stored client id. unregister
						// re-registers that id when the server reports success.
						if (!result.getString("id").equals(
								MyEnv.get().getUid())) {
							MyEnv.this.unregister(MyEnv.get().getClientid());
						}
						MyEnv.get().setUid(result.getString("id"));
						MyEnv.get().setSalt(result.getString("salt"));
						MyEnv.get().setPassword(result.getString("pwd"));
						MyEnv.get().setUsername(result.getString("username"));
						MyEnv.get().setUname(result.getString("first_name"));
						MyEnv.get().setIsneighborignore(
								result.getString("is_neighbor_ignore"));
						MyEnv.get().setUseravatar(avatar);

						Meta.get("record_cache").clear();

						MyEnv.get().setWechatLoginFlag(true);

						if (callback != null) {
							callback.callback();
						}
					} else {
						callback.fail();
					}

					Util.hideLoading();

				} catch (Exception e) {
					callback.fail();
					Log.e("Login", e.getMessage(), e);
				}
			}
		}.execute();
	}

	/**
	 * If any of the four keys is missing, the JSONException is only logged. No task starts and the
	 * callback is not invoked.
	 */
	public void wechatLogin(final JSONObject info,
			final LoginCallback callback) {
		MobclickAgent.onEvent(MyEnv.get().getContext(), "wechatLogin");
		final String access_token;
		final String name;
		final String identity;
		final String avatar;
		try {
			access_token = info.getString("access_token");
			name = info.getString("nickname");
			identity = info.getString("openid");
			avatar = info.getString("headimgurl");

			// The flow matches the four-argument qqLogin except for the "dg_wechat" tag, and fail
			// is called only when a callback is present.
			new AsyncTask<Integer, Integer, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Integer... params) {
					JSONObject obj = null;
					try {
						obj = DiangeApi.socialAccount(identity, access_token,
								name, info, "dg_wechat");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return obj;
				}

				protected void onPostExecute(JSONObject result) {
					super.onPostExecute(result);
					try {
						if (result != null) {
							if (!result.getString("id").equals(
									MyEnv.get().getUid())) {
								MyEnv.this.unregister(MyEnv.get().getClientid());
							}
							MyEnv.get().setUid(result.getString("id"));
							MyEnv.get().setSalt(result.getString("salt"));
							MyEnv.get().setPassword(result.getString("pwd"));
							MyEnv.get()
									.setUsername(result.getString("username"));
							MyEnv.get().setUname(result.getString("first_name"));
							MyEnv.get().setIsneighborignore(
									result.getString("is_neighbor_ignore"));
							MyEnv.get().setUseravatar(avatar);

							Meta.get("record_cache").clear();

							MyEnv.get().setWechatLoginFlag(true);

							if (callback != null) {
								callback.callback();
							}
						} else if (callback != null) {
							callback.fail();
						}

						Util.hideLoading();
					} catch (Exception e) {
						callback.fail();
						Log.e("Login", e.getMessage(), e);
					}
				}
			}.execute();
		} catch (JSONException e1) {
			Log.e("Login", e1.getMessage(), e1);
		}
	}

	/**
	 * The device model from Build.MODEL is sent with the client id off the calling thread. A
	 * JSONException is only printed.
	 */
	public void register(final String clientid) {
		Runnable registerTask = new Runnable() {
			public void run() {
				try {
					DiangeApi.register(clientid, Build.MODEL);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		DefaultThreadPool.getInstance().execute(registerTask);
	}

	/**
	 * The register call happens only when the status is exactly "success". Only JSONException is
	 * caught.
	 */
	public void unregister(final String clientid) {
		Runnable unregisterTask = new Runnable() {
			public void run() {
				try {
					JSONObject result = DiangeApi.unregister(clientid);
					if ("success".equals(result.getString("status"))) {
						MyEnv.this.register(clientid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		DefaultThreadPool.getInstance().execute(unregisterTask);
	}

	/**
	 * 功能引导
	 * 
	 * @param context
	 * @param dispatch
	 */
	public void funtionEvent(Context context, String dispatch, int id) {
		if (dispatch != null && !"".equals(dispatch)) {
			if (dispatch.startsWith("http://")) {
				if (dispatch.startsWith("http://songhub.example/app/")) {
					MobclickAgent.onEvent(MyEnv.get().getContext(),
							"clickBtnAppRecommend");
				}
				Intent intent = new Intent(context, MyWebView.class);
				intent.putExtra("url", dispatch);
				context.startActivity(intent);
			} else {
				Uri dispatchUri = Uri.parse(dispatch);
				String host = dispatchUri.getHost();
				if ("delivery".equals(host)) {
					MobclickAgent.onEvent(MyEnv.get().getContext(),
							"clickBtnChooseSong");

					context.startActivity(new Intent(context, ChooseSong.class));
				} else if ("nearby".equals(host)) {
					MobclickAgent.onEvent(MyEnv.get().getContext(),
							"clickNearby");

					context.startActivity(new Intent(context, Nearby.class));
				} else if ("activity".equals(host)) {
					MobclickAgent.onEvent(MyEnv.get().getContext(),
							"clickBtnActivity");

					context.startActivity(new Intent(context, Event.class));
				} else if ("ear".equals(host)) {
					MobclickAgent.onEvent(MyEnv.get().getContext(),
							"clickBtnMusicEar");

					context.startActivity(new Intent(context, Ear.class));
				} else if ("mydelivery".equals(host)) {
					MobclickAgent.onEvent(MyEnv.get().getContext(),
							"clickRecord");

					context.startActivity(new Intent(context, Record.class));
				} else if ("myfavorite".equals(host)) {
					MobclickAgent.onEvent(MyEnv.get().getContext(),
							"clickLike");

					context.startActivity(new Intent(context, LikeSong.class));
				}
			}
		}
	}

	// 设置
	private static final String PREFERENCE_SETTING = "preference.setting";
	// 个人信息
	private static final String PREFERENCE_INFO = "preference.info";
	private static final String PREFERENCE_CFG = "preference.cfg";
	SharedPreferences mSettingSharedPreferences;
	SharedPreferences mInfoSharedPreferences;
	SharedPreferences mCfgSharedPreferences;

	/**
	 * Each preference file is opened lazily from the application instance in private mode and kept
	 * in its field.
	 */
	private SharedPreferences getSettingSharedPreferences() {
		if (mSettingSharedPreferences == null) {
			mSettingSharedPreferences = WXDGApplication
					.getInstance().getSharedPreferences(PREFERENCE_SETTING,
							Context.MODE_PRIVATE);
		}
		return mSettingSharedPreferences;
	}

	private SharedPreferences getUserSharedPreferences() {
		if (mInfoSharedPreferences == null) {
			mInfoSharedPreferences = WXDGApplication.getInstance()
					.getSharedPreferences(PREFERENCE_INFO,
							Context.MODE_PRIVATE);
		}
		return mInfoSharedPreferences;
	}

	private SharedPreferences getCfgSharedPreferences() {
		if (mCfgSharedPreferences == null) {
			mCfgSharedPreferences = WXDGApplication.getInstance()
					.getSharedPreferences(PREFERENCE_CFG, Context.MODE_PRIVATE);
		}
		return mCfgSharedPreferences;
	}

	private static final String PREFERENCE_SETTING_KEY_EARTIP = "setting.eartip";

	/**
	 * This returns false until setEarTip(true) has been committed.
	 */
	public boolean getEarTip() {
		return getSettingSharedPreferences().getBoolean(
				PREFERENCE_SETTING_KEY_EARTIP, false);
	}

	public void setEarTip(boolean tip) {
		SharedPreferences sp = getSettingSharedPreferences();
		sp.edit().putBoolean(PREFERENCE_SETTING_KEY_EARTIP, tip).commit();
	}

	private static final String PREFERENCE_CFG_KEY_UNREAD = "cfg.unread.";
	private static final String PREFERENCE_CFG_KEY_UNREADTS = "cfg.unreadts.";
	private static final String PREFERENCE_CFG_KEY_HOMEHASUNREAD = "cfg.homehasunread";
	private static final String PREFERENCE_CFG_KEY_SETTINGHASUNREAD = "cfg.settinghasunread";

	/**
	 * The key is the prefix followed by the id, so id 7 reads "cfg.unread.7". It defaults to 0.
	 */
	public int getUnread(int id) {
		SharedPreferences sp = getCfgSharedPreferences();
		return sp.getInt(PREFERENCE_CFG_KEY_UNREAD + id, 0);
	}

	public void setUnread(int id, int unread) {
		SharedPreferences sp = getCfgSharedPreferences();
		sp.edit().putInt(PREFERENCE_CFG_KEY_UNREAD + id, unread).commit();
	}

	/**
	 * This returns the stored seconds, or 0. For example, setUnreadts(7, 1500000) makes this
	 * return 1500.
	 */
	public long getUnreadts(int id) {
		SharedPreferences sp = getCfgSharedPreferences();
		return sp.getLong(PREFERENCE_CFG_KEY_UNREADTS + id, 0);
	}

	public void setUnreadts(int id, long ts) {
		SharedPreferences sp = getCfgSharedPreferences();
		// stored in seconds
		sp.edit().putLong(PREFERENCE_CFG_KEY_UNREADTS + id, ts / 1000).commit();
	}

	/**
	 * This defaults to an empty string when nothing has been stored.
	 */
	public String getHomeHasunread() {
		return getCfgSharedPreferences().getString(
				PREFERENCE_CFG_KEY_HOMEHASUNREAD, "");
	}

	public void setHomeHasunread(String ids) {
		SharedPreferences sp = getCfgSharedPreferences();
		sp.edit().putString(PREFERENCE_CFG_KEY_HOMEHASUNREAD, ids).commit();
	}

	public String getSettingHasunread() {
		return getCfgSharedPreferences().getString(
				PREFERENCE_CFG_KEY_SETTINGHASUNREAD, "");
	}

	public void setSettingHasunread(String ids) {
		SharedPreferences sp = getCfgSharedPreferences();
		sp.edit().putString(PREFERENCE_CFG_KEY_SETTINGHASUNREAD, ids).commit();
	}

	/**
	 * This reads Meta, not the wechatLoginFlag field, so it reflects whatever value was persisted
	 * last.
	 */
	public boolean isWechatLoginFlag() {
		return STATE_LOGINED.equals(Meta.get(C.META_LOGIN).g("wechatLoginFlag"));
	}

	/**
	 * This stores "1" for true and "0" for false under "wechatLoginFlag".
	 */
	public void setWechatLoginFlag(boolean wechatLoginFlag) {
		this.wechatLoginFlag = wechatLoginFlag;
		String tmp = STOP_LOGINED;
		if (this.wechatLoginFlag) {
			tmp = STATE_LOGINED;
		}
		Meta.get(C.META_LOGIN).s("wechatLoginFlag", tmp);
	}

}
