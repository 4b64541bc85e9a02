/*
 * Shows one shared song or song packet and drives the shared player engine for it. onCreate takes
 * the data either inline from intent extras ("packet", "song") or by id ("sid", "deliveryid"),
 * fetched on a pool thread and handed to mHandler, which fills the screen through initPacket or
 * initSong and then attaches click listeners. initSong builds jPacket and either reflects the
 * engine's current playlist when its pid matches or starts playback through play() or
 * searchXiami(). Likes, lyric downloads and URL lookups run off the main thread and report back
 * through mHandler or runOnUiThread, while mPlayerListener mirrors engine state onto the control
 * button.
 */
package com.sytetec.wxdiange.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.XiamiApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.DialogManager;
import com.sytetec.wxdiange.common.DrawableSize;
import com.sytetec.wxdiange.common.LyricContent;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.PlayerListener;
import com.sytetec.wxdiange.play.PlayList;
import com.sytetec.wxdiange.utils.LyricDownloaderUtils;
import com.sytetec.wxdiange.utils.LyricReadUtils;
import com.sytetec.wxdiange.widget.AlwaysMarqueeTextView;
import com.sytetec.wxdiange.widget.CustomDialog;
import com.sytetec.wxdiange.widget.LyricTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Player extends Base implements View.OnClickListener {

	/**
	 * Message codes that worker tasks send to mHandler. RESPONSE_FAIL is shared by the like, song
	 * and packet requests, so its handling only hides the spinners and brings back the control
	 * button so it can retry.
	 */
	private final static int RESPONSE_FAIL = -1;
	private final static int RESPONSE_LIKE_SUCCESS = 1;
	private final static int RESPONSE_SONG_SUCCESS = 2;
	private final static int RESPONSE_PACKET_SUCCESS = 3;

	/**
	 * Relative lyric directory, used both as the download target and, prefixed with "mnt/sdcard/",
	 * as the path that downLoadLrc reads back.
	 */
	private String path = "sytetec/lyric/";
	private LyricReadUtils mLrcRead;
	private List<LyricContent> LyricList = new ArrayList<LyricContent>();
	private LyricTextView mLyricView;

	private ImageView iv_cover;
	private ImageView iv_like;
	private ImageView iv_share;
	private ImageView iv_album;
	private ImageView iv_left;
	private ImageView iv_template;
	private ImageView iv_lyric;

	private TextView tv_text;
	private TextView tv_loading;
	private View lyric_loading;

	private TextView tv_name;
	private AlwaysMarqueeTextView tv_info;
	private TextView tv_like;
	private TextView tv_share;

	private ImageButton ibtn_like;
	private ImageButton ibtn_share;
	private ImageButton ibtn_control;

	private ProgressBar pb_loading;

	private View layout_album;

	/**
	 * The packet on screen. initPacket replaces it. initSong creates a minimal one only while it
	 * is null, so after a packet has been loaded its "id" stays the pid.
	 */
	private JSONObject jPacket;
	
	/**
	 * sid is the song id and pid the id of jPacket. pid is compared with the engine playlist's pid
	 * to tell whether the engine already holds this packet.
	 */
	private String sid;
	private String pid;
	
	private String deliveryid;

	/**
	 * Comes from the song's "is_like" and flips only after the server answers a like request with
	 * result 1.
	 */
	private boolean is_like = false;

	private boolean is_liking = false;

	/**
	 * Favorites count shown through the text_like format; the handler changes it by one on each
	 * confirmed like or unlike.
	 */
	private int like;

	/**
	 * Title bar buttons are set up only on the first onResume.
	 */
	private boolean isInitialize;

	/**
	 * File name of the current song's downloaded lyric; null means none yet. downLoadLrc sets it
	 * before the download runs, so a tap during a download only hides the hint and does not start
	 * a second download. The engine's stop and completion callbacks reset it.
	 */
	private String lastPath = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_FAIL:
				pb_loading.setVisibility(View.GONE);
				lyric_loading.setVisibility(View.GONE);
				ibtn_control.setVisibility(View.VISIBLE);
				ibtn_control.setOnClickListener(Player.this);
				break;
			case RESPONSE_LIKE_SUCCESS:
				is_liking = false;
				JSONObject data = (JSONObject) msg.obj;
				try {
					if (data != null) {
						// Only result 1 counts as accepted. Any other value, or a null reply,
						// shows resp_fail and leaves is_like and like unchanged.
						if (data.getInt("result") == 1) {

							// Example: not liked with like 5 becomes liked with 6. The new state
							// is also written into the engine playlist's song object so both stay
							// in step.
							is_like = !is_like ? true : false;
							if (getPlayerEngine().getPlayList() != null && getPlayerEngine().getPlayList().getJsong() != null) {
								getPlayerEngine().getPlayList().getJsong().put("is_like", is_like);
							}
							if (is_like) {
								like++;
								tv_like.setText(String.format(getString(R.string.text_like), like));
								iv_like.setImageResource(R.drawable.icon_like);
							} else {
								like--;
								tv_like.setText(String.format(getString(R.string.text_like), like));
								iv_like.setImageResource(R.drawable.icon_unlike);
							}
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.resp_fail), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.resp_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case RESPONSE_SONG_SUCCESS:
				initSong((JSONObject) msg.obj);
				// Buttons get their listeners only after data has loaded, the control also after a
				// failed load so it can retry. Before that, taps do nothing, so jPacket is set when
				// the like, share and lyric handlers read it.
				ibtn_like.setOnClickListener(Player.this);
				ibtn_share.setOnClickListener(Player.this);
				ibtn_control.setOnClickListener(Player.this);
				iv_lyric.setOnClickListener(Player.this);
				break;
			case RESPONSE_PACKET_SUCCESS:
				// The reply's JSON text is parsed again by initPacket, which also replaces
				// jPacket.
				initPacket(msg.obj.toString());
				ibtn_like.setOnClickListener(Player.this);
				ibtn_share.setOnClickListener(Player.this);
				ibtn_control.setOnClickListener(Player.this);
				iv_lyric.setOnClickListener(Player.this);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		MobclickAgent.onError(this);
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		layout_album = findViewById(R.id.layout_album);
		iv_album = (ImageView) findViewById(R.id.iv_album);
		iv_template = (ImageView) findViewById(R.id.iv_template);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_info = (AlwaysMarqueeTextView) findViewById(R.id.tv_info);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_text = (TextView) findViewById(R.id.tv_text);
		ibtn_like = (ImageButton) findViewById(R.id.ibtn_like);
		ibtn_share = (ImageButton) findViewById(R.id.ibtn_share);
		ibtn_control = (ImageButton) findViewById(R.id.ibtn_control);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		lyric_loading = findViewById(R.id.lyric_loading);
		iv_lyric = (ImageView) findViewById(R.id.iv_lyric);
		mLyricView = (LyricTextView) findViewById(R.id.lyric_show);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		tv_loading.setText(R.string.lyric_loading);
		tv_loading.setTextColor(Color.WHITE);

		mLyricView.setOnClickListener(this);
		Env.get().setViewScaleLength(iv_lyric, DrawableSize.iv_lyric_width, DrawableSize.iv_lyric_height);
		Env.get().setViewSquareScaleLength(iv_cover, DrawableSize.player_iv_cover_width);
		Env.get().setViewSquareScaleLength(iv_left, 12);
		Env.get().setViewScaleLength(ibtn_like, DrawableSize.player_view_bottom_ibtn_width, DrawableSize.player_view_bottom_ibtn_height);
		Env.get().setViewScaleLength(ibtn_share, DrawableSize.player_view_bottom_ibtn_width, DrawableSize.player_view_bottom_ibtn_height);
		Env.get().setViewSquareScaleLength(iv_like, DrawableSize.player_view_bottom_iv_like_width);
		Env.get().setViewSquareScaleLength(iv_share, DrawableSize.player_view_bottom_iv_share_width);
		Env.get().setViewSquareScaleLength(layout_album, DrawableSize.player_view_layout_ablum_width);
		Env.get().setViewSquareScaleLength(iv_album, DrawableSize.player_view_iv_ablum_width);
		Env.get().setViewSquareScaleLength(ibtn_control, DrawableSize.player_view_iv_control_width);
		Env.get().setViewLength(iv_template, ViewGroup.LayoutParams.MATCH_PARENT, Env.get().getScaleLength(DrawableSize.player_template_height));
		Env.get().setViewLength(mLyricView, ViewGroup.LayoutParams.MATCH_PARENT, Env.get().getScaleLength(DrawableSize.player_template_height));
		mLrcRead = new LyricReadUtils();
		// The four extras are checked one after another. A "song" extra given after a "packet"
		// keeps the packet's jPacket and id, because initSong builds a new jPacket only when none
		// exists.
		String packet = getIntent().getStringExtra("packet");
		if (packet != null && !"".equals(packet)) {
			initPacket(packet);
			ibtn_like.setOnClickListener(Player.this);
			ibtn_share.setOnClickListener(Player.this);
			ibtn_control.setOnClickListener(Player.this);
			iv_lyric.setOnClickListener(Player.this);
		}
		String song = getIntent().getStringExtra("song");
		if (song != null && !"".equals(song)) {
			try {
				initSong(new JSONObject(song));
				ibtn_like.setOnClickListener(Player.this);
				ibtn_share.setOnClickListener(Player.this);
				ibtn_control.setOnClickListener(Player.this);
				iv_lyric.setOnClickListener(Player.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// sid and deliveryid are kept so that the control button can repeat the fetch after a
		// failed load.
		String sid = getIntent().getStringExtra("sid");
		if (sid != null && !"".equals(sid)) {
			this.sid = sid;
			getSongById(sid);
		}

		String deliveryid = getIntent().getStringExtra("deliveryid");
		if (deliveryid != null && !"".equals(deliveryid)) {
			this.deliveryid = deliveryid;
			MobclickAgent.onEvent(this, "webpageOpenAppPlayer", deliveryid);
			getPacketById(deliveryid);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_control:
			MobclickAgent.onEvent(this, "playerControl", getPlayerEngine().isPlay() + "");
			// The engine is not on this packet when it has no playlist, no pid is known yet, or
			// the playlist's pid differs. In that case the packet is reloaded from jPacket or
			// fetched again; otherwise the tap toggles pause and play.
			if (getPlayerEngine().getPlayList() == null || pid == null || !pid.equals(getPlayerEngine().getPlayList().getPid())) {
				if (jPacket != null) {
					initPacket(jPacket.toString());
				} else {
					if (this.deliveryid != null) {
						getPacketById(this.deliveryid);
					} else if (this.sid != null) {
						getSongById(this.sid);
					}
				}
			} else {
				if (getPlayerEngine().isPlay()) {
					getPlayerEngine().pause();
				} else {
					getPlayerEngine().play();
				}
			}
			break;
		case R.id.iv_lyric:
			MobclickAgent.onEvent(this, "clickBtnLyric");
			// The loading hint is shown only while no lyric has been downloaded. downLoadLyric
			// runs on both branches, so hiding the view before any lyric exists still starts a
			// download.
			if (mLyricView.getVisibility() == View.GONE) {
				mLyricView.setVisibility(View.VISIBLE);
				if (lastPath == null) {
					lyric_loading.setVisibility(View.VISIBLE);
				}
			} else {
				mLyricView.setVisibility(View.GONE);
				lyric_loading.setVisibility(View.GONE);
			}
			downLoadLyric();
			break;
		case R.id.ibtn_like:
			if (!MyEnv.get().isWechatLoginFlag()) {
				showLoginDialog();
			} else {
				if (!is_liking) {
					// The analytics event is sent only when the song is moving to liked.
					if (!is_like && jPacket != null) {
						MobclickAgent.onEvent(this, "playerLikeSong", jPacket.toString());
					}
					
					liked();
				}
			}
			break;
		case R.id.ibtn_share:
			try {
				Intent intent = new Intent(Player.this, Delivery.class);
				// Passes the song object's JSON text on. Any exception, including a null jPacket,
				// is caught and printed.
				intent.putExtra("song_packet", jPacket.getString("song"));
				startActivity(intent);
				MobclickAgent.onEvent(this, "playerGotoDelivery");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.lyric_show:
			mLyricView.setVisibility(View.GONE);
			lyric_loading.setVisibility(View.GONE);
			break;
		}
	}

	/***
	 * 
	 * 下载当前歌曲的歌词（已下载过则只隐藏加载提示）
	 * 
	 */

	private void downLoadLyric() {
		// Reads the lyric URL from jPacket's song and downloads on a new thread to keep network
		// work off the main thread. A missing "lyric" key ends here and leaves the loading hint
		// visible.
		if (lastPath == null) {
			try {
				final String lyricurl = jPacket.getJSONObject("song").getString("lyric");
				new Thread() {
					@Override
					public void run() {
						super.run();
						downLoadLrc(lyricurl);
					}
				}.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			lyric_loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the worker thread started by downLoadLyric.
	 */
	private void downLoadLrc(String url) {
		LyricDownloaderUtils httpDownloader = new LyricDownloaderUtils();
		// 得到URL地址中的文件名
		Uri uri = Uri.parse(url);
		// The URL's last path segment becomes the local file name, e.g. a URL ending in /x/123.lrc
		// gives "123.lrc".
		lastPath = uri.getLastPathSegment();

		int result = httpDownloader.downFile(url, path, lastPath);
		// Only -1 from downFile counts as failure; any other result goes on to read the file.
		if (result == -1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lyric_loading.setVisibility(View.GONE);
					mLyricView.setGravity(Gravity.CENTER);
					mLyricView.setText(R.string.no_lyric);
				}
			});
		} else {
			try {
				// E.g. "mnt/sdcard/" + "sytetec/lyric/" + "123.lrc". A read or parse exception
				// shows no_lyric instead.
				mLrcRead.Read("mnt/sdcard/" + path + lastPath);
				LyricList = mLrcRead.GetLyricContent();
				mLyricView.setSentenceEntities(LyricList);
				// 歌词文件的刷新
				if (getPlayerEngine().getPlayList() != null) {
					getPlayerEngine().getPlayList().setLyricList(LyricList);
					getPlayerEngine().getPlayList().setmLyricView(mLyricView);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLyricView.invalidate();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLyricView.setGravity(Gravity.CENTER);
						mLyricView.setText(R.string.no_lyric);
					}
				});
			} finally {
				// Hides the loading hint on success and on failure alike.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lyric_loading.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	private void liked() {
		MobclickAgent.onEvent(this, is_liking ? "clickUnlikeSongFormPlayer" : "clickLikeSongFormPlayer");
		// is_liking marks a like request in flight. onClick skips liked() while it is true; the
		// handler clears it once it has applied the answer, the failure path after posting its
		// message.
		is_liking = true;
		Runnable likedTask = new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Asks for the opposite of the current state: not liked sends 1, liked sends
					// 0.
					int is_like_int = is_like ? 0 : 1;
					JSONObject data = DiangeApi.songLike(jPacket.getJSONObject("song").getString("id"), is_like_int);
					msg.what = RESPONSE_LIKE_SUCCESS;
					msg.obj = data;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// The handler ignores msg.obj for RESPONSE_FAIL. is_liking is cleared here,
					// after the message is posted.
					Log.e("TopicPage_TOPICTAGBYID", e.getMessage(), e);
					msg.what = RESPONSE_FAIL;
					msg.obj = e;
					mHandler.sendMessage(msg);
					is_liking = false;
				}
			}
		};
		DefaultThreadPool.getInstance().execute(likedTask);
	}

	/**
	 * Shows the spinner instead of the control until mHandler gets the result. Only JSONException
	 * is caught, and a null reply is still sent as success.
	 */
	private void getSongById(final String sid) {
		pb_loading.setVisibility(View.VISIBLE);
		ibtn_control.setVisibility(View.GONE);
		Runnable songTask = new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject data = DiangeApi.searchsong(sid);
					msg.what = RESPONSE_SONG_SUCCESS;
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
		DefaultThreadPool.getInstance().execute(songTask);
	}
	
	/**
	 * Same flow as getSongById, with the packet endpoint and RESPONSE_PACKET_SUCCESS.
	 */
	private void getPacketById(final String deliveryid) {
		pb_loading.setVisibility(View.VISIBLE);
		ibtn_control.setVisibility(View.GONE);
		Runnable songTask = new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject data = DiangeApi.getDeliveryById(deliveryid);
					msg.what = RESPONSE_PACKET_SUCCESS;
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
		DefaultThreadPool.getInstance().execute(songTask);
	}

	private void showLoginDialog() {
		DialogManager.get().showLoginDialog(this, R.string.dialog_like_txt, new CustomDialog.OnClickTipListener() {
			@Override
			public void done() {
				goLogin();
			}

			@Override
			public void cancel() {
			}
		});

	}

	/**
	 * After a successful login the like is sent at once, without the is_liking check that onClick
	 * makes.
	 */
	private void goLogin() {
		MyEnv.get().wechatLogin(this, new MyEnv.LoginCallback() {
			@Override
			public void callback() {
				liked();
			}

			@Override
			public void fail() {

			}
		});
	}

	protected void onResume() {
		super.onResume();
		if (!isInitialize) {
			isInitialize = true;
			initTitleBarIbtn(IBTN_TYPE.IBTN_BACK, IBTN_TYPE.IBTN_NONE);
		}
		// Registered again on every resume so that engine events reach this screen after returning
		// to it.
		getPlayerEngine().setPlayerListener(mPlayerListener);
		try {
			// When the engine holds this packet, the image follows its state: ibtn_play while
			// playing with the PLAYER type, ibtn_pause otherwise, the same mapping mPlayerListener
			// uses.
			if (getPlayerEngine().getPlayList() != null && jPacket != null && jPacket.getString("id").equals(getPlayerEngine().getPlayList().getPid())) {
				if (getPlayerEngine().isPlay() && getPlayerEngine().getPlayList().getPlayerType() == PlayList.PLAYERTYPE.PLAYER) {
					ibtn_control.setImageResource(R.drawable.ibtn_play);
				} else {
					ibtn_control.setImageResource(R.drawable.ibtn_pause);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * "song" is required, while template, sender, sound and message are passed as null when
	 * absent. If the text does not parse, jPacket stays as it was; if only "song" is missing,
	 * jPacket has already been replaced.
	 */
	private void initPacket(String packet) {
		try {
			jPacket = new JSONObject(packet);
			JSONObject jsong_data = jPacket.getJSONObject("song");
			JSONObject jtemplate_data = null;
			JSONObject jsender_data = null;
			String message = null;
			String sound = null;
			if (jPacket.has("template")) {
				jtemplate_data = jPacket.getJSONObject("template");
			}
			if (jPacket.has("sender")) {
				jsender_data = jPacket.getJSONObject("sender");
			}
			if (jPacket.has("sound")) {
				sound = jPacket.getString("sound");
			}
			if (jPacket.has("message")) {
				message = jPacket.getString("message");
			}
			initSong(jsong_data, jtemplate_data, jsender_data, message, sound);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initSong(JSONObject song) {
		initSong(song, null, null, null, null);
	}

	private void initSong(final JSONObject jsong, final JSONObject jtemplate, JSONObject jsender, String message, String sound) {
		try {
			// Single-song case: the packet takes the song id as its own id, so pid equals sid.
			if (jPacket == null) {
				jPacket = new JSONObject();
				jPacket.put("song", jsong);
				jPacket.put("id", jsong.getString("id"));
			}
			sid = jsong.getString("id");
			pid = jPacket.getString("id");
			// getString throws when avatar or first_name is missing, and any JSONException here
			// ends initSong early, skipping playback as well.
			if (jsender != null) {
				String avatar = jsender.getString("avatar");
				String name = jsender.getString("first_name");
				if (name != null && !"".equals(name)) {
					tv_name.setText(name);
					tv_name.setVisibility(View.VISIBLE);
				}
				if (avatar != null && !"".equals(avatar)) {
					iv_cover.setVisibility(View.VISIBLE);
					AsyncImageLoader.get().loadBitmapNoResize(avatar, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap image, String imageUrl) {
							iv_cover.setImageBitmap(image);
						}
					});
				}
			}
			is_like = jsong.getBoolean("is_like");
			initTitleBarTitle(jsong.getString("name"));
			if (message != null) {
				tv_text.setText(message);
			}
			tv_info.setText(new StringBuffer().append(jsong.getString("name")).append(" - ").append(jsong.getString("artist_name")).toString());

			like = jsong.getInt("favorites");
			tv_like.setText(String.format(getString(R.string.text_like), like));
			tv_share.setText(String.format(getString(R.string.text_share), jsong.getInt("delivery_times")));
			if (is_like) {
				iv_like.setImageResource(R.drawable.icon_like);
			} else {
				iv_like.setImageResource(R.drawable.icon_unlike);
			}
			
			if (jtemplate != null) {
				try {
					String font_color = jtemplate.getString("font_color");
					// Expects "r,g,b" in decimal, e.g. "255,128,0" gives Color.rgb(255, 128, 0).
					// An empty value, "null" or a malformed one falls back to
					// text_color_player_text.
					if (font_color != null && !"".equals(font_color) && !"null".equals(font_color)) {
						String[] colors = font_color.split(",");
						int red = Integer.parseInt(colors[0]);
						int green = Integer.parseInt(colors[1]);
						int blue = Integer.parseInt(colors[2]);
						tv_text.setTextColor(Color.rgb(red, green, blue));
					} else {
						tv_text.setTextColor(getResources().getColor(R.color.text_color_player_text));
					}
				} catch (Exception e) {
					e.printStackTrace();
					tv_text.setTextColor(getResources().getColor(R.color.text_color_player_text));
				}
				AsyncImageLoader.get().loadBitmapNoResize(jtemplate.getString("cover"), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap image, String imageUrl) {
						iv_template.setImageBitmap(image);
					}
				});
			}
			String cover;
			// The packet's cover_l is preferred over the song's own cover.
			if (jPacket.has("cover_l")) {
				cover = jPacket.getString("cover_l");
			} else {
				cover = jPacket.getJSONObject("song").getString("cover");
			}
			AsyncImageLoader.get().loadBitmapNoResize(cover, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap image, String imageUrl) {
					iv_album.setImageBitmap(image);
					if (jtemplate != null) {
						try {
							int image_width = jtemplate.getInt("image_width");
							// Side length is screen width times image_width divided by
							// template_width_scale, with integer division after the
							// multiplication. E.g. 720, 300 and 600 give 360.
							Env.get().setViewSquareLength(iv_album, Env.get().getScreenWidth() * image_width / DrawableSize.template_width_scale);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			final String url = jsong.getString("url");

			// Same pid already loaded: if it is playing, only the control is restored; otherwise
			// play() resumes it. For a new packet, source 0 resolves a URL from "identity" first,
			// and any other case plays the song's url directly.
			if (getPlayerEngine().getPlayList() != null && pid.equals(getPlayerEngine().getPlayList().getPid())) {
				if (getPlayerEngine().isPlay()) {
					ibtn_control.setImageResource(R.drawable.ibtn_play);
					pb_loading.setVisibility(View.GONE);
					ibtn_control.setVisibility(View.VISIBLE);
				} else {
					getPlayerEngine().play();
				}
			} else {
				if(jsong.has("source") && jsong.getInt("source") == 0){
					searchXiami(jsong.getString("identity"), sound, jsong.getString("name"), jsong.getString("artist_name"));
				}else{
					play(url, sound, jsong.getString("name"), jsong.getString("artist_name"));					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the engine and opens a new playlist. A non-empty sound is queued ahead of the song
	 * URL, e.g. [sound, url]. The pid and packet are set on the playlist before play() is called.
	 */
	private void play(String url, String sound, String name, String artist_name) {
		getPlayerEngine().stop();
		getPlayerEngine().setPlayerListener(mPlayerListener);
		PlayList playList = new PlayList();
		if (sound != null && !"".equals(sound)) {
			playList.getUrls().add(sound);
		}
		playList.getUrls().add(url);
		getPlayerEngine().openPlayList(playList);
		try {
			playList.setPid(jPacket.getString("id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		playList.setjPacket(jPacket);
		playList.setName(name);
		playList.setArtist(artist_name);
		getPlayerEngine().play();
	}

	/**
	 * Resolves the URL off the main thread and switches back to the main thread to start playback.
	 * When no URL is found, or on an exception, the control button is restored.
	 */
	protected void searchXiami(final String id, final String sound, final String name, final String artist_name) {
		pb_loading.setVisibility(View.VISIBLE);
		ibtn_control.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				try {
					final String url = XiamiApi.findUrl(id);
					if (url != null) {
						// Stores the URL in jPacket's song object, the same object that play()
						// hands to the playlist.
						jPacket.getJSONObject("song").put("url", url);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								play(url, sound, name, artist_name);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pb_loading.setVisibility(View.GONE);
								ibtn_control.setVisibility(View.VISIBLE);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pb_loading.setVisibility(View.GONE);
							ibtn_control.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Engine callbacks post their view changes to the main thread. onBuffer changes views
	 * directly, so it relies on being called on the main thread.
	 */
	private PlayerListener mPlayerListener = new PlayerListener() {

		@Override
		public void onPlay() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pb_loading.setVisibility(View.GONE);
					ibtn_control.setVisibility(View.VISIBLE);
					ibtn_control.setImageResource(R.drawable.ibtn_play);
				}
			});

		}

		@Override
		public void onPause() {
			MobclickAgent.onEvent(Player.this, "playerPause");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_control.setImageResource(R.drawable.ibtn_pause);
				}
			});

		}

		// Stop and completion clear the lyric state, so the next lyric tap downloads again for
		// whatever song plays next.
		@Override
		public void onStop() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_control.setImageResource(R.drawable.ibtn_pause);
					LyricList.clear();
					lastPath = null;
					mLyricView.setVisibility(View.GONE);
				}
			});

		}

		@Override
		public void onComple() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_control.setImageResource(R.drawable.ibtn_pause);
					mLyricView.setVisibility(View.GONE);
					LyricList.clear();
					lastPath = null;
				}
			});

		}

		@Override
		public void onError() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pb_loading.setVisibility(View.GONE);
					ibtn_control.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onBuffer() {
			pb_loading.setVisibility(View.VISIBLE);
			ibtn_control.setVisibility(View.GONE);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When the screen was opened with the WEBPAGE action, going back starts Recommend before
		// this screen finishes.
		if ("android.intent.action.WEBPAGE".equals(getIntent().getAction())) {
			Intent intent = new Intent(Player.this, Recommend.class);
			startActivity(intent);
		}
		finish();
	}
}
