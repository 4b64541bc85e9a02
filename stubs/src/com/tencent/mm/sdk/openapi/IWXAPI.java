// Stand-in for the WeChat SDK's API handle; WXAPIFactory makes it.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req);

	boolean sendResp(com.tencent.mm.sdk.modelbase.BaseResp resp);
}
