// Stand-in for the WeChat SDK's request from WeChat for a message, and the app's reply.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class GetMessageFromWX {

	public static final int TYPE = 3;

	public static class Req extends BaseReq {

		public Req(Bundle bundle) {
			if (bundle != null) {
				fromBundle(bundle);
			}
		}

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
