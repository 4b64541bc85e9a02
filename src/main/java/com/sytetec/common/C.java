/*
 * Holds app-wide settings as static fields: a debug flag, page size, metadata key names, a
 * reconnection count, layout ratios, default animation resource ids, and a mime type and encoding.
 * Fields not marked final can be reassigned at runtime, and every reader sees the change.
 */
package com.sytetec.common;

public class C {
	public static  boolean isDebugMode = true;
	public static  int PAGE_SIZE = 20;
	
	/**
	 * Key strings under which metadata values are stored and looked up elsewhere.
	 */
	public static  String META_LOGIN = "login";
	public static  String META_DEVICE = "device";
	public static  String META_AUTH_URL = "auth_url";
	public static  String META_SERVICE_TIP="service_tip";
	public static  String META_LAST_UPDATE_NOTIFY="lastUpdateNotify";
	public static  String META_UNREAD_NUMBER="unread_number";
	public static  String META_LOCATION="user_location";
	
	public static  int RECONNECTION_TIMES=3;
	
	/**
	 * The ratios below are plain float multipliers with no unit, and their meaning depends on the
	 * caller that applies them.
	 */
	public static final float logoHeightRate=0.92f;
	public static final float logoScaleRate=0.83f;
	public static  String headerIconShadowColor="#3e83b9";
	public static final float headerShadowScaleRate=0.2f;
	
	public static final float headerScaleRate=0.08333f;
	public static final float iconScaleRate=0.178125f;
	public static final float pointScaleRate=0.03f;
	
	public static final float settingsButtonWidth=0.4f;
	public static final float settingsButtonHeightRate=0.32143f;
	
	public static final float loginButtonWidth=0.3125f;
	public static final float loginButtonHeightRate=0.35f;
	
	public static final float loginSinaButtonWidth=0.65625f;
	public static final float loginSinaButtonHeightRate=0.1571f;
	
	public static final float loginTencentButtonWidth=0.65625f;
	public static final float loginTencentButtonHeightRate=0.1571f;
	
	public static final float loginGoButtonWidth=0.9375f;
	public static final float loginGoButtonHeightRate=0.1467f;
	
	public static int cornerListHeight = 54;
	
	/**
	 * Framework animation resource ids from android.R.anim.
	 */
	public static  int DEFAULT_IN = android.R.anim.fade_in;
	public static  int DEFAULT_OUT  = android.R.anim.fade_in;
	
	public static  String mimeType = "text/html";
	public static  String encoding = "UTF-8";
	
}
