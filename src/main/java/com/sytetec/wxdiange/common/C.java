/*
 * Holds the app's shared constants: URI schemes, hosts and navigation targets, layout ratios,
 * version strings and page sizes, server endpoint URLs, event and parameter keys, cache keys and
 * an intent action. Most endpoints are built by joining DIANGE_API with a path, so they follow
 * DIANGE_HOST as it stands when the class is initialized. The class extends another C, so that
 * parent's members are also reachable through this name.
 */
package com.sytetec.wxdiange.common;

public class C extends com.sytetec.common.C{
	
	/**
	 * This is a compile-time constant, so its value is inlined into every class that reads it, and
	 * those classes must be recompiled after it changes.
	 */
	public static final boolean DEBUG		= false;
	
	/**
	 * These are three URI schemes; every NAVIGATION_ string below uses the first one.
	 */
	public static final String SCHEME_WXMUSIC = "wxmusic";
	public static final String SCHEME_WXDIANGE = "wxdiange";
	public static final String SCHEME_YINYUESHUO = "yinyueshuo";

	/**
	 * This shares the value "delivery" with HOST_DELIVERY, so comparing a host against one also
	 * matches the other.
	 */
	public static final String HOST_CHOOSE_SONG = "delivery";
	public static final String HOST_EAR = "ear";
	public static final String HOST_DELIVERY = "delivery";
	public static final String HOST_PLAYER = "play";
	public static final String HOST_ACTIVITY = "activity";
	public static final String HOST_NEARBY = "nearby";
	public static final String HOST_EVENT = "event";
	public static final String HOST_MYDELIVERY = "mydelivery";
	public static final String HOST_MYFAVOURITE = "myfavorite";
	public static final String LASTPATHSEGMENT_DOWNLOAD = "yys_down.php";
	
    public static final String CLIENT_OS = "android";
    public static final String DELIVERY_URL = "delivery_url";
    
    /**
     * Each target is the wxmusic scheme, "://", a host from the list above and a trailing slash;
     * for example, NAVIGATION_EAR pairs SCHEME_WXMUSIC with HOST_EAR. The strings are written out
     * literally, so renaming a scheme or host does not update them.
     */
    public static final String NAVIGATION_EAR = "wxmusic://ear/";
    public static final String NAVIGATION_ACTIVITY = "wxmusic://activity/";
    public static final String NAVIGATION_CHOOSE_SONG = "wxmusic://delivery/";
    public static final String NAVIGATION_NEARBY = "wxmusic://nearby/";
    public static final String NAVIGATION_MYDELIVERY = "wxmusic://mydelivery/";
    public static final String NAVIGATION_MYFAVOURITE = "wxmusic://myfavorite/";
    
    /**
     * These float ratios are compile-time constants and are inlined into their callers, so an edit
     * needs those callers rebuilt.
     */
    public static final float template_rate = 1.3625f;
    public static final float tab_rate = 0.3585f;
    public static final float title_button_rate = 0.6875f;
    public static final float title_diange_rate = 0.63768115942f;
    public static final float title_button_width_rate = 0.2f;
    public static final float title_diange_width_rate = 0.215625f;
    
    /**
     * Both version strings are "1" but are separate constants, so either can change without the
     * other.
     */
    public static final String API_VERSION = "1";
    public static final String CLIENT_OS_NUM = "1";
    
    /**
     * The default page size is 20; the smaller option is 10.
     */
    public static final int API_PAGE_SIZE_DEFAULT = 20;
    public static final int API_PAGE_SIZE_LESS = 10;
    
    /**
     * This field is not final, so it can be reassigned at runtime. DIANGE_API and every endpoint
     * built from it are computed once, during class initialization, from the value written here; a
     * later assignment changes only this field. Because it is not a constant, none of the derived
     * strings are inlined into other classes.
     */
    public static String DIANGE_HOST				= ".musicapp.example"; 
    public static final String DIANGE_API			= "http://api" + DIANGE_HOST + "/";
    
