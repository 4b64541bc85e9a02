// Stand-in for the Xiami music SDK: searchSong asks Xiami's open API (http://api.xiami.com/api/,
// method Songs.search, signed with the app's key and secret) on a background thread and answers
// the callback from there with the HTTP status and the songs found (null on failure).
package com.xiami.sdk;

import android.content.Context;

import com.xiami.sdk.callback.OnlineSongsCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches songs through Xiami's signed open API on a new thread per call, then hands the callback
 * the HTTP status and the parsed songs.
 */
public class XiamiSDK {

	private String key;
	private String secret;

	public XiamiSDK(Context context, String key, String secret) {
		this.key = key;
		this.secret = secret;
	}

	public void searchSong(final String keyword, final int pageSize, final int page,
			final OnlineSongsCallback callback) {
		new Thread() {
			public void run() {
				int code = -1;
				List<OnlineSong> songs = null;
				try {
					TreeMap<String, String> params = new TreeMap<String, String>();
					params.put("api_key", key);
					params.put("method", "Songs.search");
					params.put("call_id", "" + System.currentTimeMillis());
					params.put("key", keyword);
					params.put("page", "" + page);
					params.put("num", "" + pageSize);
					StringBuilder sign = new StringBuilder();
					StringBuilder query = new StringBuilder();
					for (Map.Entry<String, String> e : params.entrySet()) {
						sign.append(e.getKey()).append(e.getValue());
						query.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
					}
					// api_sig is the MD5 hex of every key and value in key order, followed by the
					// secret.
					query.append("api_sig=").append(md5(sign.append(secret).toString()));
					HttpURLConnection conn = (HttpURLConnection) new URL("http://api.xiami.com/api/?" + query).openConnection();
					code = conn.getResponseCode();
					JSONArray results = new JSONObject(read(conn.getInputStream()))
							.getJSONObject("data").getJSONArray("results");
					songs = new ArrayList<OnlineSong>();
					for (int i = 0; i < results.length(); i++) {
						JSONObject o = results.getJSONObject(i);
						OnlineSong song = new OnlineSong();
						song.songId = o.optLong("song_id");
						song.songName = decode(o.optString("song_name", null));
						song.artistName = decode(o.optString("artist_name", null));
						song.albumName = decode(o.optString("album_name", null));
						song.albumLogo = decode(o.optString("album_logo", null));
						song.listenFile = decode(o.optString("listen_file", null));
						songs.add(song);
					}
				} catch (Exception e) {
					e.printStackTrace();
					songs = null;
				}
				// Runs on the background thread; code stays -1 if no response arrived, and songs
				// is null after any failure.
				callback.onResponse(code, songs);
			}
		}.start();
	}

	/** Xiami's API URL-encodes its text values (the app decodes them too). */
	private static String decode(String value) throws Exception {
		return value == null ? null : URLDecoder.decode(value, "UTF-8");
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
