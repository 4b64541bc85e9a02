/*
 * Shows an event page in a WebView and turns special links on that page into app actions. The
 * event arrives either as JSON in the intent or as an id that getEvent fetches on a thread pool;
 * both paths end in init, which appends the uid and loads the page with signed headers.
 * shouldOverrideUrlLoading copies each link's query into fields and msp, then MatchingHost
 * dispatches the share, delivery, play, login and event hosts. Background results come back
 * through mHandler on the main thread, and share and login outcomes are reported to the page by
 * calling its JavaScript functions.
 */
package com.sytetec.wxdiange;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.MusicShare;
import cn.sharesdk.MusicShareParams;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.BaseActivity;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.common.Template;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebView extends BaseActivity{
	static String TAG = "MyWebView";
	/**
	 * Message codes read by mHandler. Fetch and share results go through the same handler, so the
	 * values must stay distinct; RESPONSE_FAIL has no case there and ends in the default branch.
	 */
	static final int RESPONSE_EVENT_SUCCESS = 2;
	static final int RESPONSE_FAIL = -2;
	static final int SHARE_SUCCESS = 1;
	static final int SHARE_FAILURE = -1;
	JSONObject event;
	WebView web;
	View view_loading;
	String title;
	String description;
	String imageUrl;
	/**
	 * Page address with the uid appended by init. ShareParams reuses it as the shared link and
	 * inside the share text.
	 */
	String url;
	/**
	 * Both are written by shouldOverrideUrlLoading just before MatchingHost reads them, so
	 * MatchingHost depends on that call order.
	 */
	String host;
	String path;
	String songid;
	String packageid;
	String deliveryid;
	String eventid;
	String uid;
	MyWebView instance;
	/**
	 * Share parameters. They are created lazily by the link handler or by ShareParams, and every
	 * intercepted link overwrites them.
	 */
	MusicShareParams msp;
	
	/**
	 * JavaScript functions on the page that report results. LOGIN_SUCCESS has no parentheses
	 * because qqLogin appends the uid as the argument, for example onLoginSuccess(42).
	 */
	static final String LOGIN_SUCCESS = "onLoginSuccess";
	static final String LOGIN_FAILURE = "onLoginFailure()";;
	static final String SHARE_QQ_FAILURE = "onShareToQQFailure()";
	static final String SHARE_QQ_SUCCESS = "onShareToQQSuccess()";
	static final String SHARE_WEIXIN_FAILURE = "onShareToWeixinFailure()";
	static final String SHARE_WEIXIN_SUCCESS = "onShareToWeixinSuccess()";
	static final String SHARE_PENGYOUQUAN_FAILURE = "onShareToPengyouquanFailure()";
	static final String SHARE_PENGYOUQUAN_SUCCESS = "onShareToPengyouquanSuccess()";
	static final String SHARE_SINAWEIBO_FAILURE = "onShareToWeiboFailure()";
	static final String SHARE_SINAWEIBO_SUCCESS = "onShareToWeiboSuccess()";
	
	/**
	 * Receives share results from the platforms and is installed on MusicShare in onResume. Errors
	 * are posted through mHandler, so the page callback runs on the main thread.
	 */
	private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			Message msg = new Message();
			msg.what = SHARE_FAILURE;
			msg.obj = plat.getName();
			mHandler.sendMessage(msg);
			if(t != null){
				t.printStackTrace();
			}
		}

		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			// Completion is not reported to the page here. The result is first uploaded, and the
			// server reply decides between the success and failure callbacks.
			if(eventid != null){
				// Integer.parseInt throws NumberFormatException for a non-numeric eventid, and
				// nothing here catches it.
				shareResultUpload(Integer.parseInt(eventid), plat.getName());
			}
		}

		// A cancelled share produces no page callback.
		@Override
		public void onCancel(Platform plat, int action) {
			
		}
		
	};

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView. setFeatureInt afterwards installs
		// the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.webview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		MobclickAgent.onError(this);
		web = (WebView) findViewById(R.id.webview);
		view_loading = findViewById(R.id.view_loading); 
		web.getSettings().setJavaScriptEnabled(true);
		// Full event JSON takes priority over an event id. If neither extra is present, no page is
		// loaded.
		String event = getIntent().getStringExtra("event");
		String eventId = getIntent().getStringExtra("eventid");
		if(event != null && !"".equals(event)){
			try {
				// Malformed JSON is only logged, and the WebView stays empty.
				init(new JSONObject(event));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(eventId != null && !"".equals(eventId)){
			eventid = eventId;
			getEvent(eventid);
			MobclickAgent.onEvent(this, "webpageOpenAppEvent", eventid);
		}
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.stopLoading();
				Uri uri = Uri.parse(url);
				if (uri.isOpaque()) { // mail, phone and script links the WebView loads itself
					return false;
				}
				if(msp == null){
					msp = new MusicShareParams();
				}
				// Every intercepted hierarchical link overwrites these fields, so a missing
				// parameter becomes null. eventid is only replaced when the link carries a
				// non-empty value.
				host = uri.getHost();
				path = uri.getPath();
				if (uri.getQueryParameter("eventID") != null && !"".equals(uri.getQueryParameter("eventID"))) {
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
				// MatchingHost returns true when it has consumed a custom host. The method then
				// returns true so the WebView does not navigate.
				if (!MatchingHost()) {
					// Links with the yinyueshuo scheme or ending in .apk, such as .../app.apk, are
					// handed to another app through ACTION_VIEW.
					if(uri.getScheme().equals("yinyueshuo") || (uri.getLastPathSegment()!=null&&uri.getLastPathSegment().endsWith(".apk"))){
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						MobclickAgent.onEvent(MyWebView.this, "openYinyueshuo", url);
					} else if ((uri.getLastPathSegment() == null || !uri.getLastPathSegment().equals("yys_down.php"))
							&& ("." + host).endsWith(C.DIANGE_HOST)) {
						// Pages whose host ends with C.DIANGE_HOST are reloaded by hand so the uid
						// and headers are added.
						uid = MyEnv.get().getUid();
						// This changes the url parameter, which shadows the field, so the field is
						// untouched. For example, h/p?a=1 becomes h/p?a=1&uid=42, and h/p becomes
						// h/p?uid=42.
						if (url.indexOf("?") >= 0) {
							url = url + "&uid=" + uid;
						} else {
							url = url + "?uid=" + uid;
						}
						view.loadUrl(url, getHeader(url));
					} else {
						// yys_down.php and other hosts' pages the WebView loads itself
						return false;
					}
				}
				// True tells the WebView the link was handled here, so it does not load the link
				// itself.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown when each page starts and hidden again in onPageFinished.
				view_loading.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view_loading.setVisibility(View.GONE);
			}
		});
		initializeTitleButton();
	}
	
	/**
	 * The keys are read in order: id, url, title, description, icon. A missing key throws, which
	 * leaves the earlier fields updated and skips loading the page.
	 */
	private void init(JSONObject event){
		this.event = event;
		try {
			JSONObject data = event.getJSONObject("data");
			eventid = event.getString("id");
			url = data.getString("url");
			title = event.getString("title");
			description = event.getString("description");
			imageUrl = event.getString("icon");
			uid = MyEnv.get().getUid();
			if (url.indexOf("?") >= 0) {
				url = url + "&uid=" + uid;
			} else {
				url = url + "?uid=" + uid;
			}
			web.loadUrl(url, getHeader(url));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The network call runs on a pool thread. The result is posted to mHandler, so init touches
	 * the WebView on the main thread. The loading view shown here is hidden by onPageFinished once
	 * init loads the page.
	 */
	private void getEvent(final String eventId) { 
		view_loading.setVisibility(View.VISIBLE);
		Runnable eventTask = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject data = DiangeApi.getEventById(eventId);
					msg.what = RESPONSE_EVENT_SUCCESS;
					msg.obj = data;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = RESPONSE_FAIL;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				}
			}
		};
		// Only JSONException from the fetch is turned into a RESPONSE_FAIL message.
		DefaultThreadPool.getInstance().execute(eventTask);;
	}

	/**
	 * The token is computed from the exact URL being loaded, including the appended uid, so it
	 * must be built after the uid is added. The second put of the OS header overwrites the first
	 * with the same value.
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
		// Back moves through the WebView history first. Only when there is no history does the key
		// reach the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			web.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_EVENT_SUCCESS:
				// The JSON object fetched by getEvent goes through the same init path as JSON
				// passed in the intent.
				init((JSONObject)msg.obj);
				break;
			case SHARE_SUCCESS:
				successCallback(msg.obj.toString());
				break;
			case SHARE_FAILURE:
				failCallback(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The back button finishes the activity. The share button builds share parameters from the
	 * current event and opens the share menu.
	 */
	private void initializeTitleButton() {
		UIUtils.enableTitleButton(findViewById(R.id.back), R.drawable.back_down,
				R.drawable.back_up, new TitleTouchListener() {
					@Override
					public void run() {
						MyWebView.this.finish();
					}
				});
		TitleTouchListener listener = new TitleTouchListener() {
			@Override
			public void run() {
				MobclickAgent.onEvent(MyWebView.this, "clickBtnShareFromWebView");
				ShareParams();
			}
		};
		UIUtils.enableTitleButton(findViewById(R.id.share), R.drawable.titleshare_down,
				R.drawable.titleshare_up, listener);
	}

	/**
	 * 判断host
	 */
	private boolean MatchingHost() {
		// Handles the custom hosts and returns true for them. Delivery and play need their ids;
		// without them they fall through to false, and the link is treated as an ordinary page.
		if ("share".equals(host)) { // 分享
			MobclickAgent.onEvent(this, "clickShareFromEvent");
			msp.enentid = eventid;
			setMusicShareParams(msp);
			// For an unknown path, platform stays empty and nothing is shared, yet the event is
			// still logged and true is returned.
			String platform = "";
			if (path.equals("/qq/")) {
				Share(SHARE_TYPE.SHARE_QQ);
				platform = "QQ";
			} else if (path.equals("/weixin/")) {
				Share(SHARE_TYPE.SHARE_WX);
				platform = "Wechat";
			} else if (path.equals("/pengyouquan/")) {
				Share(SHARE_TYPE.SHARE_PENGYOU);
				platform = "WechatMoments";
			} else if (path.equals("/weibo/")) {
				Share(SHARE_TYPE.SHARE_SINA);
				platform = "SinaWeibo";
			}
			MobclickAgent.onEvent(this, "eventShare", platform);
		} else if ("delivery".equals(host) && packageid != null) { // 直接下歌
			wxpackage(packageid);
			MobclickAgent.onEvent(this, "eventOpenDelivery", packageid);
		} else if ("play".equals(host) && (songid != null || deliveryid != null)) {// 直接播放
			player(songid, deliveryid);
			MobclickAgent.onEvent(this, "eventOpenPlayer", songid);
		} else if ("login".equals(host)) { // QQ登录
			// When the login flag is already set, the link is still consumed but nothing happens.
			if(!MyEnv.get().isQQLoginFlag()){
				qqLogin();
				MobclickAgent.onEvent(this, "eventQQLogin");
			}
		} else if ("event".equals(host)){
			// Re-fetches the event using eventid, which may have been set by this link or an
			// earlier one.
			getEvent(eventid);
		}else {
			return false;
		}
		return true;
	}

	private void ShareParams() {
		// Does nothing until an event id is known, whether from the intent, a fetch or a link.
		if(eventid != null && !"".equals(eventid)){
			String text = getString(R.string.share_text);
			String wechat_text = getString(R.string.share_wechat_text);
			// Fills the share_text format arguments with title and url, in that order.
			text = String.format(text,title,url);
			if(msp==null){
				msp = new MusicShareParams();
			}
			// An event id set earlier by a share link is kept.
			if(msp.enentid == null ){
				msp.enentid = eventid;
			}
			msp.title = title;
			msp.titleUrl = url;
			// The literal string null is also rejected, so a description of null falls back to the
			// formatted resource texts.
			if(description != null && !"".equals(description) && !"null".equals(description)){
				msp.text = description;
				msp.wechat_text = description;
			}else{
				msp.text = text;
				msp.wechat_text = wechat_text;
			}
			msp.imageUrl = imageUrl;
			setMusicShareParams(msp);
			openShareMenu();
		}
	}

	/**
	 * Fetches the package off the main thread, then builds a Delivery intent from its song and
	 * template. doInBackground runs on a worker thread, so the loading dialog is shown through
	 * runOnUiThread.
	 */
	public void wxpackage(final String packageid) { // 直接下歌
		final MyWebView activity = this;
		AsyncTask<String, Integer, JSONObject> wxpackage = new AsyncTask<String, Integer, JSONObject>() {
			
			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject result = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.showLoading(activity);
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
			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					Intent intent;
					try {
						intent = new Intent(MyWebView.this.getApplicationContext(), Delivery.class);
						JSONObject song = result.getJSONObject("song");
						intent.putExtra("sid", song.getString("id"));
						intent.putExtra("eventId", ""+eventid);
						intent.putExtra("identity", song.getString("identity"));
						// The one-argument URLDecoder.decode uses the platform default charset.
						intent.putExtra("name", URLDecoder.decode(song.getString("name")));
						intent.putExtra("artist_name", URLDecoder.decode(song.getString("artist_name")));
						intent.putExtra("album_name", URLDecoder.decode(song.getString("album_name")));
						intent.putExtra("cover", song.getString("cover"));
						intent.putExtra("url", song.getString("url"));
						intent.putExtra("identifier", "true");
						intent.putExtra("template_id",""+result.getJSONObject("template").getInt("id"));
						intent.putExtra("message", result.getString("message"));
						
						JSONObject template = result.getJSONObject("template");
						// If any template field is missing, the default Template built here is
						// used instead.
						Template tmp = new Template();
						try {
							tmp = new Template(template.getInt("id"),
									"internet" + template.getInt("id"),
									template.getString("thumbnail"),
									template.getString("cover"),
									template.getInt("image_width"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Templates that are already local start Delivery at once.
						if (tmp.isLocal()) {
							HashMap<String,String> map = new HashMap<String,String>();
							map.put("templateId", ""+tmp.getId());
							MobclickAgent.onEvent(MyWebView.this, "didSelectTemplate", map);
							MyWebView.this.setResult(RESULT_OK, intent);
							startActivity(intent);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Util.showLoading(activity,getString(R.string.download_loading));
								}
							});
							// A remote template is saved, and its thumbnail and cover are
							// preloaded. Delivery starts only from the cover callback; the
							// thumbnail callback does nothing.
							tmp.save();
							AsyncImageLoader asyncImageLoader = AsyncImageLoader.get();
							asyncImageLoader.loadBitmapNoResize(
									tmp.getThumbnail(),
									new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(Bitmap image,
												String imageUrl) {
										}
									});
							asyncImageLoader.loadBitmapNoResize(
									tmp.getCover(), new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(Bitmap image,
												String imageUrl) {
											MyWebView.this
													.startActivity(intent);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Util.hideLoading();
												}
											});
										}
									});
						}
					} catch (Exception e) {
						Log.e("Search", e.getMessage(), e);
					}
				}
				// Runs whether or not the fetch returned a result.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.hideLoading();
					}
				});
			}
		};
		wxpackage.execute(packageid);
	}

	/**
	 * One of the two ids may be null; MatchingHost only calls this when at least one is present.
	 */
	public void player(String sid, String deliveryid) {
		Intent intent = new Intent(this, Player.class);
		intent.putExtra("sid", sid);
		intent.putExtra("deliveryid", deliveryid);
		startActivity(intent);
	}

	/**
	 * 登录
	 */
	private void qqLogin() {
		// Login results go back to the page's JavaScript. The uid is inserted as the function
		// argument without quotes.
		MyEnv.get().qqLogin(this, new MyEnv.LoginCallback() {
			@Override
			public void callback() {
				web.loadUrl("javascript:"+LOGIN_SUCCESS+"("+MyEnv.get().getUid()+")");
			}
			@Override
			public void fail() {
				web.loadUrl("javascript:"+LOGIN_FAILURE);
			}
		});
	}

	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// The listener is set again on every resume, so MusicShare's singleton sends results to
		// this activity.
		MusicShare.getInstance().setmPlatformActionListener(mPlatformActionListener);
		// The title comes from the intent extra. When it is absent, the layout's default text
		// stays.
		String title = getIntent().getStringExtra("title");
		TextView t = (TextView)findViewById(R.id.title);
		if(title !=  null){
			t.setText(title);
		}
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * SHARE_SUCCESS is sent only when the server replies with result equal to 1. Any other reply,
	 * or any exception, becomes SHARE_FAILURE for the same platform.
	 */
	private void shareResultUpload(final int eventid,final String platform){
		Runnable uploadTask = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject data = DiangeApi.shareResultUpload(eventid);
					if(data != null && data.has("result") && data.getInt("result") == 1){
						msg.what = SHARE_SUCCESS;
						msg.obj = platform;
						mHandler.sendMessage(msg);
					}else{
						msg.what = SHARE_FAILURE;
						msg.obj = platform;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what = SHARE_FAILURE;
					msg.obj = platform;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		};
		DefaultThreadPool.getInstance().execute(uploadTask);
	}
	
	/**
	 * Maps the platform name to the page's success function. Names outside the four known ones
	 * trigger no call.
	 */
	private void successCallback(String platform){
		String function = null;
		if("QQ".equals(platform)){
			function = SHARE_QQ_SUCCESS;
		}else if("Wechat".equals(platform)){
			function = SHARE_WEIXIN_SUCCESS;
		}else if("WechatMoments".equals(platform)){
			function = SHARE_PENGYOUQUAN_SUCCESS;
		}else if("SinaWeibo".equals(platform)){
			function = SHARE_SINAWEIBO_SUCCESS;
		}
		if(function != null){
			web.loadUrl("javascript:"+function);
		}
	}
	
	/**
	 * Same mapping as successCallback, but to the failure functions.
	 */
	private void failCallback(String platform){
		String function = null;
		if("QQ".equals(platform)){
			function = SHARE_QQ_FAILURE;
		}else if("Wechat".equals(platform)){
			function = SHARE_WEIXIN_FAILURE;
		}else if("WechatMoments".equals(platform)){
			function = SHARE_PENGYOUQUAN_FAILURE;
		}else if("SinaWeibo".equals(platform)){
			function = SHARE_SINAWEIBO_FAILURE;
		}
		if(function != null){
			web.loadUrl("javascript:"+function);
		}
	}
	
	
	public void onBackPressed() {
		super.onBackPressed();
		// When the activity was opened with the WEBPAGE action, Recommend is started so the user
		// lands inside the app.
		if("android.intent.action.WEBPAGE".equals(getIntent().getAction())){
			Intent intent = new Intent(this,Recommend.class);
			startActivity(intent);
		}
		finish();
	};
}
