/*
 * Env is a lazily created, process-wide holder for app state. It caches login fields (username,
 * password, salt, email, name), session cookie, location, screen metrics and derived UI sizes,
 * loading each from meta storage on first read and writing back on change. setContext must be
 * called before any screen, notification or version lookup, because those read the stored context.
 * Size getters depend on getScreenWidth and getScreenHeight having run first, since initIconSize
 * only computes when both are cached. Logout clears stored login meta, per-user meta, the cache
 * and WebView cookies.
 */
package com.sytetec.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sytetec.dao.MetaDao;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class Env {
	
	/**
	 * Field initializers run before this body, so tempFolder and internetTempFolder are already
	 * built here; folders are created only when external storage is mounted.
	 */
	private Env() {
		hasSDCard = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (hasSDCard) {
			File tmp = new File(tempFolder);
			if (!tmp.exists()) {
				tmp.mkdirs();
			}
			File tmp1 = new File(internetTempFolder);
			if (!tmp1.exists()) {
				tmp1.mkdirs();
			}
		}
		Log.d("Has SD Card", hasSDCard + "");
	}

	Context context;
	
	static Env env;

	/**
	 * Created on first call and shared afterwards; setContext on this instance supplies the
	 * context for later lookups.
	 */
	public static Env get() {
		if (env == null) {
			env = new Env();
		}
		return env;
	}
	
	public void updateNotification() {}
	
	NotificationManager notifyManager;

	String currentState;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	public NotificationManager getNotifyManager() {
		if (this.notifyManager == null) {
			notifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notifyManager;
	}

	public String getCurrentState() {
		return currentState;
	}

	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}

	int currentStateId = -1;

	public int getCurrentStateId() {
		return currentStateId;
	}

	public void setCurrentStateId(int currentStateId) {
		this.currentStateId = currentStateId;
	}

	String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	String salt;

	public String getSalt() {
		// A null field means not loaded yet, so a null stored value is re-read from the login meta
		// domain on every call.
		if (salt == null) {
			salt = Meta.get(C.META_LOGIN).g("salt");
		}
		return salt;
	}

	public void setSalt(String salt) {
		// Assigns when the new value is null, nothing is cached, or the text differs ignoring
		// case; with "Bob" cached, setSalt("bob") changes nothing. Only non-null values are
		// persisted, so null just drops the cache and the next get reloads from storage.
		if (salt == null || this.salt == null
				|| !this.salt.equalsIgnoreCase(salt)) {
			this.salt = salt;
			if (salt != null) {
				Meta.get(C.META_LOGIN).s("salt", salt);
			}
		}
	}

	String pwd;

	public String getPwd() {
		if (pwd == null) {
			pwd = Meta.get(C.META_LOGIN).g("pwd");
		}
		return pwd;
	}

	public void setPwd(String pwd) {
		if (pwd == null || this.pwd == null
				|| !this.pwd.equalsIgnoreCase(pwd)) {
			this.pwd = pwd;
			if (pwd != null) {
				Meta.get(C.META_LOGIN).s("pwd", pwd);
			}
		}
	}

	String username;

	public String getUsername() {
		if (username == null) {
			username = Meta.get(C.META_LOGIN).g("username");
		}
		return username;
	}

	public void setUsername(String username) {
		if (username == null || this.username == null
				|| !this.username.equalsIgnoreCase(username)) {
			this.username = username;
			if (username != null) {
				Meta.get(C.META_LOGIN).s("username", username);
			}
		}
	}
	
	public boolean isLogin() {
		// Each getter may read storage, so this can hit the store up to three times when nothing
		// is cached.
		return (getUsername() != null && getSalt() != null && getPwd() != null);
	}

	/**
	 * The temp paths are built from these fixed values, not from the system's external storage
	 * directory.
	 */
	String sdFolder = "/sdcard";
	String appName = "sytetec";
	String tempFolder = sdFolder + "/" + appName + "/temp/";
	String internetTempFolder = sdFolder + "/" + appName + "/internet_temp/";

	public String getTempFolder() {
		return tempFolder;
	}

	String email;

	public String getEmail() {
		if (email == null) {
			MetaDao dao = new MetaDao();
			// Reads through a default MetaDao with the domain passed per call, unlike the salt,
			// password and username getters, which go through Meta.
			email = dao.getMeta("email", C.META_LOGIN);
		}
		return email;
	}

	public void setEmail(String email) {
		if (email == null || this.email == null
				|| !this.email.equalsIgnoreCase(email)) {
			this.email = email;
			if (email != null) {
				MetaDao dao = new MetaDao();
				dao.addMeta("email", email, C.META_LOGIN);
			}
		}
	}
	
	String name;
	public String getName() {
		if (this.name == null) {
			MetaDao dao = new MetaDao();
			this.name = dao.getMeta("name", C.META_LOGIN);
		}
		return this.name;
	}

	public void setName(String name) {
		if (name == null || this.name == null
				|| !this.name.equalsIgnoreCase(name)) {
			this.name = name;
			if (name != null) {
				MetaDao dao = new MetaDao();
				dao.addMeta("name", name, C.META_LOGIN);
			}
		}
	}


	/**
	 * Login meta is cleared first, so the null setters leave nothing for the getters to reload
	 * from that domain. getUsername() must run before setUsername(null), because it supplies the
	 * per-user domain that setSessionid writes the session cookie into.
	 */
	public void clearUserInfo() {
		MetaDao dao = new MetaDao();
		dao.clearMeta(C.META_LOGIN);
		dao.clearMeta(getUsername());
		setEmail(null);
		setUsername(null);
		setSalt(null);
		setPwd(null);
		setName(null);
	}

	boolean hasSDCard = false;
	
	boolean HD = false;
	
	int screenWidth = 0;
	int screenHeight = 0;

	public boolean hasSDCard() {
		return hasSDCard;
	}

	public boolean isHD() {
		return HD;
	}
	
	public int getScreenWidth() {
		// Zero marks not yet read; needs a context with resources, and the result is then fixed
		// for the instance's life.
		if (screenWidth == 0) {
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	public int getScreenHeight() {
		if (screenHeight == 0) {
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}
	
	float headerIconWidth = 0.0f;
	
	public float getHeaderIconWidth() {
		initIconSize();
		return headerIconWidth;
	}
	
	float headerShadowIconWidth = 0.0f;
	
	public float getHeaderShadowIconWidth() {
		initIconSize();
		return headerShadowIconWidth;
	}
	
	float iconWidth = 0.0f;
	
	public float getIconWidth() {
		initIconSize();
		return iconWidth;
	}
	
	float pointWidth = 0.0f;
	
	public float getPointWidth() {
		initIconSize();
		return pointWidth;
	}
	
	float logoWidth = 0f;
	public float getLogoWidth() {
		initIconSize();
		return logoWidth;
	}
	
	int screenWidthDefault = 480;
	
	/**
	 * Scales a length designed for a 480-pixel-wide screen by integer division; on a 1080 width, 7
	 * gives 7560/480 = 15, truncated from 15.75.
	 */
	public int getScaleLength(int length) {
		return getScreenWidth() * length / screenWidthDefault;
	}
	
	public void setViewScaleLength(View view, int width, int height){
		setViewScaleLength(view, width, height, screenWidthDefault);
	}
	
	public void setViewScaleLength(View view, int width, int height, int screenWidth){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Both sides scale by screen width alone, so the aspect ratio is kept; for example, 100x50
		// on 720 wide with base 480 becomes 150x75.
		params.width = getScreenWidth() * width / screenWidth;
		params.height = getScreenWidth() * height / screenWidth;
		view.setLayoutParams(params);
	}
	
	public void setViewSquareScaleLength(View view, int width){
		setViewSquareScaleLength(view, width, screenWidthDefault);
	}
	
	public void setViewSquareScaleLength(View view, int width, int screenWidth){
		setViewScaleLength(view, width, width, screenWidth);
	}
	
	public void setViewSquareLength(View view, int width){
		setViewLength(view, width, width);
	}
	
	public void setViewLength(View view, int width, int height){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}
	
	public void setViewMargin(View view, int left, int top){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Layout params that are not margin params are left untouched.
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams)params).topMargin = top;
			((ViewGroup.MarginLayoutParams)params).leftMargin = left;
		}
	}
	
	public void setViewMargin(View view, int left, int top, int right, int bottom){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams)params).topMargin = top;
			((ViewGroup.MarginLayoutParams)params).leftMargin = left;
			((ViewGroup.MarginLayoutParams)params).rightMargin = right;
			((ViewGroup.MarginLayoutParams)params).bottomMargin = bottom;
		}
	}
	
	public void setViewPadding(View view, int left, int top, int right, int bottom){
		view.setPadding(left, top, right, bottom);
	}
	
	public void setViewScalePadding(View view, int left, int top, int right, int bottom){
		setViewPadding(view, getScaleLength(left), getScaleLength(top), getScaleLength(right), getScaleLength(bottom));
	}
	
	public void setViewScalePadding(View view, int padding){
		int scaled = getScaleLength(padding);
		setViewPadding(view, scaled, scaled, scaled, scaled);
	}
	
	public void setViewBackgroundColor(View view, int color) {
		view.setBackgroundColor(color);
	}
	
	/**
	 * Replaces the background with a rounded rectangle of the given colour and corner radius in
	 * pixels.
	 */
	public void setViewBackgroundColor(View view, int color, float corners){
		GradientDrawable gd = new GradientDrawable(); 
		gd.setColor(color); 
		gd.setCornerRadius(corners);
		view.setBackgroundDrawable(gd);
	}
	
	float loginButtonWidth = 0.0f;
	
	public float getLoginButtonWidth() {
		initIconSize();
		return loginButtonWidth;
	}
	
	float loginGoButtonWidth = 0.0f;

	// Sizes are fractions of the shorter screen side
	private void initIconSize() {
		// Runs only after getScreenWidth and getScreenHeight have cached non-zero values; until
		// then every derived size stays 0.
		if (screenWidth > 0 && screenHeight > 0) {
			int width = screenWidth;
			// Uses the shorter side so sizes match in either orientation; 720x1280 and 1280x720
			// both use 720.
			if (screenHeight < screenWidth) {
				width = screenHeight;
			}
			iconWidth = C.iconScaleRate * width;
			headerIconWidth = C.headerScaleRate * width;
			headerShadowIconWidth = C.headerShadowScaleRate * width;
			pointWidth = C.pointScaleRate * width;
			logoWidth = C.logoScaleRate * width;
			loginButtonWidth = C.loginButtonWidth * width;
			loginGoButtonWidth = C.loginGoButtonWidth * width;
			loginSinaButtonWidth = width * C.loginSinaButtonWidth;
			loginTencentButtonWidth = width * C.loginTencentButtonWidth;
			settingsButtonWidth = C.settingsButtonWidth * width;
		}
	}
	
	public boolean isDebug() {
		return C.isDebugMode;
	}

	int corner = 12;
	
	public String getInternetTempFolder() {
		return internetTempFolder;
	}
	
	public int getCorner() {
		// A corner below 1 is replaced by 10; the default 12 is returned as is.
		if (corner < 1) {
			corner = 10;
		}
		return corner;
	}
	
	public int getVersionCode() {
		int code = 0;
		// Only an Activity context is looked up; any other context, or a failed lookup, yields 0.
		if (context != null && context instanceof Activity) {
			PackageInfo pinfo;
			try {
				pinfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				code = pinfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return code;
	}
	
	public String getVersionName() {
		String name = "";
		// Any non-null context is accepted here; without one, or on a failed lookup, the result is
		// the empty string.
		if (context != null) {
			PackageInfo pinfo;
			try {
				pinfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				name = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return name;
	}

	List<String> whiteList = new ArrayList<String>();

	/**
	 * This getter and the three below do not call initIconSize, so they return 0 until another
	 * size getter has triggered it.
	 */
	public float getLoginGoButtonWidth() {
		return loginGoButtonWidth;
	}

	float loginSinaButtonWidth = 0.0f;

	public float getLoginSinaButtonWidth() {
		return loginSinaButtonWidth;
	}

	float loginTencentButtonWidth = 0.0f;

	public float getLoginTencentButtonWidth() {
		return loginTencentButtonWidth;
	}

	float settingsButtonWidth = 0.0f;

	public float getSettingsButtonWidth() {
		return settingsButtonWidth;
	}

	Cookie sessionid;

	public Cookie getSessionid() {
		if (sessionid == null) {
			String sname = "sessionid";
			MetaDao dao = new MetaDao();
			// The session cookie is stored under the current username as the meta domain, so each
			// user has their own value.
			String value = dao.getMeta(sname, this.getUsername());
			sessionid = new BasicClientCookie(sname, value);
		}
		return sessionid;
	}

	public void setSessionid(Cookie sessionid) {
		this.sessionid = sessionid;
		// Persists under the current username, so the username should be set before the session is
		// saved.
		MetaDao dao = new MetaDao();
		dao.addMeta(sessionid.getName(), sessionid.getValue(),
				getUsername());
	}

	public boolean logout(Context c) {
		boolean res = false;
		try {
			// Any failure in the steps below is logged and reported as false; steps already done
			// are not undone.
			MobclickAgent.onEvent(c, "logout");
			Env.get().clearUserInfo();
			Cache.clearCache();
			// The sync manager is created before CookieManager is used to clear the WebView cookie
			// store.
			CookieSyncManager.createInstance(c);  
			CookieManager cookieManager = CookieManager.getInstance();  
			cookieManager.removeAllCookie();
			res = true;
		} catch (Throwable e) {
			Log.e("Logout", e.getMessage(), e);
		}
		return res;
	}

	String province;

	public String getProvince() {
		if (province == null) {
			MetaDao dao = new MetaDao();
			province = dao.getMeta("province", C.META_LOCATION);
		}
		return province;
	}
	
	public void setProvince(String province) {
		// Unlike the login setters, null is ignored and a non-null value is always stored, with no
		// comparison.
		if (province != null) {
			this.province = province;
			MetaDao dao = new MetaDao();
			dao.addMeta("province", province, C.META_LOCATION);
		}
	}
	

	String city;

	public String getCity() {
		if (city == null) {
			MetaDao dao = new MetaDao();
			city = dao.getMeta("city", C.META_LOCATION);
		}
		return city;
	}
	
	public void setCity(String city) {
		if (city != null) {
			this.city = city;
			MetaDao dao = new MetaDao();
			dao.addMeta("city", city, C.META_LOCATION);
		}
	}
	
	
}
