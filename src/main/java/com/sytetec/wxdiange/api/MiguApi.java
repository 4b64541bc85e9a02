/*
 * Wraps a music SDK's keyword search and stream lookup behind static calls that return app-shaped
 * data. Each public call first runs init, which sets up the SDK environment only when its check
 * fails and then logs the app's signing info. search sends the URL-encoded text for one page of 10
 * results and turns each MusicInfo into a JSONObject through migu2obj, while getMp3 asks for a
 * stream URL. Both return null unless the response code is "000000".
 */
package com.sytetec.wxdiange.api;

import android.content.Context;
import android.util.Log;

import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.OnlineListenerMusicInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.StreamRsp;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.sytetec.wxdiange.WXDGApplication;
import com.sytetec.wxdiange.utils.GetPublicKey;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiguApi {

	/**
	 * Runs at the start of every public call; initCmmEnv runs only when initCheck reports the
	 * environment is not ready, but the signing-info log below runs each time.
	 */
	private static void init() {
		if (!InitCmmInterface
				.initCheck(WXDGApplication.getInstance()
						.getApplicationContext())) {
			// 初始化环境
			Hashtable<String, String> resp = InitCmmInterface.initCmmEnv(WXDGApplication
					.getInstance().getApplicationContext());
			Log.d("test", "=======init Migu=====" + resp);
		}
		Log.d("test", "=======Key=====" + GetPublicKey.getSignInfo(WXDGApplication
				.getInstance().getApplicationContext()));
	}

	public static JSONArray search(String searchText) throws JSONException {
		return search(searchText, 1);
	}

	/**
	 * page goes to the SDK unchanged, with a fixed page size of 10. An encoding failure or SDK
	 * exception is logged and leaves resp null, so the method returns null instead of throwing.
	 */
	public static JSONArray search(String searchText, int page) throws JSONException {
		init();
		MusicListRsp resp = null;
		Context ctx = WXDGApplication.getInstance().getApplicationContext();
		try {
			resp =	MusicQueryInterface.getMusicsByKey(ctx
					,URLEncoder.encode(searchText, "utf-8"), "",page,10);
		} catch (Exception e1) {
			Log.e("search","Search music error...",e1);
		}
		if (resp != null) {
			Log.d("search",resp.getResCode()+"  "+resp.getResCounter()+"  "+resp.getResMsg());
		}

		// "000000" is the success result code
		if(resp==null || !resp.getResCode().equals("000000")){
			return null;
		}else{
			JSONArray array = new JSONArray();
			for(MusicInfo music:resp.getMusics()){
				array.put(migu2obj(music));
			}
			return array;
		}
	}

	/**
	 * Unlike search, this does not catch exceptions from getStream; it returns the stream URL only
	 * for code "000000", otherwise null.
	 */
	public static String getMp3(String musicId){
		init();
		StreamRsp resp= OnlineListenerMusicInterface.getStream(WXDGApplication
				.getInstance().getApplicationContext(),musicId,"1");
		if(resp == null || !resp.getResCode().equals("000000")){
			return null;
		}else{
			return resp.getStreamUrl();
		}
	}
	
	/**
	 * Uses the same keys as the other song sources, with "source" set to "4". Null singer, picture
	 * and lyric fields become empty strings, and album name, album id and url are always empty. A
	 * failed put is logged and the partly filled object is still returned.
	 */
	private static JSONObject migu2obj(MusicInfo music){
		JSONObject obj = new JSONObject();
		try {
			obj.put("song_id",music.getMusicId());
			obj.put("song_name",music.getSongName());
			obj.put("artist_name",music.getSingerName()==null?"":music.getSingerName());
			obj.put("artist_id",music.getSingerId()==null?"":music.getSingerId());
			obj.put("album_name","");
			obj.put("album_id","");
			obj.put("album_logo",music.getAlbumPicDir()==null?"":music.getAlbumPicDir());
			obj.put("lyric",music.getLrcDir()==null?"":music.getLrcDir());
			obj.put("url", "");
			obj.put("source", "4");
		} catch (JSONException e) {
			Log.e("Migu2obj",e.getMessage(),e);
		}
		return obj;
	}
}
