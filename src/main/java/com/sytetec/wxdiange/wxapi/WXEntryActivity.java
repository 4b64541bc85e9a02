/*
 * An activity that takes callbacks from the WeChat SDK and routes each response by the request
 * type held in WechatManager. onCreate registers the app, passes its launching intent to the SDK
 * and finishes at once, so it never shows UI. onNewIntent hands later intents to the same handler.
 * Successful bind responses go to AuthManager. Other successful responses go to the ShareManager
 * share listener when neither login nor bind is pending.
 */
package com.sytetec.wxdiange.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sytetec.wxdiange.manager.AuthManager;
import com.sytetec.wxdiange.manager.ShareManager;
import com.sytetec.wxdiange.manager.WechatManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WechatManager.WECHAT_APPID, false);
		api.registerApp(WechatManager.WECHAT_APPID);
		api.handleIntent(getIntent(), this);
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// setIntent is needed so that getIntent in onResp returns this new intent, which both the
		// share listener and the bind handling receive.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int code = resp.errCode;
		// Only ERR_OK counts as success; every other code, user cancel included, takes the else
		// branch.
		if (code == BaseResp.ErrCode.ERR_OK) {
			if(WechatManager.get().getReqType() == WechatManager.WECHAT_REQ_TYPE.WXLOGIN){
				handleWechatLogin(resp);
			} else if(WechatManager.get().getReqType() == WechatManager.WECHAT_REQ_TYPE.WXBIND){
				handleWechatBind(resp);
			} else if(ShareManager.get().getWechatShareListener() != null){
				ShareManager.get().getWechatShareListener().onSuccess(resp, getIntent());
			}
		} else {
			// Failed login and bind responses are dropped here, so only a share listener ever
			// hears about failures.
			if(WechatManager.get().getReqType() == WechatManager.WECHAT_REQ_TYPE.WXLOGIN||
					WechatManager.get().getReqType() == WechatManager.WECHAT_REQ_TYPE.WXBIND){
			
			} else if(ShareManager.get().getWechatShareListener() != null){
				ShareManager.get().getWechatShareListener().onCancel(resp, getIntent());
			}
		}
	}
	
	private void handleWechatLogin(BaseResp resp){
		
	}
	
	private void handleWechatBind(BaseResp resp){
		// The activity's intent is passed on, not the response object.
		AuthManager.get().onWechatBindResponse(getIntent());
	}
}
