/*
 * Builds WeChat share messages for web pages and music and hands them to one lazily created IWXAPI
 * client. The send methods post a SendMessageToWX.Req to a scene: the ToWX variants use the chat
 * session scene and the ToPengyou variants the timeline scene. The resp methods instead answer a
 * GetMessageFromWX request rebuilt from the bundle held by MyEnv. Every message gets its thumbnail
 * from bmpToByteArray, and each send request carries a transaction id made from a type prefix and
 * the current time.
 */
package com.sytetec.wxdiange.api;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.common.MyEnv;

import java.io.ByteArrayOutputStream;

public class WeixinApi {

	/**
	 * Shared client, created on the first getApi call and reused for every later request.
	 */
	static IWXAPI api;
	/**
	 * Passed both as the app id to createWXAPI and to registerApp.
	 */
	public static String key = "YOUR_WEIXIN_APP_ID";
	public static String secret = "YOUR_WEIXIN_APP_SECRET";
	
	public static void sendWebPageToWX(String url, String title,
			String desc, Bitmap bitmap) {
		sendWebPage(url, title, desc, bitmap, SendMessageToWX.Req.WXSceneSession);
	}
	
	public static void sendWebPageToPengyou(String url, String title,
			String desc, Bitmap bitmap) {
		sendWebPage(url, title, desc, bitmap, SendMessageToWX.Req.WXSceneTimeline);
	}
	
	/**
	 * scene must be one of the SendMessageToWX.Req scene constants; the two wrappers above choose
	 * session or timeline.
	 */
	public static void sendWebPage(String url, String title,
			String desc, Bitmap bitmap, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		// bmpToByteArray does not read the needRecycle flag; it recycles whatever
		// Util.resizeBitmap returned.
		msg.thumbData = WeixinApi.bmpToByteArray(bitmap, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		WeixinApi.getApi().sendReq(req);
	}
	
	/**
	 * Replies to a request that came from WeChat rather than starting a share. The request is
	 * rebuilt from the bundle stored in MyEnv so the reply can reuse its transaction id, so MyEnv
	 * must hold that bundle before this is called.
	 */
	public static void respWebPage(String url, String title,
			String desc, Bitmap bitmap) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		msg.thumbData = WeixinApi.bmpToByteArray(bitmap, true);
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(MyEnv.get().getWxbundle());
		resp.transaction = req.transaction;
		resp.message = msg;
		WeixinApi.getApi().sendResp(resp);
	}
	
	public static void sendMusicToWX(String url, String mp3, String title,
			String desc, Bitmap bitmap) {
		sendMusic(url, mp3, title, desc, bitmap, SendMessageToWX.Req.WXSceneSession);
	}
	
	public static void sendMusicToPengyou (String url, String mp3, String title,
			String desc, Bitmap bitmap) {
		sendMusic(url, mp3, title, desc, bitmap, SendMessageToWX.Req.WXSceneTimeline);
	}
	
	/**
	 * musicUrl is the page link, and both the normal and the low-bandwidth data URLs get the same
	 * mp3 address.
	 */
	public static void sendMusic (String url, String mp3, String title,
			String desc, Bitmap bitmap, int scene) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;
		music.musicDataUrl = mp3;
		music.musicLowBandDataUrl = mp3;
		
		WXMediaMessage mediaMsg = new WXMediaMessage(music);
		mediaMsg.title = title;
		mediaMsg.description = desc;
		
		mediaMsg.thumbData = WeixinApi.bmpToByteArray(bitmap, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = mediaMsg;
		req.scene = scene;
		WeixinApi.getApi().sendReq(req);
	}
	
	/**
	 * Same reply flow as respWebPage, but with a music payload.
	 */
	public static void respMusic (String url, String mp3, String title,
			String desc, Bitmap bitmap) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;
		music.musicDataUrl = mp3;
		music.musicLowBandDataUrl = mp3;
		
		WXMediaMessage mediaMsg = new WXMediaMessage(music);
		mediaMsg.title = title;
		mediaMsg.description = desc;
		
		mediaMsg.thumbData = WeixinApi.bmpToByteArray(bitmap, true);
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(MyEnv.get().getWxbundle());
		resp.transaction = req.transaction;
		resp.message = mediaMsg;
		WeixinApi.getApi().sendResp(resp);
	}
	
	/**
	 * The first call creates the client from the MyEnv context and the app id, with signature
	 * checking on, and registers the app once. Later calls return the same instance.
	 */
	public static IWXAPI getApi() {
		if (WeixinApi.api == null) {
			WeixinApi.api = WXAPIFactory.createWXAPI(
					MyEnv.get().getContext(), WeixinApi.key, true);
			WeixinApi.api.registerApp(WeixinApi.key);
		}
		return WeixinApi.api;
	}
	
	/**
	 * Scales the image to fit 100 by 100 and compresses it as JPEG at quality 30 to keep thumbnail
	 * data small; needRecycle is ignored.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		Bitmap sbmp = Util.resizeBitmap(bmp, 100f, 100f);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		sbmp.compress(Bitmap.CompressFormat.JPEG, 30, output);
		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect, so the try block mainly guards the
			// recycle call.
			output.close();
			sbmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
    /**
     * For example, type "music" at time 12345 gives "music12345", and a null type gives only the
     * digits. Two calls in the same millisecond produce the same id.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
