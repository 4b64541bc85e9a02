// Stand-in for the WeChat SDK's API factory. The WeChat app is not here, so the API plays its
// part as far as the app sees it: sendReq answers at once by starting the app's
// <package>.wxapi.WXEntryActivity with WeChat's response in the extras (a share succeeds; a
// sign-in gives the code in the system property stub.wechat.code, default "wechat-code-1"), and
// handleIntent turns those extras back into onResp (or onReq, for a request from WeChat).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * The app id and checkSignature are ignored here; the SDK keeps the id for the requests it
	 * sends to WeChat.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(context);
	}

	private static class WXAPI implements IWXAPI {

		private Context context;

		WXAPI(Context context) {
			this.context = context;
		}

		/**
		 * Always true here, even with no WeChat on the device; the SDK registers the id with
		 * WeChat.
		 */
		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return false;
			}
			switch (extras.getInt("wx_type")) {
			case SendAuth.TYPE:
				handler.onResp(new SendAuth.Resp(extras));
				return true;
			case SendMessageToWX.TYPE:
				handler.onResp(new SendMessageToWX.Resp(extras));
				return true;
			case GetMessageFromWX.TYPE:
				handler.onReq(new GetMessageFromWX.Req(extras));
				return true;
			default:
				return false;
			}
		}

		@Override
		public boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
			BaseResp resp;
			if (req instanceof SendAuth.Req) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = System.getProperty("stub.wechat.code", "wechat-code-1");
				auth.state = ((SendAuth.Req) req).state;
				resp = auth;
			} else if (req instanceof SendMessageToWX.Req) {
				resp = new SendMessageToWX.Resp();
			} else {
				return false;
			}
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			resp.transaction = req.transaction;
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			context.startActivity(intent);
			return true;
		}

		/**
		 * Sends nothing here and reports success; the SDK hands the response to WeChat.
		 */
		@Override
		public boolean sendResp(com.tencent.mm.sdk.modelbase.BaseResp resp) {
			return true;
		}
	}
}
