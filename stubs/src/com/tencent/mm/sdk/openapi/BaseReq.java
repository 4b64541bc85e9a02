// Stand-in for the old WeChat SDK's request base (com.tencent.mm.sdk.openapi). Here it is also
// the parent of modelbase.BaseReq, so one IWXAPIEventHandler serves both generations.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("wx_type", getType());
		bundle.putString("wx_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString("wx_transaction");
	}
}
