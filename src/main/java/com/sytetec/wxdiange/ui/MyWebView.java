/*
 * Hosts an event's web page in a WebView and turns links clicked in that page into native actions:
 * sharing, opening a delivery or the player, logging in, or reloading an event. On the first
 * resume, the launching intent supplies the page, either as an event JSON, as an event id fetched
 * on a pool thread, or as a plain url. Each clicked link's host, path and query parameters are
 * copied into shared fields and into msp before MatchingHost dispatches on them. Share results are
 * uploaded in the background and posted through mHandler to the main thread, which then calls a
 * JavaScript success or failure function in the page.
 */
package com.sytetec.wxdiange.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.MusicShare;
import cn.sharesdk.MusicShareParams;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.sytetec.common.Env;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.MyEnv;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebView extends Base implements View.OnClickListener {
	enum SHARE_TYPE {
		SHARE_WX, SHARE_PENGYOU, SHARE_QQ, SHARE_SINA
	}

	/**
	 * Share parameters shared by link handling, the title-bar share button and the share menu;
	 * clicked links overwrite its fields.
	 */
	private MusicShareParams msp;
	private String host, path;
	/**
	 * eventid outlives single links: a clicked link replaces it only when its eventID parameter is
	 * non-empty, while the other three ids are reset on every link.
	 */
	private String eventid, deliveryid, packageid, songid;
	private boolean isInitialize;
	private WebView web;
	private String url, uid, title, description, imageUrl;
	private View view_loading;
	static String TAG = "MyWebView";
	/**
	 * Message codes handled by mHandler; the share codes carry the platform name as msg.obj.
	 */
	static final int RESPONSE_EVENT_SUCCESS = 2, RESPONSE_FAIL = -2,SHARE_SUCCESS=1,SHARE_FAILURE=-1;
	/**
	 * Names of JavaScript functions in the page. LOGIN_SUCCESS alone has no parentheses so the uid
	 * can be appended as the argument.
	 */
	static final String LOGIN_SUCCESS="onLoginSuccess",LOGIN_FAILURE="onLoginFailure()",
			SHARE_WEIXIN_SUCCESS="onShareToWeixinSuccess()",SHARE_WEIXIN_FAILURE="onShareToWeixinFailure()",
			SHARE_QQ_SUCCESS="onShareToQQSuccess()",SHARE_QQ_FAILURE="onShareToQQFailure()",
			SHARE_PENGYOUQUAN_SUCCESS="onShareToPengyouquanSuccess()",SHARE_PENGYOUQUAN_FAILURE="onShareToPengyouquanFailure()",
			SHARE_SINAWEIBO_SUCCESS="onShareToWeiboSuccess()",SHARE_SINAWEIBO_FAILURE="onShareToWeiboFailure()";

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		MobclickAgent.onError(this);
		web = (WebView) findViewById(R.id.webview);
		view_loading = findViewById(R.id.view_loading);
		WebSettings setting = web.getSettings();
		setting.setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Stops the current load before deciding, so a link the app handles natively
				// leaves the page as it was.
				view.stopLoading();
				Uri uri = Uri.parse(url);
				if (uri.isOpaque()) // mail, phone and script links the WebView loads itself
					return false;
				if (msp == null) {
					msp = new MusicShareParams();
				}
				host = uri.getHost();
				path = uri.getPath();
				// A blank eventID keeps the event id from the launch or from earlier links.
				if (uri.getQueryParameter("eventID") != null
						&& !"".equals(uri.getQueryParameter("eventID"))) {
					eventid = uri.getQueryParameter("eventID");
				}
				deliveryid = uri.getQueryParameter("deliveryID");
				packageid = uri.getQueryParameter("packageID");
				songid = uri.getQueryParameter("songID");
				msp.titleUrl = uri.getQueryParameter("link");
				msp.imageUrl = uri.getQueryParameter("image");
				msp.text = uri.getQueryParameter("text");
				msp.wechat_text = uri.getQueryParameter("text");
				msp.title = uri.getQueryParameter("title");
				msp.musicUrl = uri.getQueryParameter("musiclink");

				// MatchingHost runs first and returns true when the host is one of the app's own
				// action hosts; only otherwise is the link treated as a real address.
				if (!MatchingHost())
					// app links and APK downloads are handed to the system
					if (uri.getScheme().equals("yinyueshuo")
							|| (uri.getLastPathSegment() != null && uri
									.getLastPathSegment().endsWith(".apk"))) {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						MobclickAgent.onEvent(MyWebView.this,
								"openYinyueshuo", url);
					} else if((uri.getLastPathSegment() == null ||
							!uri.getLastPathSegment().equals("yys_down.php"))
							&& ("." + host).endsWith(C.DIANGE_HOST)){
					uid = MyEnv.get().getUid();
					if (url.indexOf("?") >= 0) {
						url += "&uid=" + uid;
					} else {
						url += "?uid=" + uid;
					}
					view.loadUrl(url, getHeader(url));
				} else {
					// yys_down.php and other hosts' pages the WebView loads itself
					return false;
				}
				// True tells the WebView the link was handled here, either natively or by the
				// explicit load above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				view_loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view_loading.setVisibility(View.GONE);
				// title is set only by init, so pages opened from a plain url take their title bar
				// text from the loaded page.
				if (title == null) {
					MyWebView.this.initTitleBarTitle(view.getTitle());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_titlebar_right:
			MobclickAgent.onEvent(this, "clickBtnShareFromWebView");
			ShareParams();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-registered on every resume, so this activity receives the results from the MusicShare
		// singleton while it is in front.
		MusicShare.getInstance().setmPlatformActionListener(mPlatformActionListener);
		// Guards against re-reading the intent each time the activity returns to the foreground.
		// Sources are tried in order: event JSON, then event id, then url.
		if (!isInitialize) {
			isInitialize = true;
			this.initTitleBarLeft(IBTN_TYPE.IBTN_BACK, null);
			String event = getIntent().getStringExtra("event");
			String eventId = getIntent().getStringExtra("eventid");
			String url = getIntent().getStringExtra("url");
			if (event != null && !"".equals(event)) {
				try {
					init(new JSONObject(event));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (eventId != null && !"".equals(eventId)) {
				eventid = eventId;
				getEvent(eventid);
				MobclickAgent.onEvent(this, "webpageOpenAppEvent", eventid);
			}else if(url != null && !"".equals(url)){
				this.url = url;
				web.loadUrl(url,getHeader(url));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Requires the keys id, title, description, icon and data.url. A missing key throws at that
	 * read, leaving earlier fields set and the page unloaded. Only event pages get the share
	 * button.
	 */
	private void init(JSONObject event) {
		try {
			JSONObject data = event.getJSONObject("data");
			eventid = event.getString("id");
			url = data.getString("url");
			title = event.getString("title");
			description = event.getString("description");
			imageUrl = event.getString("icon");
			uid = MyEnv.get().getUid();

			if (url.indexOf("?") >= 0) {
				url += "&uid=" + uid;
			} else {
				url += "?uid=" + uid;
			}
			initTitleBarTitle(title);
			initTitleBarRight(IBTN_TYPE.IBTN_SHARE, this);
			web.loadUrl(url, getHeader(url));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * DiangeApi is called off the main thread. The result reaches init through mHandler, because
	 * the WebView and title bar must be touched on the main thread.
	 */
	private void getEvent(final String eventId) {
		view_loading.setVisibility(View.VISIBLE);
		Runnable eventTask = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject data = DiangeApi.getEventById(eventId);
					// A failure is signalled only through JSONException; that path hides the
					// loading view in mHandler.
					if (data != null) {
						msg.what = RESPONSE_EVENT_SUCCESS;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = RESPONSE_FAIL;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				}
			}
		};
		DefaultThreadPool.getInstance().execute(eventTask);
	}

	/**
	 * The token is generated from the exact url being loaded, including any uid already appended,
	 * so callers must pass the final url.
	 */
	private Map<String, String> getHeader(String url) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-MUSIC-CLIENT-OS", "android");
		headers.put("X-MUSIC-WXTOKEN", DiangeApi.generateToken(url));
		headers.put("X-MUSIC-CLIENT-VERSION", Env.get().getVersionName());
		headers.put("X-MUSIC-API-VERSION", "1");
		headers.put("X-MUSIC-CLIENT-OS", "android");
		return headers;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and only leaves the activity when no
		// history remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Reads host, path and the id fields set by the caller just before. Returns false only for
	 * unrecognised hosts. A login link while already logged in still counts as handled and does
	 * nothing.
	 */
	private boolean MatchingHost() {
		boolean flag = true;
		if ("share".equals(host)) {
			MobclickAgent.onEvent(this, "clickShareFromEvent");
			// Stores the event id under the field's own name enentid, which ShareParams leaves
			// alone once set.
			msp.enentid = eventid;
			// An unrecognised share path shares nothing but still logs an empty platform name.
			String platform="";
			if (path.equals("/qq/")) {
				this.Share(SHARE_TYPE.SHARE_QQ);
				platform="QQ";
			} else if (path.equals("/weixin/")) {
				this.Share(SHARE_TYPE.SHARE_WX);
				platform="Wechat";
			} else if (path.equals("/pengyouquan/")) {
				this.Share(SHARE_TYPE.SHARE_PENGYOU);
				platform="WechatMoments";
			} else if (path.equals("/weibo/")) {
				this.Share(SHARE_TYPE.SHARE_SINA);
				platform="SinaWeibo";
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("platform", platform);
			MobclickAgent.onEvent(this, "eventShare", map);
		} else if ("delivery".equals(host) && packageid != null) {
			Intent intent = new Intent(this, Delivery.class);
			// The literal "null" is excluded as well as empty, since ids can arrive as that text.
			if (eventid != null && !"".equals(eventid) && !"null".equals(eventid)) {
				intent.putExtra("eventId", eventid + "");
			}
			intent.putExtra("packetid", packageid);
			intent.putExtra("custom", false);
			startActivity(intent);
			MobclickAgent.onEvent(this, "eventOpenDelivery");
		} else if ("play".equals(host)
				&& (songid != null || deliveryid != null)) {
			player(songid, deliveryid);
			MobclickAgent.onEvent(this, "eventOpenPlayer");
		} else if ("login".equals(host)) {
			if (!MyEnv.get().isWechatLoginFlag()) {
				this.goLogin();
				MobclickAgent.onEvent(this, "eventQQLogin");
			}
		} else if ("event".equals(host)) {
			getEvent(eventid);
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Runs only for a known event. The description is preferred as share text; otherwise
	 * share_text is formatted with the title and page url, and the WeChat text comes from
	 * share_wechat_text.
	 */
	private void ShareParams(){
		if (eventid != null && !"".equals(eventid)) {
			String text = this.getString(R.string.share_text);
			String wechat_text = this.getString(R.string.share_wechat_text);
			// Formats with this.url, which init has already extended with the uid.
			text = String.format(text, title, this.url);
			if (msp == null) {
				msp = new MusicShareParams();
			}
			if (msp.enentid == null) {
				msp.enentid = eventid;
			}
			msp.title = title;
			msp.titleUrl = url;
			if (description != null && !"".equals(description) && !"null".equals(description)) {
				msp.text = description;
				msp.wechat_text = description;
			} else {
				msp.text = text;
				msp.wechat_text = wechat_text;
			}
			msp.imageUrl = imageUrl;
			this.openShareMenu();
		}
	}
	
	protected void Share(SHARE_TYPE type) {
		String platform = "";
		switch (type) {
		case SHARE_WX:
			platform = "Wechat";
			break;
		case SHARE_PENGYOU:
			platform = "WechatMoments";
			break;
		case SHARE_QQ:
			platform = "QQ";
			break;
		case SHARE_SINA:
			platform = "SinaWeibo";
			break;
		}
		if (msp != null) {
			// The image is fetched to a local file for the share SDK. If that throws, it is logged
			// and the share goes ahead without imagePath.
			try {
				msp.imagePath = Util.getFileFromUrl(msp.imageUrl);
			} catch (Exception e) {
				Log.e("BaseActivity_OpenShareMenu", e.getMessage(), e);
			}
			MusicShare.getInstance().showShare(getApplicationContext(), platform,msp);
			MobclickAgent.onEvent(this, "share", platform);
		}
	}

	private PlatformActionListener mPlatformActionListener=new PlatformActionListener() {
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			// Errors are posted as failures straight away, but completion is reported only after
			// the server accepts the upload in shareResultUpload.
			Message msg=new Message();
			msg.what=SHARE_FAILURE;
			msg.obj=plat.getName();
			mHandler.sendMessage(msg);
			if(t!=null)
			t.printStackTrace();
		}
		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			// eventid must parse as an int here. Shares with no event id report nothing to the
			// page.
			if(eventid!=null)
				shareResultUpload(Integer.parseInt(eventid), plat.getName());
		}
		
		@Override
		public void onCancel(Platform plat, int action) {
		}
	};
	/**
	 * Created with the activity on the main thread, so the messages posted by pool threads are
	 * handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_EVENT_SUCCESS:
				MyWebView.this.init((JSONObject) msg.obj);
				break;
			case RESPONSE_FAIL:
				// Only hides the spinner; the page is left as it was.
				view_loading.setVisibility(View.GONE);
				break;
			case SHARE_SUCCESS:
				successCallback(msg.obj.toString());
				break;
			case SHARE_FAILURE:
				failCallback(msg.obj.toString());
				break;
			default:;
			}
		};
	};
    /**
     * The position of each item in this array is the which index mapped to platform names below,
     * so reorder both together.
     */
    protected void openShareMenu(){
        	CharSequence[] items = { 
					getString(R.string.share_to_wx),
					getString(R.string.share_to_pengyou),
					getString(R.string.share_to_qq),
					getString(R.string.share_to_qzone),
					getString(R.string.share_to_sina),
					getString(R.string.share_to_renren),
					getString(R.string.share_more)};

            new AlertDialog.Builder(this)
            .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
			    	String platform="";
            		switch(which){
            		case 0:
            			platform="Wechat";
            			break;
            		case 1:
            			platform="WechatMoments";
            			break;
            		case 2:
            			platform="QQ";
            			break;
            		case 3:
            			platform="QZone";
            			break;
            		case 4:
            			platform="SinaWeibo";
            			break;
            		case 5:
            			platform="Renren";
            			break;
            		case 6:
            			// The last item uses the system send intent rather than the share SDK,
            			// with msp.text and the downloaded image, and returns early to skip the
            			// SDK path.
            			if (msp != null) {		
            				Intent intent=new Intent(Intent.ACTION_SEND);  
    						intent.putExtra(Intent.EXTRA_TEXT, msp.text);   
            				intent.setType("image/*"); 
            				try{
            					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(Util.getFileFromUrl(msp.imageUrl)));
            				}catch(Exception e){
            					Log.e("BaseActivity_OpenShareMenu", e.getMessage(), e);
            				}
            				Intent.createChooser(intent, msp.text);
            				startActivity(intent);
            			}
            			return;
            		}
            		// For QZone and Renren, successCallback and failCallback have no page
            		// function, so the page hears nothing of the result.
            		if(MyWebView.this.msp!=null){
            		  try{
            			  MyWebView.this.msp.imagePath=Util.getFileFromUrl(MyWebView.this.msp.imageUrl);
    				  }catch(Exception e){
    					  Log.e("BaseActivity_OpenShareMenu", e.getMessage(), e);
    				  }
            		  MusicShare.getInstance().showShare(getApplicationContext(),platform,msp);
            		  MobclickAgent.onEvent(MyWebView.this, "share",platform);
            		}
                }
            })
            .create()
            .show();
    }
	
	
	public void wxpackage(String packageid) {
		new AsyncTask<String, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(final String... params) {
				JSONObject result = null;
				// doInBackground runs off the main thread, so the loading indicator is shown
				// through runOnUiThread.
				MyWebView.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.showLoading(MyWebView.this);
					}
				});
				try {
					result = DiangeApi.wxpackage(params[0]);
				} catch (JSONException e) {
					Log.e("Search", e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(final JSONObject result) {
				if (result != null) {
					// Copies message, template and song into a nested data object before the
					// result is handed to Delivery as a packet string. If any key is missing, the
					// copy stops there and the packet is still sent.
					JSONObject data=new JSONObject();
					try {
						data.put("message", result.getString("message"));
						data.put("template",result.getJSONObject("template"));
						data.put("song", result.getJSONObject("song"));
						result.put("data", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(MyWebView.this,Delivery.class);
					intent.putExtra("packet", result.toString());
					intent.putExtra("custom", false);
					MyWebView.this.startActivity(intent);
				}
				MyWebView.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.hideLoading();
					}
				});
			}
		}.execute(packageid);


	}

	/**
	 * Either id may be null; MatchingHost only requires one of them.
	 */
	public void player(String sid, String deliveryid) {
		Intent intent = new Intent(MyWebView.this, Player.class);
		intent.putExtra("sid", sid);
		intent.putExtra("deliveryid", deliveryid);
		startActivity(intent);
	}

	private void goLogin() {
		MyEnv.get().wechatLogin(this, new MyEnv.LoginCallback() {

			@Override
			public void callback() {
				// With uid 42 this runs javascript:onLoginSuccess(42) in the page.
				web.loadUrl("javascript:" + LOGIN_SUCCESS + "("
						+ MyEnv.get().getUid() + ")");
			}

			@Override
			public void fail() {
				web.loadUrl("javascript:" + LOGIN_FAILURE);
			}
		});
	}
	
	private void shareResultUpload(final int eventid,final String platform) {
		Runnable uploadTask = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject data = DiangeApi.shareResultUpload(eventid);
					// Success only when the server returns result equal to 1. Any other reply, a
					// null reply or an exception counts as a failure for the same platform.
					if (data != null && data.has("result") && data.getInt("result") == 1) {
						msg.what = SHARE_SUCCESS;
						msg.obj=platform;
						mHandler.sendMessage(msg);
					}else{
						msg.what = SHARE_FAILURE;
						msg.obj=platform;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what = SHARE_FAILURE;
					msg.obj=platform;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		};
		DefaultThreadPool.getInstance().execute(uploadTask);
	}
     
	/**
	 * Maps SDK platform names to page callbacks. Names without a mapping produce no JavaScript
	 * call.
	 */
	private void successCallback(String platform){
		String function=null;
		if("QQ".equals(platform)){
			function=SHARE_QQ_SUCCESS;
		}else if("Wechat".equals(platform)){
			function=SHARE_WEIXIN_SUCCESS;
		}else if("WechatMoments".equals(platform)){
			function=SHARE_PENGYOUQUAN_SUCCESS;
		}else if("SinaWeibo".equals(platform)){
			function=SHARE_SINAWEIBO_SUCCESS;
		}
		if(function!=null)
			web.loadUrl("javascript:"+function);
	}
    private void failCallback(String platform){
    	String function=null;
    	if("QQ".equals(platform)){
    		function=SHARE_QQ_FAILURE;
    	}else if("Wechat".equals(platform)){
    		function=SHARE_WEIXIN_FAILURE;
    	}else if("WechatMoments".equals(platform)){
    		function=SHARE_PENGYOUQUAN_FAILURE;
    	}else if("SinaWeibo".equals(platform)){
    		function=SHARE_SINAWEIBO_FAILURE;
    	}
    	if(function!=null)
    		web.loadUrl("javascript:"+function);
    }
	
    @Override
	public void onBackPressed(){
    	super.onBackPressed();
    	// When opened from a web link through this action, Home is started so leaving the page
    	// does not leave the app.
    	if("android.intent.action.WEBPAGE".equals(getIntent().getAction())){
    		Intent intent=new Intent(this,Home.class);
        	startActivity(intent);
    	}
    	finish();
    }  
}