    /**
     * This is a full literal, independent of DIANGE_HOST, so changing the host does not move it.
     */
    public static final String HTTP_APPRECOMMEND = "http://musicapp.example/app/";
    /**
     * Each endpoint appends a slash-terminated path to DIANGE_API.
     */
    public static final String SIGNUP_API 		= DIANGE_API + "wxsignup/";
	public static final String TAG_API 			= DIANGE_API + "wxtag/";
	public static final String DELIVERY_API 	= DIANGE_API + "wxdeliveryv3/";
	public static final String FEEDBACK_API 	= DIANGE_API + "feedback/";
	public static final String SONG_URL_API		= DIANGE_API + "songurl/";
	public static final String TEMPLATE_API		= DIANGE_API + "template/";
	public static final String TOPIC_API		= DIANGE_API + "topic/";
	public static final String PLAYBILL_API		= DIANGE_API + "playbill/";
	public static final String MYWXDELIVERY_API	= DIANGE_API + "mywxdelivery/";
	public static final String MYWXRECORD_API	= DIANGE_API + "mywxrecord/";
	/**
	 * Two endpoints already carry a query string, so any further parameter must be joined with &
	 * rather than ?. MYLIKESONGS_API differs from SONG_API only by that query.
	 */
	public static final String MYLIKESONGS_API	= DIANGE_API + "song/?kind=2";
	public static final String RECOMMEND_API	= DIANGE_API + "wxrecommand/";
	public static final String RECOMMEND_APP_API	= DIANGE_API + "app/?type=2";
	public static final String SOCIAL_ACCOUNT_API	= DIANGE_API + "socialaccount/";
	public static final String WXPACKAGE_API	= DIANGE_API + "wxpackage/";
	public static final String SONG_LIKE_API	= DIANGE_API + "song/like/";
	public static final String SONG_API			= DIANGE_API + "song/";
	public static final String SONG_NEIGHBORS_API	= DIANGE_API + "wxneighbors/";
	public static final String WXEVENT_API	= DIANGE_API + "wxevent/";
	public static final String BANNER_API	= DIANGE_API + "wxbanner/";
	public static final String SYSTEMNEWS_API	= DIANGE_API + "wxsystemnews/";
	public static final String FUNCTION_API	= DIANGE_API + "wxfunction/";
	/**
	 * This path is nested under the FUNCTION_API path but spelled out again from DIANGE_API, so
	 * both must change together if that path changes.
	 */
	public static final String FUNCTION_DISCOVERY_API	= DIANGE_API + "wxfunction/discovery/";
	public static final String SONGRECOMMEND_API = DIANGE_API + "wxsongrecommend/";
	public static final String ACTIVITYRECOMMEND_API = DIANGE_API + "wxactivityrecommend/";
	public static final String UNREAD_API 			= DIANGE_API + "wxunread/";
	public static final String UPTOKEN_API			= DIANGE_API + "qiniuuploadtoken/";
	/**
	 * These action paths sit under the wxdelivery and wxneighbors paths; the second shares its
	 * base path with SONG_NEIGHBORS_API.
	 */
	public static final String WXDELIVERY_CANCEL_API 	= DIANGE_API + "wxdelivery/cancel/";
	public static final String WXNEIFHBORS_IGNORE_API	= DIANGE_API + "wxneighbors/ignore/";
	/**
	 * This external base URL is not derived from DIANGE_HOST.
	 */
	public static final String XIAMI_API = "http://api.xiami.com/api/";
	
	/**
	 * These are distinct integer codes 0, 1 and 2; reusing a value would make two types
	 * indistinguishable.
	 */
	public static final int TYPE_SYSMESSAGE = 0;
	public static final int TYPE_FUNCTION = 1;
	public static final int TYPE_TEMPLATE = 2;
	/**
	 * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
	 */
	public static final int SYSMESSAGE_TIME = 5*60*1000;
	/**
	 * The URLs above begin with the same text but are written out in full and do not use this
	 * constant.
	 */
	public static final String HTTP_PRIFIX = "http://";
	
