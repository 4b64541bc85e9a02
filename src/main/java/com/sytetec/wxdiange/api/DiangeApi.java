package com.sytetec.wxdiange.api;

import com.baidumapsdk.lib.MyLocation;
import com.sytetec.common.Env;
import com.sytetec.common.MD5;
import com.sytetec.util.HttpUtil;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.MyEnv;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the app's own backend. Lists come back as bare JSON arrays, single items as objects;
 * an empty or non-JSON body gives null unless a method says otherwise. Every request carries the
 * X-MUSIC headers, the token among them. Parameters whose value is null are left out.
 */
public class DiangeApi {

	// GET TOPIC_API, query api.page
	public static JSONArray topic(int page) throws JSONException {
		return array(get(C.TOPIC_API, page(page)));
	}

	// GET PLAYBILL_API + topicId + "/", no query
	public static JSONArray playbill(int topicId) throws JSONException {
		return array(get(C.PLAYBILL_API + topicId + "/", null));
	}

	// GET SYSTEMNEWS_API, query api.page (cache key read by ui.Notice)
	public static JSONArray getSysMessage(int page) throws JSONException {
		return array(get(C.SYSTEMNEWS_API, page(page)));
	}

	// GET TAG_API, query type or parent (cache key read by ui.ChooseSong)
	public static JSONArray tags(String type, String parent) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		put(params, "type", type);
		put(params, "parent", parent);
		return array(get(C.TAG_API, params));
	}

	// GET TAG_API + tagId + "/", query api.page (cache key read by ui.Song)
	public static JSONArray songs(String tagId, int page) throws JSONException {
		return array(get(C.TAG_API + tagId + "/", page(page)));
	}

	// GET TEMPLATE_API, query api.page, current
	public static JSONArray template(int page, int current) throws JSONException {
		List<NameValuePair> params = page(page);
		put(params, "current", current);
		return array(get(C.TEMPLATE_API, params));
	}

	// GET RECOMMEND_API, query api.page
	public static JSONArray recommend(int page) throws JSONException {
		return array(get(C.RECOMMEND_API, page(page)));
	}

	// GET RECOMMEND_APP_API (already "?type=2"), no further query
	public static JSONArray recommendApp() throws JSONException {
		return array(get(C.RECOMMEND_APP_API, null));
	}

	// GET SONGRECOMMEND_API, query api.page, api.size (cache key read by ui.Recommend)
	public static JSONArray getSongRecommend(int page, int size) throws JSONException {
		List<NameValuePair> params = page(page);
		put(params, "api.size", size);
		return array(get(C.SONGRECOMMEND_API, params));
	}

	// GET FUNCTION_DISCOVERY_API, no query (cache key read by ui.Setting)
	public static JSONArray functionForDiscovery() throws JSONException {
		return array(get(C.FUNCTION_DISCOVERY_API, null));
	}

	// GET BANNER_API, no query
	public static JSONArray banner() throws JSONException {
		return array(get(C.BANNER_API, null));
	}

	// GET FUNCTION_API, no query
	public static JSONArray function() throws JSONException {
		return array(get(C.FUNCTION_API, null));
	}

	// GET WXEVENT_API, query api.page
	public static JSONArray event(int page) throws JSONException {
		return array(get(C.WXEVENT_API, page(page)));
	}

	// GET UNREAD_API, query type, ids, ts
	public static JSONArray getUnread(int type, String ids, String ts) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		put(params, "type", type);
		put(params, "ids", ids);
		put(params, "ts", ts);
		return array(get(C.UNREAD_API, params));
	}

	// GET MYLIKESONGS_API (already "?kind=2"), query api.page joined with "&"
	public static JSONArray mylikesongs(int page) throws JSONException {
		return array(get(C.MYLIKESONGS_API, page(page)));
	}

	// GET MYWXRECORD_API, query api.page
	public static JSONArray mywxrecord(int page) throws JSONException {
		return array(get(C.MYWXRECORD_API, page(page)));
	}

	// GET MYWXDELIVERY_API, query api.page
	public static JSONArray record(int page) throws JSONException {
		return array(get(C.MYWXDELIVERY_API, page(page)));
	}

	// GET SONG_NEIGHBORS_API, query latitude, longitude, city, province (when loc is known), api.page
	public static JSONArray song_neighbors(MyLocation loc, int page) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		location(params, loc);
		put(params, "api.page", page);
		return array(get(C.SONG_NEIGHBORS_API, params));
	}

	// POST WXNEIFHBORS_IGNORE_API, form ignore, city
	public static JSONObject settingNearby(int ignore, String city) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		put(params, "ignore", ignore);
		put(params, "city", city);
		return object(post(C.WXNEIFHBORS_IGNORE_API, params));
	}

	// POST SONG_LIKE_API, form id, like (1 like, 0 unlike)
	public static JSONObject songLike(String songId, int like) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		put(params, "id", songId);
		put(params, "like", like);
		return object(post(C.SONG_LIKE_API, params));
	}

	// GET SONG_API + songId + "/", no query; throws on an empty or non-JSON body
	public static JSONObject searchsong(String songId) throws JSONException {
		return new JSONObject(get(C.SONG_API + songId + "/", null));
	}

	// GET DELIVERY_API + deliveryId + "/", no query; throws on an empty or non-JSON body
	public static JSONObject getDeliveryById(String deliveryId) throws JSONException {
		return new JSONObject(get(C.DELIVERY_API + deliveryId + "/", null));
	}

	// GET WXPACKAGE_API + packageId + "/", no query
	public static JSONObject wxpackage(String packageId) throws JSONException {
		return object(get(C.WXPACKAGE_API + packageId + "/", null));
	}

	// GET WXEVENT_API + eventId + "/", no query; throws on an empty or non-JSON body (the old
	// MyWebView does not check for null)
	public static JSONObject getEventById(String eventId) throws JSONException {
		return new JSONObject(get(C.WXEVENT_API + eventId + "/", null));
	}

	// POST WXEVENT_API, form id (the event shared)
	public static JSONObject shareResultUpload(int eventId) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		put(params, "id", eventId);
		return object(post(C.WXEVENT_API, params));
	}

	// POST DELIVERY_API, form song (the song object as a JSON string), message, image, type,
	// template, latitude, longitude, city, province (when loc is known), event
	public static JSONObject delivery(JSONObject song, String message, String image, int type,
			int templateId, MyLocation loc, String eventId) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		put(params, "song", song);
		put(params, "message", message);
		put(params, "image", image);
		put(params, "type", type);
		put(params, "template", templateId);
		location(params, loc);
		put(params, "event", eventId);
		return object(post(C.DELIVERY_API, params));
	}

	// POST WXDELIVERY_CANCEL_API, form id
	public static JSONObject deleteRecord(String id) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		put(params, "id", id);
		return object(post(C.WXDELIVERY_CANCEL_API, params));
	}

	// POST SOCIAL_ACCOUNT_API, form identity, access_token, name, info (JSON string), type
	public static JSONObject socialAccount(String identity, String accessToken, String name,
			JSONObject info, String type) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		put(params, "identity", identity);
		put(params, "access_token", accessToken);
		put(params, "name", name);
		put(params, "info", info);
		put(params, "type", type);
		return object(post(C.SOCIAL_ACCOUNT_API, params));
	}

	// POST PUSH_REGISTER_API, form clientid, model, uid, os
	public static JSONObject register(String clientId, String model) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		put(params, "clientid", clientId);
		put(params, "model", model);
		put(params, "uid", MyEnv.get().getUid());
		put(params, "os", C.CLIENT_OS);
		return object(post(C.PUSH_REGISTER_API, params));
	}

	// POST PUSH_UNREGISTER_API, form clientid, uid; throws on an empty or non-JSON body
	public static JSONObject unregister(String clientId) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		put(params, "clientid", clientId);
		put(params, "uid", MyEnv.get().getUid());
		return new JSONObject(post(C.PUSH_UNREGISTER_API, params));
	}

	/**
	 * "" when nobody is signed in, else uid + ":" + MD5(url before any "?" + uid + salt +
	 * password).
	 */
	public static String generateToken(String url) {
		MyEnv env = MyEnv.get();
		String uid = env.getUid();
		if (uid == null || uid.equals("")) {
			return "";
		}
		int q = url.indexOf("?");
		String u = q > -1 ? url.substring(0, q) : url;
		return uid + ":" + MD5.md5(u + uid + env.getSalt() + env.getPassword());
	}

	private static List<NameValuePair> headers(String url) {
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("X-MUSIC-CLIENT-OS", C.CLIENT_OS));
		headers.add(new BasicNameValuePair("X-MUSIC-API-VERSION", C.API_VERSION));
		headers.add(new BasicNameValuePair("X-MUSIC-CLIENT-VERSION", Env.get().getVersionName()));
		headers.add(new BasicNameValuePair("X-MUSIC-WXTOKEN", generateToken(url)));
		return headers;
	}

	private static String get(String url, List<NameValuePair> params) {
		return HttpUtil.doGet(url, params, headers(url));
	}

	private static String post(String url, List<NameValuePair> params) {
		return HttpUtil.doPost(url, params, headers(url));
	}

	private static List<NameValuePair> page(int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("api.page", "" + page));
		return params;
	}

	private static void put(List<NameValuePair> params, String name, Object value) {
		if (value != null) {
			params.add(new BasicNameValuePair(name, "" + value));
		}
	}

	private static void location(List<NameValuePair> params, MyLocation loc) {
		if (loc != null) {
			put(params, "latitude", loc.getLatitude());
			put(params, "longitude", loc.getLongitude());
			put(params, "city", loc.getCity());
			put(params, "province", loc.getProvince());
		}
	}

	private static JSONArray array(String res) throws JSONException {
		if (res.trim().equals("") || !Util.isJSON(res)) {
			return null;
		}
		return new JSONArray(res);
	}

	private static JSONObject object(String res) throws JSONException {
		if (res.trim().equals("") || !Util.isJSON(res)) {
			return null;
		}
		return new JSONObject(res);
	}
}
