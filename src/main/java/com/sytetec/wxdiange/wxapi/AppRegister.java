/*
 * A broadcast receiver that, for any broadcast it receives, creates a WeChat SDK API object keyed
 * by WeixinApi.key and registers the app under that key.
 */
package com.sytetec.wxdiange.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sytetec.wxdiange.api.WeixinApi;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WeixinApi.key);
		api.registerApp(WeixinApi.key);
	}
}
