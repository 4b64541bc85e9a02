// Stand-in for the WeChat SDK's handler of what WeChat sends back. It carries both generations'
// methods as defaults: the modelbase ones hand on to the old openapi ones, so a handler written
// for either generation hears what IWXAPI.handleIntent delivers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	default void onReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
		onReq((BaseReq) req);
	}

	default void onResp(com.tencent.mm.sdk.modelbase.BaseResp resp) {
		onResp((BaseResp) resp);
	}

	/**
	 * These are empty defaults here; the SDK's interface leaves both abstract, so a handler must
	 * define them.
	 */
	default void onReq(BaseReq req) {
	}

	default void onResp(BaseResp resp) {
	}
}
