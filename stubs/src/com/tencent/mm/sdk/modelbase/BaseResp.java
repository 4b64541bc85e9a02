// Stand-in for the WeChat SDK's response base (com.tencent.mm.sdk.modelbase).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp extends com.tencent.mm.sdk.openapi.BaseResp {

	public interface ErrCode {
		/**
		 * Only ERR_OK in this stub; the WeChat SDK's ErrCode also names the cancel and failure
		 * codes.
		 */
		int ERR_OK = 0;
	}
}
