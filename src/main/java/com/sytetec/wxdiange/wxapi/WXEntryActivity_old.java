/*
 * Receives WeChat SDK intents: onCreate and onNewIntent hand the intent to the shared API, which
 * calls back onReq or onResp. onReq marks the app as started from WeChat and stores the intent
 * extras. For request types 3 and 4 it opens Main after a delay. onResp simply closes the
 * activity.
 */
package com.sytetec.wxdiange.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.sytetec.wxdiange.Main;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.api.WeixinApi;
import com.sytetec.wxdiange.common.MyEnv;
import com.umeng.analytics.MobclickAgent;

public class WXEntryActivity_old extends Activity implements IWXAPIEventHandler {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		WeixinApi.getApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes onReq's getIntent() read this new intent's extras, not
		// the ones from launch.
		setIntent(intent);
		WeixinApi.getApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		MobclickAgent.onEvent(this,"startFromWX");
		MyEnv.get().setStartupByWX(true);
		// Extras are recorded for every request type, including those the switch ignores.
		MyEnv.get().setWxbundle(this.getIntent().getExtras());
		switch (req.getType()) {
		case 3: // get message from WeChat
			go();
			break;
		case 4: // show message from WeChat
			go();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		MobclickAgent.onEvent(this,"backFromWx");
		finish();
	}

	/**
	 * Posts to the main thread's handler; after the delay it starts Main and finishes, so this
	 * splash screen leaves the back stack.
	 */
	private void go() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(getApplication(), Main.class));
				finish();
			}
		}, 888);
	}
}
