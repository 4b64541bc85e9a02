/*
 * Keeps one process-wide WeChat API handle and a marker of what the last request was for; reqType
 * stays null until a login, bind or share sets it, and each new request overwrites it.
 */
package com.sytetec.wxdiange.manager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sytetec.wxdiange.api.WeixinApi;
import com.sytetec.wxdiange.common.MyEnv;

/**
 * Holds the app's IWXAPI and the type of the last request sent to WeChat, so that
 * WXEntryActivity can route the answer to sign-in or to sharing.
 */
public class WechatManager {

	public static final String WECHAT_APPID = WeixinApi.key;

	public enum WECHAT_REQ_TYPE {
		WXLOGIN, WXBIND, WXSHARE
	}

	static WechatManager manager;

	IWXAPI api;
	WECHAT_REQ_TYPE reqType;

	public static WechatManager get() {
		if (null == manager) {
			manager = new WechatManager();
		}
		return manager;
	}

	/**
	 * Created and registered with the app id on first use.
	 */
	public IWXAPI getApi() {
		if (api == null) {
			// The third argument asks the SDK to check the app signature; registering right after
			// creation lets every later send use the app id.
			api = WXAPIFactory.createWXAPI(MyEnv.get().getContext(),
					WECHAT_APPID, true);
			api.registerApp(WECHAT_APPID);
		}
		return api;
	}

	public WECHAT_REQ_TYPE getReqType() {
		return reqType;
	}

	public void setReqType(WECHAT_REQ_TYPE reqType) {
		this.reqType = reqType;
	}
}