    /**
     * The push endpoints use their own fixed host, not DIANGE_HOST.
     */
    public static final String PUSH_REGISTER_API = "http://push.example/api/register/";
    public static final String PUSH_UNREGISTER_API = "http://push.example/api/resign/";
	
	/**
	 * In this block and the next, the string values themselves are the identifiers. The Java names
	 * can be renamed freely, but editing a value changes what anything matching on that text sees.
	 */
	public static final String UMENG_COUNT_PARAMS_TAG = "tag";
	public static final String UMENG_COUNT_PARAMS_PLATFORM = "platform";
	
	public static final String UMENG_COUNT_QQLOGIN = "qqLogin";
	public static final String UMENG_COUNT_QQLOGOUT = "qqLogout";
	public static final String UMENG_COUNT_PLAYERPAUSE = "playerPause";
	public static final String UMENG_COUNT_PLAYERBARGOTOPLAYER = "playerbarGotoPlayer";
	public static final String UMENG_COUNT_LIKEGOTOPLAYER = "likeGotoPlayer";
	public static final String UMENG_COUNT_RECORDGOTOPLAYER = "recordGotoPlayer";
	public static final String UMENG_COUNT_NEARBYGOTOPLAYER = "nearbyGotoPlayer";
	public static final String UMENG_COUNT_PLAYERGOTODELIVERY = "playerGotoDelivery";
	public static final String UMENG_COUNT_CLICKUNLIKESONGFORMPLAYER = "clickUnlikeSongFormPlayer";
	public static final String UMENG_COUNT_CLICKLIKESONGFORMPLAYER = "clickLikeSongFormPlayer";
	public static final String UMENG_COUNT_CLICKSONGLIST = "clickSongList";
	public static final String UMENG_COUNT_CLICKBTNDELIVERY = "clickBtnDelivery";
	public static final String UMENG_COUNT_CHANGETEMPLATE = "changeTemplate";
	public static final String UMENG_COUNT_SELECTTEMPLATE = "selectTemplate";
	public static final String UMENG_COUNT_EVENTSHARE = "eventShare";
	public static final String UMENG_COUNT_DELIVERYTOQQ = "deliveryToQQ";
	public static final String UMENG_COUNT_DELIVERYTOWECHAT = "deliveryToWechat";
	public static final String UMENG_COUNT_DELIVERYTOWECHATMOMENTS = "deliveryToWechatMoments";
	public static final String UMENG_COUNT_DELIVERYTOMAIL = "deliveryToMail";
	public static final String UMENG_COUNT_DELETERECORD = "deleteRecord";
	public static final String UMENG_COUNT_DELETELIKE = "deleteLike";
	public static final String UMENG_COUNT_SONGCHOSEN = "songChosen";
	public static final String UMENG_COUNT_CLICKBTNCHOOSESONG = "clickBtnChooseSong";
	public static final String UMENG_COUNT_CLICKBTNSEARCHSONG = "clickBtnSearchSong";
	public static final String UMENG_COUNT_EVENTOPENDELIVERY = "eventOpenDelivery";
	public static final String UMENG_COUNT_EVENTOPENPLAYER = "eventOpenPlayer";
	public static final String UMENG_COUNT_OPENACTIVITYCARD = "openActivityCard";
	public static final String UMENG_COUNT_CLICKBTNMUSICEAR = "clickBtnMusicEar";
	public static final String UMENG_COUNT_CLICKBTNLYRIC = "clickBtnLyric";
	public static final String UMENG_COUNT_CLICKBTNACTIVITY = "clickBtnActivity";
	public static final String UMENG_COUNT_CLICKNEARBY = "clickNearby";
	public static final String UMENG_COUNT_CLICKNEARBYCHOOSEVISITABLE = "clickNearByChooseVisitable";
	public static final String UMENG_COUNT_CLICKNEARBYCHOOSEINVISITABLE = "clickNearByChooseInvisitable";
	public static final String UMENG_COUNT_CLICKRECORD = "clickRecord";
	public static final String UMENG_COUNT_CLICKLIKE = "clickLike";
	public static final String UMENG_COUNT_CLICKBTNRECOMMENDMORE = "clickBtnRecommendMore";
	public static final String UMENG_COUNT_CLICKITEMRECOMMEND = "clickItemRecommend";
	public static final String UMENG_COUNT_CLICKBTNAPPRECOMMEND = "clickBtnAppRecommend";
	public static final String UMENG_COUNT_CLICKBTNSHAREFROMWEBVIEW = "clickBtnShareFromWebView";
	public static final String UMENG_COUNT_CLICKBTNREDHEART = "clickBtnRedHeart";
	public static final String UMENG_COUNT_CLICKBTNBANNER = "clickBtnBanner";
	public static final String UMENG_COUNT_CLICKSYSTEMNEWS= "clickSystemNews";
	public static final String UMENG_COUNT_WEBCALLAPPPLAYER = "webCallAppPlayer";
	public static final String UMENG_COUNT_WEBCALLAPPEVENT= "webCallAppEvent";
	public static final String UMENG_COUNT_CLICKLAYOUTABOUT= "clickLayoutAbout";
	public static final String UMENG_COUNT_CLICKLAYOUTFEEDBACK = "clickLayoutFeedback";
	public static final String UMENG_COUNT_CLICKLAYOUTUPDATE = "clickLayoutUpdate";
	public static final String UMENG_COUNT_WECHATLOGIN = "wechatLogin";
	public static final String UMENG_COUNT_CLICKPLAYERBARPLAY = "clickPlayerBarPlay";
	public static final String UMENG_COUNT_CLICKPLAYERBARPAUSE = "clickPlayerBarPause";
	public static final String UMENG_COUNT_EVENTQQLOGIN = "eventQQLogin";
	public static final String UMENG_COUNT_SEARCH = "search";
	public static final String UMENG_COUNT_SEARCHSUCCESS = "searchSuccess";
	public static final String UMENG_COUNT_DELIVERYSUCCESSBACK = "deliverySuccessBack";
	
	
	/**
	 * These are parameter keys whose values are the key text itself; the Java name can differ from
	 * it, as UMENG_ONLINE_PARAM_SMS_MESSAGEC holds "sms_message".
	 */
	public static final String UMENG_ONLINE_PARAM_SMS_MESSAGEC = "sms_message";
	public static final String UMENG_ONLINE_PARAM_DEFAULT_WX_TEXT = "default_wx_text";
	public static final String UMENG_ONLINE_PARAM_DEFAULT_PENGYOU_TEXT = "default_pengyou_text";
	public static final String UMENG_ONLINE_PARAM_JUDGE_XIAMI = "judge_xiami";
	public static final String UMENG_ONLINE_PARAM_SEND_PENGYOU_MUSIC = "send_pengyou_music";
	public static final String UMENG_ONLINE_PARAM_SEND_WX_MUSIC = "send_wx_music";
	
	/**
	 * Cache keys must stay distinct, since two equal values would address the same stored item.
	 */
	public static final String LIKESONGS_CACHE = "likesongs_cache";
	public static final String APPS_CACHE = "apps_cache";
	public static final String RECOMMEND_CACHE = "recommend_cache";
	public static final String RECORD_CACHE = "record_cache";
	public static final String RECORD_ID = "record_id";
	public static final String TAG_CACHE = "tag_cache";
	public static final String SETTING_FUNCTION_CACHE = "setting_function_cache";
	/**
	 * The suffix already includes its leading dot, so it is appended directly to a base name.
	 */
	public static final String FILE_APK	= ".apk";
	
	/**
	 * This is a custom action string in the android.intent.action namespace; an intent filter must
	 * declare this exact text to match it.
	 */
	public static final String ACTION_FROM_WEBPAGE = "android.intent.action.WEBPAGE";

}
