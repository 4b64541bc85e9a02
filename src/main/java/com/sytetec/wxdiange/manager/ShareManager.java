/*
 * Sends shares to WeChat in two scenes, a single chat or Moments, through one private path: it
 * marks the pending WeChat request as a share, loads the image at full size, and builds the
 * message only once the bitmap arrives. The listener field is only a slot read by other code when
 * WeChat replies; nothing here calls it.
 */
package com.sytetec.wxdiange.manager;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.sytetec.common.AsyncImageLoader;
import com.sytetec.wxdiange.api.WeixinApi;

/**
 * Shares to a WeChat chat or to Moments: a music message when there is a music URL, otherwise a
 * web page, with the image as thumbnail. WeChat's answer comes back through WXEntryActivity to
 * the listener, if one is set.
 */
public class ShareManager {

	public interface WechatShareListener {
		void onSuccess(BaseResp resp, Intent intent);

		void onCancel(BaseResp resp, Intent intent);
	}

	static ShareManager manager;

	WechatShareListener wechatShareListener;

	public static ShareManager get() {
		if (null == manager) {
			manager = new ShareManager();
		}
		return manager;
	}

	public WechatShareListener getWechatShareListener() {
		return wechatShareListener;
	}

	public void setWechatShareListener(WechatShareListener wechatShareListener) {
		this.wechatShareListener = wechatShareListener;
	}

	public void shareWechat(String title, String text, String webpageUrl,
			String imageUrl, String musicUrl) {
		share(title, text, webpageUrl, imageUrl, musicUrl,
				SendMessageToWX.Req.WXSceneSession);
	}

	public void shareWechatMoment(String title, String text, String webpageUrl,
			String imageUrl, String musicUrl) {
		share(title, text, webpageUrl, imageUrl, musicUrl,
				SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * The thumbnail is loaded off the main thread; the message is sent from the loader's callback,
	 * on the main thread.
	 */
	private void share(final String title, final String text,
			final String webpageUrl, String imageUrl, final String musicUrl,
			final int scene) {
		// Marked before the image loads, so the reply to this send is routed as a share even if
		// another request type was pending.
		WechatManager.get().setReqType(WechatManager.WECHAT_REQ_TYPE.WXSHARE);
		AsyncImageLoader.get().loadBitmapNoResize(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String url) {
						// Any non-null musicUrl, even an empty one, picks a music message;
						// webpageUrl is still passed along with it.
						if (musicUrl != null) {
							WeixinApi.sendMusic(webpageUrl, musicUrl, title, text, bitmap, scene);
						} else {
							WeixinApi.sendWebPage(webpageUrl, title, text, bitmap, scene);
						}
					}
				});
	}
}
