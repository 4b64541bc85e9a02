// Stand-in for the old WeChat SDK's response base (com.tencent.mm.sdk.openapi). Here it is also
// the parent of modelbase.BaseResp, so one IWXAPIEventHandler serves both generations.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("wx_type", getType());
		bundle.putInt("wx_err_code", errCode);
		bundle.putString("wx_err_str", errStr);
		bundle.putString("wx_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("wx_err_code");
		errStr = bundle.getString("wx_err_str");
		transaction = bundle.getString("wx_transaction");
	}
}
