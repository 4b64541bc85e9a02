/*
 * Takes a song passed in as string intent extras and lets the user add a cover photo, a template
 * frame and a message. It posts them with DiangeApi.delivery and hands the returned data.url to a
 * share target. onCreate builds the screen through initCover and starts a lyric lookup. The send
 * button either goes straight to DELIVERY_TO_WX or opens a target menu, and send runs the server
 * call in an AsyncTask before dispatching to a sendSongTo method. The static image bitmap is the
 * shared cover: it is downloaded, replaced in onActivityResult, uploaded when isChangeCover is
 * set, and saved to a temp file for each share.
 */
package com.sytetec.wxdiange;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.MusicShare;
import cn.sharesdk.MusicShareParams;
import cn.sharesdk.QShare;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.baidumapsdk.lib.BDMapSDK;
import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.common.Meta;
import com.sytetec.util.ImageUtil;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.XiamiApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.common.Template;
import com.sytetec.wxdiange.listener.PlayerListener;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.play.IPlayerEngine;
import com.sytetec.wxdiange.play.PlayList;
import com.sytetec.wxdiange.utils.BitmapUtils;
import com.sytetec.wxdiange.utils.UIUtils;
import com.sytetec.wxdiange.utils.UploadUtil;
import com.sytetec.wxdiange.widget.ScrollEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Delivery extends Activity {
	
	static String TAG = Delivery.class.getName() ;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they only need to
	 * differ from one another, since the DELIVERY_TO_* codes below are a separate set used only by
	 * send.
	 */
	static final int SELECT_PICTURE = 1;
	static final int SELECT_CAMERA = 2;
	static final int TEMPLATE_RESULT = 3;
	/**
	 * Share target codes passed to send, which also forwards them to the server as params[0];
	 * openSendMenu maps menu positions 0 to 4 onto these in order.
	 */
	private static final int DELIVERY_TO_WX = 1;
	private static final int DELIVERY_TO_WXQ = 2;
	private static final int DELIVERY_TO_QQ = 3;
	private static final int DELIVERY_TO_DX = 4;
	private static final int DELIVERY_MORE = 5;
	/**
	 * Static, so the cover bitmap outlives this instance; onCreate resets it to null, and every
	 * share path falls back to the album drawable while it is still null.
	 */
	static Bitmap image;
	static Bitmap templateImage;
	/**
	 * Set only after a photo is picked or taken; send then uploads image and passes the new name,
	 * otherwise no upload happens.
	 */
	static boolean isChangeCover = false;
	TextView tv_loading;
	View view_loading;
	/**
	 * Changed by the template selector result, or taken from the template_id extra when identifier
	 * is "true".
	 */
	int currentTemplate = Template.DEFAULT_ID;
	ImageView cover;
	ImageView play;
	Template template;
	String sid;
	/**
	 * When the cover URL contains this text, "_1.jpg" is replaced by "_4.jpg" before loading, e.g.
	 * "abc_1.jpg" becomes "abc_4.jpg".
	 */
	String judge_xiami = "xiami";
	/**
	 * Filled by getSongInfo on a pool thread; if send runs first or the lookup fails they stay
	 * null, and JSONObject.put then leaves those keys out of the song JSON.
	 */
	String lyric ;
	String lyricText ;
	boolean isWaitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or Android throws; the title layout
		// itself can only be set after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.delivery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		view_loading = findViewById(R.id.view_loading);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		// Clears static state left by an earlier Delivery instance; initCover shows any non-null
		// image instead of loading this song's cover.
		image = null;
		isChangeCover = false;
		// Must be resolved before initCover, which sizes the cover square from
		// template.getWidth().
		template = Template.get(currentTemplate);
		initTitleButton();
		initCover();
		analysis();
		// Starts a location request; send later passes MyEnv.get().getLocation() to the server.
		BDMapSDK.getInstance().requestLocation();
		//注册监听
		BDMapSDK.getInstance().setLocListener(WXDGApplication.getInstance().mBDLocationListener);
	}
	/**
	 * Posted to a Handler so it runs after the current layout pass, when measured heights are
	 * known. The offset is inner height minus scroll height, clamped at 0: inner 900 and scroll
	 * 600 scroll to 300, inner 400 stays at 0. The Handler binds to the calling thread, so it must
	 * be called from a thread with a Looper.
	 */
	public static void scrollToBottom(final View scroll, final View inner) {
		new Handler().post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });
    }
	@Override
	protected void onResume() {
		super.onResume();
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.title_delivery));
		MobclickAgent.onResume(this);
		// Hides the spinner that send shows, for example when the user comes back from the SMS
		// composer, which gives no callback.
		view_loading.setVisibility(View.GONE);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The player engine is application-wide, so playback stops only when there is no list, the
		// list is play-once, or it is the DELIVERY list this screen starts in clickPlay.
		if (getPlayerEngine().getPlayList() == null
				|| getPlayerEngine().getPlayList().isOnlyOnce()
				|| getPlayerEngine().getPlayList().getPlayerType() == PlayList.PLAYERTYPE.DELIVERY) {
			getPlayerEngine().stop();
		}

	}
	
	/**
	 * Back simply finishes. Send skips the target menu and goes straight to DELIVERY_TO_WX when
	 * MyEnv reports isStartupByWX.
	 */
	private void initTitleButton() {
		UIUtils.enableTitleButton(findViewById(R.id.back),
				R.drawable.back_down, R.drawable.back_up,
				new TitleTouchListener() {

					@Override
					public void run() {
						finish();
					}
				});

		UIUtils.enableTitleButton(findViewById(R.id.send),
				R.drawable.send_down, R.drawable.send_up,
				new TitleTouchListener() {

					@Override
					public void run() {
						if(MyEnv.get().isStartupByWX()) {
							send(DELIVERY_TO_WX);
						}else {
							openSendMenu();
						}
					}
				});
	}
	
	private void openSendMenu() {
		// The order of these items must match the switch below: positions 0 to 4 become WX, WXQ,
		// QQ, DX and MORE.
		final CharSequence[] items = {getString(R.string.delivery_to_wx),getString(R.string.delivery_to_pengyou),getString(R.string.delivery_to_qq),getString(R.string.delivery_to_duanxin),getString(R.string.delivery_to_more)};
		
		AlertDialog menu = new AlertDialog.Builder(this).setItems(items,new DialogInterface.OnClickListener() {
	    	@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						send(DELIVERY_TO_WX);
						MobclickAgent.onEvent(Delivery.this, "deliveryToWechat");
						break;
					case 1:
						send(DELIVERY_TO_WXQ);
						MobclickAgent.onEvent(Delivery.this, "deliveryToWechatMoments");
						break;
					case 2:
						send(DELIVERY_TO_QQ);
						MobclickAgent.onEvent(Delivery.this, "deliveryToQQ");
						break;
					case 3:
						send(DELIVERY_TO_DX);
						MobclickAgent.onEvent(Delivery.this, "deliveryToMail");
						break ;
					// Position 4 logs no analytics event, unlike the others.
					case 4:
						send(DELIVERY_MORE);
						break;
				}
			}
		}).create();
		menu.show();
	
	}
	
	private void send(final int type) {
		
		// Runs on every tap, including taps the isWaitting guard then ignores.
		Meta.get("record_cache").clear();
		
		// isWaitting ignores repeated taps while a delivery is pending. It is set before the task
		// starts and cleared in onPostExecute, including when the result is null.
		if(!isWaitting) {
			isWaitting = true;
			AsyncTask<Integer,Integer,JSONObject> task = new AsyncTask<Integer,Integer,JSONObject>() {
				@Override
				protected JSONObject doInBackground(Integer... params) {
					// doInBackground is off the UI thread, so showing the loading view is posted
					// to the UI thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							view_loading.setVisibility(View.VISIBLE);
						}
					});
					try {
						String imageName = "";
						if(isChangeCover) {
							imageName = uploadBitmap();
						}
						
						JSONObject song = new JSONObject();
						// Copies every extra into the song JSON as a string. getStringExtra gives
						// null for non-string extras, and put then drops them. An intent with no
						// extras makes getExtras() null, which lands in the catch and yields a
						// null result.
						Iterator<String> it = getIntent().getExtras().keySet().iterator();
						while(it.hasNext()) {
							String key = it.next();
							song.put(key, getIntent().getStringExtra(key));
						}
						ScrollEditText msgEdit = (ScrollEditText) findViewById(R.id.message);
						song.put("lyric", lyric);
						song.put("lyric_text", lyricText);
						// Blocks this worker thread for the server call; params[0] is the type
						// passed to execute, and eventId is null when the extra is absent.
						return DiangeApi.delivery(song, msgEdit.getText().toString(), imageName, params[0],  currentTemplate, MyEnv.get().getLocation(),getIntent().getStringExtra("eventId"));
					} catch (Exception e) {
						Log.e("Delivery", e.getMessage(),e);
						return null;
					}
				}
				
				protected void onPostExecute(JSONObject result) {
					// A null result means the server call failed, so no share step runs: the
					// loading view is hidden and the failure shown. Otherwise the loading view is
					// hidden here only for MORE; the other targets rely on
					// mPlatformActionListener or onResume to hide it.
					if(result != null) {
					switch(type) {
						case DELIVERY_TO_WX:
						case DELIVERY_TO_WXQ:
							sendSongToWX(result, type);
							break;
							
						case DELIVERY_TO_QQ:
							sendSongToQQ(result);
							break;
							
						case DELIVERY_TO_DX:
							sendSongToDX(result);
							break;
							
						case DELIVERY_MORE:
							sendSongToMore(result);
							view_loading.setVisibility(View.GONE);
							break;
					}
					} else {
						view_loading.setVisibility(View.GONE);
						Toast.makeText(Delivery.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
					}
					isWaitting = false;
					
				}
			};
			// The type is both the task argument sent to the server and the captured value used
			// for dispatch in onPostExecute.
			task.execute(type);
		}
	}
	/**
	 * Builds text from default_dx_text plus a #url# placeholder, or from the online config value
	 * sms_message when that is non-empty, fills the placeholders, and opens an SMS compose screen
	 * through ACTION_SENDTO with sms_body.
	 */
	private void sendSongToDX(JSONObject o) {
		try {
			// getJSONObject and getString throw instead of returning null when a key is missing,
			// so a response without data.url ends in the catch and only logs.
			if (o != null&& o.getJSONObject("data") != null&& o.getJSONObject("data").getString("url") != null) {
				String url = o.getJSONObject("data").getString("url");
				String artist_name = getIntent().getStringExtra("artist_name");
				String song_name = getIntent().getStringExtra("name");
				String desc2 = getString(R.string.default_dx_text) + "#url#";
				if (MobclickAgent.getConfigParams(this, "sms_message") != null && !"".equals(MobclickAgent.getConfigParams(this, "sms_message"))) {
					desc2 = MobclickAgent.getConfigParams(this, "sms_message");
				}
				
				if (image == null) {
					image = Util.drawableToBitmap(getResources().getDrawable(R.drawable.album));
				}
				
				// String.replace throws on a null replacement, so a missing name or artist_name
				// extra sends nothing. Example: "#song_name# by #artist_name# #url#" with name A,
				// artist B and url u gives "A by B u".
				String str = desc2.replace("#url#", url).replace("#song_name#", song_name).replace("#artist_name#", artist_name);
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "" + str);
				startActivity(it);
		
			}
		} catch (Exception e) {
			Log.e("SendToDX", e.getMessage(), e);
		}

	}
	/**
	 * Builds two forms: title2/desc2 is the music form with the typed message, and title1/desc1 is
	 * the plain form of "name - artist" and "artist, newline, album". The form for each target
	 * comes from online config.
	 */
	private void sendSongToWX(JSONObject o, int type) {
		try {
			if (o != null&& o.getJSONObject("data") != null&& o.getJSONObject("data").getString("url") != null) {
				String url = o.getJSONObject("data").getString("url");
				String mp3 = getIntent().getStringExtra("url");
				String title1 = getIntent().getStringExtra("name") + " - "+ getIntent().getStringExtra("artist_name");
				String desc1 = getIntent().getStringExtra("artist_name")+ " \n" + getIntent().getStringExtra("album_name");
				String title2 = getIntent().getStringExtra("name");
				
				ScrollEditText editText = (ScrollEditText)findViewById(R.id.message);
				String desc2 = editText.getText().toString();
				
				// An untyped message becomes default_wx_text before any target-specific default is
				// considered.
				if(desc2.equals("")) {
					desc2 = getString(R.string.default_wx_text);
				}
				
				if (desc2 == null || desc2.length() == 0) {
					if (type == DELIVERY_TO_WX) {
						desc2 = getString(R.string.default_wx_text);
						if (MobclickAgent.getConfigParams(this,"default_wx_text") != null&& !"".equals(MobclickAgent.getConfigParams(this,"default_wx_text"))) {
							desc2 = MobclickAgent.getConfigParams(this,"default_wx_text");
						}
					} else if (type == DELIVERY_TO_WXQ) {
						desc2 = getString(R.string.default_pengyou_text);
						if (MobclickAgent.getConfigParams(this,"default_pengyou_text") != null&& !"".equals(MobclickAgent.getConfigParams(this,"default_pengyou_text"))) {
							desc2 = MobclickAgent.getConfigParams(this,"default_pengyou_text");
						}
					}
				}
				
				if (image == null) {
					image = Util.drawableToBitmap(getResources().getDrawable(R.drawable.album));
				}
				// Config values go through Boolean.parseBoolean, so any value other than "true"
				// (any case) selects the plain form with no musicUrl.
				boolean send_wx_music = true; // 分享微信默认为歌曲结构，设为true；
				boolean send_pengyou_music = true; // 分享朋友圈默认设为歌曲结构；
				if (MobclickAgent.getConfigParams(this,"send_wx_music") != null&& !"".equals(MobclickAgent.getConfigParams(this,"send_wx_music"))) {
					send_wx_music = Boolean.parseBoolean(MobclickAgent.getConfigParams(this,"send_wx_music"));
				}
				if (MobclickAgent.getConfigParams(this,"send_pengyou_music") != null&& !"".equals(MobclickAgent.getConfigParams(this,"send_pengyou_music"))) {
					send_pengyou_music = Boolean.parseBoolean(MobclickAgent.getConfigParams(this,"send_pengyou_music"));
				}
				// When started from WX, the chosen type is ignored and the send always goes to
				// "Wechat". All activities MyEnv tracks, and this one, are then finished right
				// after showShare, without waiting for mPlatformActionListener.
				if(MyEnv.get().isStartupByWX()) {
					if(send_wx_music) { //发送给微信默认歌曲url；默认
						share2weixin("Wechat", title2, desc2, mp3, url);
					}else {
						share2weixin("Wechat", title1, desc1, null, url);
					}
					MyEnv.get().finishAllActivitys();
					finish();
				}else {
					if (type == DELIVERY_TO_WX) { //分享给微信；
						if(send_wx_music) { //默认设为歌曲；
							share2weixin("Wechat", title2, desc2, mp3, url);
						}else {
							share2weixin("Wechat", title1, desc1, null, url);
						}
					} else if (type == DELIVERY_TO_WXQ) { //分享到朋友圈；
						if(send_pengyou_music) { //默认设为歌曲
							share2weixin("WechatMoments", title2, desc2, mp3 , url);
						}else {
							share2weixin("WechatMoments", title1, desc1, null , url);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("SendToWX", e.getMessage(), e);
		}
		
	}
	
	/**
	 * Passing a null musicUrl gives the plain link form. The shared image is written under one
	 * fixed name each time, so successive shares overwrite the same file. Only IOException is
	 * caught here; other exceptions reach the caller's catch.
	 */
	private void share2weixin(String flatForm,String title,String text,String musicUrl, String url) {
		try {
			MusicShareParams msp = new MusicShareParams();
       		msp.title = title;
       		msp.text = text;
       		msp.wechat_text = text;
       		msp.musicUrl  = musicUrl;
       		msp.titleUrl = url;
			String shareFileName = "shareImage";
			BitmapUtils.saveMyBitmap(image, shareFileName);
			msp.imagePath = Env.get().getTempFolder() + shareFileName + ".png";
			// Set on the shared MusicShare instance before every show, so the result goes to the
			// current screen's listener, which hides its loading view.
			MusicShare.getInstance().setmPlatformActionListener(mPlatformActionListener) ;
			MusicShare.getInstance().showShare(getApplicationContext(), flatForm, msp);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * QShare.ini runs before the response is checked. The typed message, or default_wx_text, may
	 * hold the same placeholders as the DX text and is filled before sharing to the "QQ" platform.
	 */
	private void sendSongToQQ(JSONObject o) {
		try {
			QShare.ini(this) ;
			if (o != null&& o.getJSONObject("data") != null&& o.getJSONObject("data").getString("url") != null) {
				String url = o.getJSONObject("data").getString("url");
				String artist_name = getIntent().getStringExtra("artist_name");
				String song_name = getIntent().getStringExtra("name");
				
				ScrollEditText editText = (ScrollEditText)findViewById(R.id.message);
				String msg = editText.getText().toString();
				if(msg.equals("")) {
					msg = getString(R.string.default_wx_text);
				}
				if (image == null) {
					image = Util.drawableToBitmap(getResources().getDrawable(R.drawable.album));
				}
				msg = msg.replace("#url#", url).replace("#song_name#", song_name).replace("#artist_name#", artist_name);
				MusicShareParams msp = new MusicShareParams();
				msp.title = song_name ;
				msp.titleUrl = url;
				msp.text = msg;
				String shareFileName = "shareToQQ_image";
				BitmapUtils.saveMyBitmap(image, shareFileName);
				msp.imagePath = Env.get().getTempFolder() + shareFileName + ".png";
				MusicShare.getInstance().setmPlatformActionListener(mPlatformActionListener) ;
				MusicShare.getInstance().showShare(getApplicationContext(), "QQ", msp);
			}
		} catch (Exception e) {
			Log.e("SendToQQ", e.getMessage(), e);
		}
	}
	
	/**
	 * Uses the same text rules as sendSongToDX but sends through ACTION_SEND with an image type.
	 * If saving the picture fails, the inner catch drops only the attachment and the text is still
	 * sent.
	 */
	private void sendSongToMore(JSONObject o) {
		try {
			QShare.ini(this) ;
			if (o != null&& o.getJSONObject("data") != null&& o.getJSONObject("data").getString("url") != null) {
				String url = o.getJSONObject("data").getString("url");
				String artist_name = getIntent().getStringExtra("artist_name");
				String song_name = getIntent().getStringExtra("name");
				String desc2 = getString(R.string.default_dx_text) + "#url#";
				if (MobclickAgent.getConfigParams(this, "sms_message") != null && !"".equals(MobclickAgent.getConfigParams(this, "sms_message"))) {
					desc2 = MobclickAgent.getConfigParams(this, "sms_message");
				}
				
				if (image == null) {
					image = Util.drawableToBitmap(getResources().getDrawable(R.drawable.album));
				}
				
				String str = desc2.replace("#url#", url).replace("#song_name#", song_name).replace("#artist_name#", artist_name);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, str);
				intent.setType("image/*");
				try {
					String shareFileName = "share_image";
					BitmapUtils.saveMyBitmap(image, shareFileName);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(Env.get().getTempFolder() + shareFileName + ".png"));
				} catch (Exception e) {
					Log.e("BaseActivity_OpenShareMenu", e.getMessage(), e);
				}
				Intent.createChooser(intent, getString(R.string.share_title));
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e("SendToMore", e.getMessage(), e);
		}
	}
	
	/**
	 * Sizes everything from screen width and the current template, and wires the play button,
	 * cover tap and template picker. onActivityResult calls it again after a template change, so
	 * each step replaces layout params and listeners rather than adding views; the lyric lookup
	 * and cover load also run again.
	 */
	private void initCover() {
		sid = getIntent().getStringExtra("sid");
		String identity = getIntent().getStringExtra("identity");

		// The lyric lookup runs only for a non-empty identity extra.
		if (identity != null && !identity.equals("")) {
			getSongInfo(identity);
		}
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.delivery_layout);
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		// The play bar is one eighth of screen width, e.g. 720 px gives 90. The template area
		// below it is the width times C.template_rate plus that bar.
		lp.height = Math.round(Env.get().getScreenWidth() * 0.125f);
		int playbar_height = lp.height;
		layout.setLayoutParams(lp);
		
		RelativeLayout tmpLayout =(RelativeLayout)findViewById(R.id.template_layout);
		RelativeLayout.LayoutParams tmp_lp = new RelativeLayout.LayoutParams(Env.get().getScreenWidth(), Math.round(Env.get().getScreenWidth() *C.template_rate + playbar_height) );
		tmpLayout.setLayoutParams(tmp_lp);
		
		play = (ImageView)findViewById(R.id.delivery_play);
		lp = play.getLayoutParams();
		// The button is 0.1625 of screen width and 0.769 of that high: at 720 px it is 117 wide
		// and round(89.97) = 90 high, the same as the bar.
		lp.width = Math.round(Env.get().getScreenWidth()*0.1625f);
		lp.height = Math.round(lp.width*0.769f);
		play.setLayoutParams(lp);

		// The running player is reused only when it holds this song's DELIVERY list, matched by
		// sid. The button then shows its state and toggles it; otherwise the first tap goes
		// through clickPlay.
		if (getPlayerEngine().getPlayList() != null && sid != null
				&& sid.equals(getPlayerEngine().getPlayList().getSid()) && getPlayerEngine().getPlayList().getPlayerType() == PlayList.PLAYERTYPE.DELIVERY) {
			getPlayerEngine().setPlayerListener(mPlayerListener);
			if (getPlayerEngine().isPlay()) {
				play.setImageResource(R.drawable.icon_bar_pause);
			} else {
				play.setImageResource(R.drawable.play);
			}
			play.setOnClickListener(clickControl);
		} else {
			play.setOnClickListener(clickPlay);
		}
		
		TextView songName = (TextView) findViewById(R.id.song_name);
		songName.setText(getIntent().getStringExtra("name") + " - " + getIntent().getStringExtra("artist_name"));
		RelativeLayout.LayoutParams songName_lp = new RelativeLayout.LayoutParams(songName.getLayoutParams().width,songName.getLayoutParams().height);
		// The title starts 5 px after the play button and a quarter of the bar height down: at 720
		// px that is 122 left and round(22.5) = 23 top.
		songName_lp.setMargins(Math.round(Env.get().getScreenWidth()*0.1625f)+5, Math.round(Env.get().getScreenWidth()*0.125f/4), 0, 0);
		songName.setLayoutParams(songName_lp);
		
		// The identifier extra is required, since equals is called on it. "true" reopens an
		// earlier delivery: the template comes from template_id, the message is prefilled and the
		// picker is not wired.
		String identifier = getIntent().getStringExtra("identifier");
		if(!identifier.equals("true")) {
			ImageView picker = (ImageView)findViewById(R.id.template_picker);
			picker.setImageResource(R.drawable.moban);
			lp = picker.getLayoutParams();
			// The picker is a quarter of screen width and half as high, e.g. 180 by 90 at 720 px.
			lp.width = Math.round(Env.get().getScreenWidth()*0.25f);
			lp.height = Math.round(lp.width*0.5f);
			picker.setLayoutParams(lp);
			picker.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(Delivery.this, "selectTemplate");
					Intent intent = new Intent(Delivery.this, TemplateSelector.class);
					intent.putExtra("currentTemplate", currentTemplate);
					startActivityForResult(intent, TEMPLATE_RESULT);
				}
			});
		}
		
		// On a repeat call after a photo was set or a cover downloaded, the existing bitmap is
		// shown again rather than fetched.
		if(image != null){
			ImageView img = (ImageView)findViewById(R.id.cover);
			img.setImageBitmap(image);
		} else {
			
			String cover_url =  getIntent().getStringExtra("cover");
			if(cover_url != null && cover_url.indexOf(judge_xiami)>-1) {
				cover_url = cover_url.replace("_1.jpg", "_4.jpg");
			}
			
			if(cover_url != null && !cover_url.toString().equals("")){
				// The callback stores the bitmap in the static image so later shares and uploads
				// use it; the view is looked up again because the callback can arrive after layout
				// changes.
				AsyncImageLoader.get().loadBitmapNoResize(cover_url, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap image, String imageUrl) {
						Delivery.image = image;
						ImageView img = (ImageView)findViewById(R.id.cover);
						if(img != null && image != null) {
							img.setImageBitmap(Delivery.image);
						}
					}
				});
			}
		}
		
		cover = (ImageView)findViewById(R.id.cover);
		// The cover is a square template.getWidth() wide, centred by equal margins, e.g. screen
		// 720 and width 600 give 60 on each side.
		RelativeLayout.LayoutParams cover_lp = new RelativeLayout.LayoutParams(template.getWidth(), template.getWidth());
		int offset = (Env.get().getScreenWidth() - template.getWidth()) / 2;
		cover_lp.setMargins(offset, offset, offset, offset);
		cover.setLayoutParams(cover_lp);
		Env.get().setViewSquareLength(cover, template.getWidth());
		cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPictures();
			}
		});
		
		ImageView temp = (ImageView)findViewById(R.id.template);
		lp = temp.getLayoutParams();
		lp.width = Env.get().getScreenWidth();
		// The frame spans the full width at C.template_rate of it in height, and FIT_XY stretches
		// the picture to exactly that box.
		lp.height = Math.round(lp.width*C.template_rate);
		temp.setLayoutParams(lp);
		temp.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// template_id must be a numeric string. The template it selects sets the frame below,
		// while the cover above was already sized from the template set before this point.
		if(identifier.equals("true")) {
			currentTemplate = Integer.parseInt(getIntent().getStringExtra("template_id"));
			template = Template.get(currentTemplate);
		}
			
		
		// Default templates keep a drawable resource id as their cover string; the others keep a
		// URL that is loaded asynchronously into templateImage.
		if (template.isDefault()) {
			temp.setImageResource(Integer.parseInt(template.getCover()));
		} else {
			if (template.getCover() != null && !template.getCover().toString().equals("")) {
				AsyncImageLoader.get().loadBitmapNoResize(template.getCover(), new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Bitmap image, String imageUrl) {
								Delivery.templateImage = image;
								ImageView img = (ImageView)findViewById(R.id.template);
								if(img != null && image != null) {
									img.setImageBitmap(Delivery.templateImage);
								}
							}
						});
			}
		}
		
		ScrollEditText message = (ScrollEditText)findViewById(R.id.message);
		RelativeLayout.LayoutParams msg_lp = (RelativeLayout.LayoutParams)message.getLayoutParams();
		// The message box gets 15 px side margins, with its top offset from the
		// delivery_message_offset dimension.
		msg_lp.setMargins(15, getResources().getDimensionPixelSize(R.dimen.delivery_message_offset), 15, 0);
		message.setLayoutParams(msg_lp);
		
		if(identifier.equals("true")) {
			message.setText(getIntent().getStringExtra("message"));
		}
	}
	
	
	/**
	 * Runs XiamiApi.getSongInfo on DefaultThreadPool. A missing "lyric_text" key throws after
	 * lyric was already set, leaving lyricText unchanged.
	 */
	private void getSongInfo(final String identity) {
		Runnable songRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = XiamiApi.getSongInfo(identity);
					if (result != null) {
						lyric = result.getString("lyric");
						lyricText = result.getString("lyric_text");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		DefaultThreadPool.getInstance().execute(songRunnable);
	}
	
	
	/**
	 * Stops the engine and builds a one-URL DELIVERY playlist tagged with sid, so initCover and
	 * onDestroy can recognise it. After starting it, the view's listener is swapped to
	 * clickControl so later taps toggle pause and play. The loading shown here is hidden in
	 * onPlay.
	 */
	View.OnClickListener clickPlay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.showLoading(Delivery.this);
				}
			});
			getPlayerEngine().stop();
			PlayList playList = new PlayList();
			playList.getUrls().add(getIntent().getStringExtra("url"));
			playList.setName(getIntent().getStringExtra("name") + " - " + getIntent().getStringExtra("artist_name"));
			playList.setSid(sid);
			playList.setPlayerType(PlayList.PLAYERTYPE.DELIVERY);
			getPlayerEngine().setPlayerListener(mPlayerListener);
			getPlayerEngine().openPlayList(playList);
			getPlayerEngine().play();
			v.setOnClickListener(clickControl);
		}
	};

	View.OnClickListener clickControl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!getPlayerEngine().isPlay()) {
				getPlayerEngine().play();
			} else {
				getPlayerEngine().pause();
			}
		}
	};

	/**
	 * Each UI change goes through runOnUiThread so the engine may call these methods from any
	 * thread; stop, pause and completion all restore the play icon.
	 */
	private PlayerListener mPlayerListener = new PlayerListener() {
		@Override
		public void onPlay() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.hideLoading();
					play.setImageResource(R.drawable.icon_bar_pause);
				}
			});
		}

		@Override
		public void onPause() {
			MobclickAgent.onEvent(Delivery.this, "playerPause");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					play.setImageResource(R.drawable.play);
				}
			});
		}

		@Override
		public void onStop() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					play.setImageResource(R.drawable.play);
				}
			});
		}

		@Override
		public void onComple() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					play.setImageResource(R.drawable.play);
				}
			});
		}

		@Override
		public void onBuffer() {

		}

		@Override
		public void onError() {

		}
	};
	/**
	 * All three outcomes hide the loading view that send showed; only onComplete logs
	 * deliverySuccessBack.
	 */
	private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
		public void onError(Platform plat, int action, Throwable t) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					view_loading.setVisibility(View.GONE);
				}
			});
		}

		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					MobclickAgent.onEvent(Delivery.this, "deliverySuccessBack");
					view_loading.setVisibility(View.GONE);
				}
			});
		}

		public void onCancel(Platform plat, int action) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					view_loading.setVisibility(View.GONE);
				}
			});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picked photos, captured photos and template choices each come back here and change the
		// static image or the current template.
		switch (requestCode) {
			case SELECT_PICTURE:
				try {
					// A cancelled pick delivers null data; the exception is caught before the old
					// bitmap is touched, so the cover stays unchanged.
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};

					// Resolves the returned content Uri to a file path through the MediaStore DATA
					// column, which BitmapFactory.decodeFile needs.
					Cursor cursor = getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					
					if(image != null){
						image.recycle();
					}
					BitmapFactory.Options opt = new BitmapFactory.Options();  
					// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving the
					// cover's memory.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;   
					opt.inPurgeable = true;  
					opt.inInputShareable = true;
					BitmapFactory.Options optTemp = new BitmapFactory.Options();
					// A bounds-only decode reads the width without allocating pixels. The sample
					// size is the integer ratio to screen width: a 3000-wide photo on a 720 screen
					// gives 4, while a 1000-wide photo gives 1, which is no reduction.
					optTemp.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picturePath, optTemp);
					
					if(optTemp.outWidth > Env.get().getScreenWidth() && Env.get().getScreenWidth() > 0) {
						opt.inSampleSize = optTemp.outWidth / Env.get().getScreenWidth();
					}
					
					image = BitmapFactory.decodeFile(picturePath, opt);
					cover.setImageBitmap(image);
					isChangeCover = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SELECT_CAMERA:
				Bitmap myBitmap = null;
				try {
				// With no output file requested, the camera returns its picture in the "data"
				// extra; a cancelled capture gives null data, which is caught and leaves the cover
				// as it was.
				myBitmap = (Bitmap) data.getExtras().get("data");
				} catch(Exception e) {
					e.printStackTrace();
				}
				if(myBitmap != null) {
					if (image != null) {
						image.recycle();
					}
					image = myBitmap;
					cover.setImageBitmap(image);
					isChangeCover = true;
				}
				break;
			case TEMPLATE_RESULT:
				if(resultCode == RESULT_OK) {
					// Falls back to the default template when the selector returns no id.
					currentTemplate = data.getIntExtra("template_id", Template.DEFAULT_ID);
					template = Template.get(currentTemplate);
					// initCover is run again so the cover and frame are resized and redrawn for
					// the new template.
					initCover();
				}
				break;
		}
	}
	
	/**
	 * Called from send's worker thread. The bitmap is saved to upload.jpg on that thread, then a
	 * second AsyncTask uploads it, and the generated name is returned without waiting for the
	 * upload to finish.
	 */
	private String uploadBitmap() {
		String imageName = generateQiniuName();
		AsyncTask<String,Integer,Boolean> task = new AsyncTask<String,Integer,Boolean>(){
			@Override
			protected Boolean doInBackground(String... params) {
				UploadUtil.uploadImageToQiniu(params[0],params[1]);
				return true;
			}
		};
		task.execute(ImageUtil.saveToFile(image, "upload.jpg"),imageName);
		return imageName;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String generateQiniuName() {
		// Builds a name like yy-MM-dd-HH-mm-ss followed by a number from 0 to 10000: a random
		// value of 0.12345 gives round(1234.5) = 1235. Two names made in the same second can
		// match.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
		String ret = sdf.format(new Date());
		return ret +"-" + Math.round(Math.random()*10000) + ".jpg";
	}
	
	private void openPictures() {
		// If hideKeyboard returns true, the tap only dismisses the keyboard.
		if (Util.hideKeyboard(Delivery.this))
			return;
		
		// With a custom cover the menu offers revert, camera and gallery. Revert reloads the
		// intent cover and clears isChangeCover only once that download arrives.
		if(isChangeCover) {
			final CharSequence[] items = {"删除封面","重新拍照","重新选择"};
			
	    	AlertDialog dialog = new AlertDialog.Builder(Delivery.this).setTitle("选择图片来源").setItems(items,new DialogInterface.OnClickListener() {
		    	@Override
				public void onClick(DialogInterface dialog, int which) {
	    			if (which == 0) {
	    				if(image != null) {
	    					cover.setImageBitmap(null);
	    					image.recycle();
	    				}
	    				String cover_url = getIntent().getStringExtra("cover");
	    				if(cover_url != null && cover_url.indexOf(judge_xiami)>-1) {
	    					cover_url = cover_url.replace("_1.jpg", "_4.jpg");
	    				}
	    				if(cover_url != null && !cover_url.toString().equals("")) {
	    					AsyncImageLoader.get().loadBitmapNoResize(cover_url, new AsyncImageLoader.ImageCallback() {
								
								@Override
								public void imageLoaded(Bitmap image, String imageUrl) {
									Delivery.image = image;
									ImageView img = (ImageView)findViewById(R.id.cover);
									if(img != null && image != null) {
										img.setImageBitmap(Delivery.image);
									}
									isChangeCover = false;
								}
							});
	    				}
					} else if (which == 1) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						startActivityForResult(intent, SELECT_CAMERA); 
					} else {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*"); 
						startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PICTURE);
					}
				}
			}).create();
			dialog.show();
		} else {
			// Without a custom cover, position 0 is the camera and position 1 is the gallery, the
			// reverse of the positions in the menu above.
			final CharSequence[] items = {"拍照","从手机相册选择"};
			
	    	AlertDialog dialog = new AlertDialog.Builder(Delivery.this).setTitle("选择图片来源").setItems(items,new DialogInterface.OnClickListener() {
		    	@Override
				public void onClick(DialogInterface dialog, int which) {
	    			if (which == 1) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*"); 
						startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PICTURE);
					} else{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						startActivityForResult(intent, SELECT_CAMERA);  
					}
				}
			}).create();
			dialog.show();
		}
		
	}
	
	
	
	/**
	 * Reports songChosen with source, type and tag taken from intent extras; the tag comes from
	 * the tagName extra, and absent extras go in as null.
	 */
	private void analysis() {
		// type source tagName
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("source", getIntent().getStringExtra("source"));
		map.put("type", getIntent().getStringExtra("type"));
		map.put("tag", getIntent().getStringExtra("tagName"));
		MobclickAgent.onEvent(this, "songChosen", map);
	}
	
	/**
	 * The engine belongs to the application and is shared with other screens, which is why
	 * onDestroy checks the list type before stopping it.
	 */
	private IPlayerEngine getPlayerEngine() {
		return WXDGApplication.getInstance().getPlayerEngineInterface();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only for the WEBPAGE launch action, Recommend is started after the default back
		// handling, with CLEAR_TOP, NO_HISTORY and NEW_TASK.
		if("android.intent.action.WEBPAGE".equals(getIntent().getAction())) {
			Intent intent = new Intent(this,Recommend.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		this.finish();
	}
}
