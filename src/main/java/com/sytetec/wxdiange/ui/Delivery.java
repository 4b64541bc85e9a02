/*
 * Builds and sends a song "delivery": the screen shows one song with a cover image, a template
 * picture and a message box, and lets the user preview the song, swap the cover, pick a template
 * and share the result. onResume fills jSong, jPacket and jTemplate once, either from intent
 * extras or from a packet fetched by id, and initSong and initTemplate draw them. Network calls
 * run on a thread pool, on plain threads or in AsyncTasks, and come back to the UI through
 * runOnUiThread or onPostExecute, so jSong, lyric, imageName and isFound are shared between
 * threads. send posts the song, message, cover name and template to DiangeApi, then turns the
 * reply into MusicShareParams for ShareManager, an SMS or ACTION_SEND intent, or MusicShare.
 */
package com.sytetec.wxdiange.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.MusicShare;
import cn.sharesdk.MusicShareParams;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.baidumapsdk.lib.BDMapSDK;
import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.AsyncImageLoader.ImageCallback;
import com.sytetec.common.Env;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.WXDGApplication;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.XiamiApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.DrawableSize;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.PlayerListener;
import com.sytetec.wxdiange.manager.ShareManager;
import com.sytetec.wxdiange.play.PlayList;
import com.sytetec.wxdiange.utils.UploadUtil;
import com.sytetec.wxdiange.widget.ScrollEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getPlayerEngine and the title-bar helpers come from Base. The activity is its own click
 * listener, so onClick dispatches on view id for the title-bar send button, the cover views, the
 * play control and the template picker.
 */
public class Delivery extends Base implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, so
	 * each value must stay distinct.
	 */
	static final int SELECT_PICTURE = 1;
	static final int SELECT_CAMERA = 2;
	static final int TEMPLATE_RESULT = 3;
	
	/**
	 * Channel codes passed to send. They pick the share route in onPostExecute, the text in
	 * getDesc and the music flag in isSendMusic, and they also go to DiangeApi.delivery as its
	 * type argument.
	 */
	private static final int DELIVERY_TO_WX = 1;//分享到朋友
	private static final int DELIVERY_TO_WXQ = 2;//分享到朋友圈
	private static final int DELIVERY_TO_QQ = 3;//分享到QQ
	private static final int DELIVERY_TO_DX = 4;//分享到短信
	private static final int DELIVERY_MORE = 5;//显示其他分享渠道

	/**
	 * Set once a source-0 song's stream URL has been found and written into jSong, so later play
	 * clicks skip the lookup; it is written from background threads.
	 */
	private boolean isFound;
	private boolean isWaitting;
	private View layout_album;
	private ImageView iv_album;
	private ImageView iv_choose;
	private ImageView iv_template;
	private ImageView iv_tip;
	private View layout_tip;
	private ScrollEditText et_message;
	private ImageButton ibtn_control;
	private ImageButton ibtn_template_picker;
	private TextView tv_name;
	private TextView tv_artist;

	/**
	 * Song id used to tell whether the engine's current play list belongs to this song; it is set
	 * from song_id in setSong or from id in initSong.
	 */
	private String sid;
	/**
	 * Guards the one-time setup in onResume, so coming back from the picture picker, the camera or
	 * the template screen does not reload the intent data.
	 */
	private boolean isInitialize;
	/**
	 * jSong holds the song under the field names that the share code and DiangeApi.delivery read
	 * (name, artist_name, cover, identity, url, source). jPacket is a whole packet whose cover can
	 * replace the song cover, and jTemplate is the chosen template.
	 */
	private JSONObject jSong, jPacket, jTemplate;
	/**
	 * Id of the selected template. It is sent with each delivery and passed to TemplateSelector as
	 * the current one, and it stays 1 until a packet or a picker result replaces it.
	 */
	private int currentTemplate = 1;
	private View view_loading;
	private View view_sharing;
	private ProgressBar pb_play_loading;

	/**
	 * Cover URLs containing this text get their "_1.jpg" part replaced by "_4.jpg" before loading.
	 */
	String judge_xiami = "xiami";
	/**
	 * lyric can come with the song or be filled later by getSongInfo on a pool thread. send copies
	 * both values into jSong as they are at that moment, null if none has arrived.
	 */
	String lyric, lyricText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery);
		MobclickAgent.onError(this);
		MobclickAgent.onEvent(this, "songChosen");
		layout_album = findViewById(R.id.layout_album);
		iv_album = (ImageView) findViewById(R.id.iv_album);
		iv_choose = (ImageView) findViewById(R.id.iv_choose);
		iv_template = (ImageView) findViewById(R.id.iv_template);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);
		layout_tip = findViewById(R.id.layout_tip);
		et_message = (ScrollEditText) findViewById(R.id.et_message);
		ibtn_control = (ImageButton) findViewById(R.id.ibtn_control);
		ibtn_template_picker = (ImageButton) findViewById(R.id.ibtn_template_picker);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_artist = (TextView) findViewById(R.id.tv_artist);
		view_loading = findViewById(R.id.view_loading);
		view_sharing = findViewById(R.id.view_sharing);
		pb_play_loading = (ProgressBar) findViewById(R.id.pb_play_loading);

		// The cover area and the picker overlay are made square at the full screen width; the
		// other views take DrawableSize values scaled through Env.
		Env.get().setViewSquareLength(layout_album, Env.get().getScreenWidth());
		Env.get().setViewSquareLength(iv_choose, Env.get().getScreenWidth());
		Env.get().setViewLength(iv_template, Env.get().getScreenWidth(),
				Env.get().getScaleLength(DrawableSize.template_height));
		Env.get().setViewScaleLength(iv_tip, DrawableSize.icon_tip_new_width, DrawableSize.icon_tip_new_height);
		Env.get().setViewPadding(layout_tip, 0, 0, Env.get().getScaleLength(DrawableSize.tip_new_padding_right),
				Env.get().getScaleLength(DrawableSize.tip_new_padding_bottom));
		Env.get().setViewSquareScaleLength(iv_album, DrawableSize.album_default_width);
		Env.get().setViewScaleLength(ibtn_control, DrawableSize.ibtn_delivery_playerbar_control_width, DrawableSize.ibtn_delivery_playerbar_control_height);
		Env.get().setViewScaleLength(ibtn_template_picker, DrawableSize.ibtn_template_picker_width, DrawableSize.ibtn_template_picker_height);

		// The title-bar send button and the template picker get this listener later, in onResume
		// and initSong.
		ibtn_control.setOnClickListener(this);
		iv_album.setOnClickListener(this);
		iv_choose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// When WXDGApplication reports getCallFromWX, the send button skips the channel menu and
		// goes straight to DELIVERY_TO_WX.
		case R.id.ibtn_titlebar_right:
			MobclickAgent.onEvent(this, "clickBtnDelivery");
			if (WXDGApplication.getInstance().getCallFromWX()) {
				send(DELIVERY_TO_WX);	
			} else {
				openSendMenu();
			}
			break;
		case R.id.iv_album:
		case R.id.iv_choose:
			openPictures();
			break;
		case R.id.ibtn_control:
			// The control toggles play and pause only when the engine already holds this song's
			// DELIVERY play list. Otherwise a new list is built, after first looking up a stream
			// URL when source is 0 and none has been found yet.
			if (getPlayerEngine().getPlayList() != null
					&& sid != null
					&& sid.equals(getPlayerEngine().getPlayList().getSid())
					&& getPlayerEngine().getPlayList().getPlayerType() == PlayList.PLAYERTYPE.DELIVERY) {
				if (!getPlayerEngine().isPlay()) {
					getPlayerEngine().play();
				} else {
					getPlayerEngine().pause();
				}
			} else {
				try {
					// setSong stores source as a string such as "0"; JSONObject.getInt parses
					// numeric strings, so both stored forms compare here.
					if(jSong.has("source") && jSong.getInt("source")== 0 && !isFound){
						searchXiami(jSong.getString("identity"));
					}else{
						play();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.ibtn_template_picker:
		case R.id.layout_tip:
			MobclickAgent.onEvent(this, "selectTemplate");
			// Opening the picker hides the new-template tip; the chosen template comes back
			// through TEMPLATE_RESULT.
			layout_tip.setVisibility(View.GONE);
			Intent intent = new Intent(this, TemplateSelector.class);
			intent.putExtra("current", currentTemplate);
			startActivityForResult(intent, TEMPLATE_RESULT);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Extras are read in this order: packet, song, song_packet, packetid. A later one
		// overwrites jSong and sid set by an earlier one, and packetid loads asynchronously, so
		// its result is applied last.
		if (!isInitialize) {
			isInitialize = true;
			initTitleBarTitle(getString(R.string.title_delivery));
			initTitleBarLeft(IBTN_TYPE.IBTN_BACK, null);
			initTitleBarRight(IBTN_TYPE.IBTN_SEND, this);
			// custom defaults to true; when it is false, neither the unread-template check nor the
			// template picker is shown.
			if (getIntent().getBooleanExtra("custom", true)) {
				getTemplateUnread();
			}
			String packet = getIntent().getStringExtra("packet");
			if (packet != null) {
				try {
					jPacket = new JSONObject(packet);
					initPacket(jPacket);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String song = getIntent().getStringExtra("song");
			if (song != null && !"".equals(song)) {
				try {
					setSong(new JSONObject(song));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String song_packet = getIntent().getStringExtra("song_packet");
			if (song_packet != null && !"".equals(song_packet)) {
				try {
					jSong = new JSONObject(song_packet);
					initSong(jSong);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String packetid = getIntent().getStringExtra("packetid");
			if (packetid != null && !"".equals(packetid)) {
				view_loading.setVisibility(View.VISIBLE);
				getPacketInfo(packetid);
			}
			// Requests a location fix; send passes MyEnv.get().getLocation() with each delivery.
			BDMapSDK.getInstance().requestLocation();
			BDMapSDK.getInstance().setLocListener(WXDGApplication.getInstance().mBDLocationListener);
		}
		// Runs on every resume, so the sharing overlay that send shows is cleared when the user
		// returns from the share target.
		view_sharing.setVisibility(View.GONE);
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
		// Stops playback on exit unless another screen's play list that is not marked isOnlyOnce
		// is active, so music started elsewhere keeps playing.
		if (getPlayerEngine().getPlayList() == null
				|| getPlayerEngine().getPlayList().isOnlyOnce()
				|| getPlayerEngine().getPlayList().getPlayerType() == PlayList.PLAYERTYPE.DELIVERY) {
			getPlayerEngine().stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PICTURE:
			try {
				// Queries the picked content URI for its MediaColumns.DATA path. If the picker was
				// cancelled (null data) or no row comes back, the code throws; the catch leaves
				// the cover unchanged.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaColumns.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imagePath = cursor.getString(columnIndex);
				cursor.close();
				iv_album.setImageBitmap(getBitmap(imagePath));
				iv_choose.setVisibility(View.GONE);
				// A new local picture clears imageName, so send uploads it instead of reusing the
				// previous upload's name.
				isChangeCover = true;
				imageName = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SELECT_CAMERA:
			// imagePath was set by takePhoto before the camera started. After a cancelled capture
			// there is no file, decodeFile returns null and nothing changes.
			if (getBitmap(imagePath) != null) {
				iv_album.setImageBitmap(getBitmap(imagePath));
				iv_choose.setVisibility(View.GONE);
				isChangeCover = true;
				imageName = null;
			}
			break;
		case TEMPLATE_RESULT:
			// The template arrives as a JSON string. Its id becomes currentTemplate, and the
			// loading view stays up until the image callback in initTemplate hides it.
			if(resultCode==RESULT_OK){
				String template = data.getStringExtra("template");
				if(template != null && !template.equals("")){
					try {
						jTemplate = new JSONObject(template);
						currentTemplate = jTemplate.getInt("id");
						view_loading.setVisibility(View.VISIBLE);
						initTemplate(jTemplate);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	/**
	 * Expects packet.data to hold template, song and message. A missing key throws and skips
	 * everything after it, so the template is applied first, then the song, then the message.
	 */
	private void initPacket(JSONObject packet) {
		try {
			JSONObject data = packet.getJSONObject("data");
			JSONObject template = data.getJSONObject("template");
			JSONObject song = data.getJSONObject("song");
			jTemplate = template;
			currentTemplate = jTemplate.getInt("id");
			initTemplate(jTemplate);
			jSong = song;
			initSong(jSong);
			et_message.setText(data.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a search-result song (song_id, song_name, album_logo and so on) onto the jSong field
	 * names and then draws it. When source is missing or null it becomes "0", which sends the song
	 * through the URL lookup.
	 */
	private void setSong(JSONObject song) {
		try {
			jSong = new JSONObject();
			sid = song.getString("song_id");
			jSong.put("cover", song.getString("album_logo"));
			jSong.put("name", song.getString("song_name"));
			jSong.put("identity", song.getString("song_id"));
			jSong.put("artist_name", song.getString("artist_name"));
			jSong.put("album_name", song.getString("album_name"));
			jSong.put("album_id", song.getString("album_id"));
			jSong.put("artist_id", song.getString("artist_id"));
			jSong.put("url", song.getString("url"));
			if(!song.isNull("source")){
				jSong.put("source", song.getString("source"));
			}else {
				jSong.put("source", "0");
			}
			if(!song.isNull("lyric")){
				jSong.put("lyric", song.getString("lyric"));
			}
			initSong(jSong);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the song and starts its background lookups: getSongInfo runs only when no lyric came
	 * with the song, and searchXiamiMp3 only when source is 0. source is read from jSong rather
	 * than from the argument, so callers set jSong first. identity is required; without it
	 * getString throws and nothing below runs.
	 */
	private void initSong(JSONObject song) {
		try {
			
			if (song.has("id")) {
				sid = song.getString("id");
			}
			
			if (song.has("lyric")) {
				lyric = song.getString("lyric");
			}
			
			String identity = song.getString("identity");
			
			if (identity!=null && !identity.equals("") && lyric == null) {
				getSongInfo(identity);				
			}
			
			if (jSong.has("source") && jSong.getInt("source") == 0){
				searchXiamiMp3(identity);
			}
			
			if (getIntent().getBooleanExtra("custom", true)) {
				ibtn_template_picker.setVisibility(View.VISIBLE);
				ibtn_template_picker.setOnClickListener(this);
				layout_tip.setOnClickListener(this);
			}
			tv_name.setText(song.getString("name"));
			tv_artist.setText(song.getString("artist_name"));
			String cover = song.getString("cover");
			// A packet cover that is not empty and not the text "null" takes the place of the song
			// cover.
			if (jPacket != null && jPacket.has("cover")) {
				String tmp = jPacket.getString("cover");
				if (tmp != null && !"".equals(tmp) && !"null".equals(tmp)) {
					cover = tmp;
				}
			}
			if(cover != null && cover.indexOf(judge_xiami) > -1){
				cover = cover.replace("_1.jpg", "_4.jpg");
			}
			if (cover != null && !cover.equals("")) {
				// The callback ignores a null image, which leaves the current cover in place.
				AsyncImageLoader.get().loadBitmapNoResize(
						cover, new ImageCallback() {
							@Override
							public void imageLoaded(final Bitmap image,
									String imageUrl) {
								if (iv_album != null && image != null) {
									iv_album.setImageBitmap(image);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the message text colour and loads the template picture. font_color is "r,g,b", so
	 * "255,0,0" gives Color.rgb(255, 0, 0); empty, "null" or unparsable values fall back to black.
	 * A template without cover throws before anything is loaded.
	 */
	private void initTemplate(final JSONObject template) {
		if (template != null) {
			try {
				final String cover = template.getString("cover");
				try {
					String font_color = template.getString("font_color");
					if (font_color != null && !"".equals(font_color)
							&& !"null".equals(font_color)) {
						String[] colors = font_color.split(",");
						int red = Integer.parseInt(colors[0]);
						int green = Integer.parseInt(colors[1]);
						int blue = Integer.parseInt(colors[2]);
						et_message.setTextColor(Color.rgb(red, green, blue));
					} else {
						et_message.setTextColor(Color.BLACK);
					}
				} catch (Exception e) {
					e.printStackTrace();
					et_message.setTextColor(Color.BLACK);
				}
				AsyncImageLoader.get().loadBitmapNoResize(
						cover, new ImageCallback() {
							@Override
							public void imageLoaded(final Bitmap image,
									String imageUrl) {
								// The loading view is hidden even when the image failed, because
								// onActivityResult shows it before calling here.
								view_loading.setVisibility(View.GONE);
								if (image != null) {
									iv_template.setImageBitmap(image);
									try {
										// The cover view is resized to a square from the
										// template's image_width, scaled by
										// DrawableSize.template_width_scale.
										Env.get()
												.setViewScaleLength(
														iv_album,
														template.getInt("image_width"),
														template.getInt("image_width"),
														DrawableSize.template_width_scale);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Always starts a fresh one-URL DELIVERY play list tagged with sid, which is the pair that
	 * onClick and onDestroy check. The spinner replaces the control until mPlayerListener reports
	 * play, stop, completion or error; a missing JSON field restores the control at once.
	 */
	private void play() {
		try {
			pb_play_loading.setVisibility(View.VISIBLE);
			ibtn_control.setVisibility(View.INVISIBLE);
			// Stopping first releases whatever was playing before the new list is opened.
			getPlayerEngine().stop();
			PlayList playList = new PlayList();
			playList.getUrls().add(jSong.getString("url"));
			playList.setName(jSong.getString("name"));
			playList.setArtist(jSong.getString("artist_name"));
			playList.setSid(sid);
			playList.setPlayerType(PlayList.PLAYERTYPE.DELIVERY);
			getPlayerEngine().setPlayerListener(mPlayerListener);
			getPlayerEngine().openPlayList(playList);
			getPlayerEngine().play();
		} catch (JSONException e) {
			e.printStackTrace();
			pb_play_loading.setVisibility(View.GONE);
			ibtn_control.setVisibility(View.VISIBLE);
		}
	}

	private void openSendMenu() {
		// The order of the items must match the which indexes 0 to 4 in the listener below.
		final CharSequence[] items = { getString(R.string.delivery_to_wx),
				getString(R.string.delivery_to_pengyou),
				getString(R.string.delivery_to_qq),
				getString(R.string.delivery_to_duanxin),
				getString(R.string.delivery_to_more) };
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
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
							break;
						case 4:
							send(DELIVERY_MORE);
							break;
						default:
							break;
						}
					}
				}).create().show();
	}

	/**
	 * Builds share parameters from the reply's data.url and data.mp3 plus the current jSong. When
	 * isSendMusic is true, the title is the song name, the text is the getDesc text and the mp3 is
	 * attached. Otherwise the title is the formatted name and artist pair, the wechat_text is
	 * artist and album, and no music URL is set. Returns null if the reply or song lacks a field,
	 * and an object without imagePath if fetching the cover file fails.
	 */
	private MusicShareParams getShareMusicParams(JSONObject object, int send_type) {
		MusicShareParams msp = null;
		try {
			JSONObject song = jSong;
			JSONObject data = object.getJSONObject("data");
			String url = data.getString("url");
			String mp3url = data.getString("mp3");
			String cover = song.getString("cover");
			String song_name = song.getString("name");
			String artist_name = song.getString("artist_name");
			String wx_title = String.format(getString(R.string.text_spacing),
					song.getString("name"), song.getString("artist_name"));
			String wx_text = song.getString("artist_name") + " " + "\n"
					+ song.getString("album_name");
			// The placeholders #url#, #song_name# and #artist_name# in the channel text are
			// replaced with the delivery link, song name and artist.
			String text = getDesc(send_type);
			text = text.replace("#url#", url);
			text = text.replace("#song_name#", song_name);
			text = text.replace("#artist_name#", artist_name);
			boolean isSend = isSendMusic(send_type);
			String musicUrl = mp3url;
			if (!isSendMusic(send_type)) {
				musicUrl = null;
			}
			try {
				msp = new MusicShareParams();
				msp.title = isSend ? song_name : wx_title;
				msp.text = text;
				msp.wechat_text = isSend ? text : wx_text;
				msp.musicUrl = isSend ? musicUrl : null;
				msp.titleUrl = url;
				msp.imageUrl = cover;
				msp.imagePath = Util.getFileFromUrl(msp.imageUrl);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msp;
	}

	/**
	 * Picks the message text per channel. WX uses what the user typed, or else a default that a
	 * non-empty MobclickAgent online parameter overrides. WXQ uses its default or its parameter,
	 * and QQ always uses the WX default. SMS and more use the SMS default followed by #url#, or
	 * the sms_message parameter. Any other type gives an empty string.
	 */
	private String getDesc(int send_type) {
		String text = "";
		switch (send_type) {
		case DELIVERY_TO_WX:
			text = et_message.getText().toString();
			if (text == null || "".equals(text)) {
				text = getString(R.string.default_wx_text);
				String newwx = MobclickAgent.getConfigParams(this,
						"default_wx_text");
				if (newwx != null && !"".equals(newwx)) {
					text = newwx;
				}
			}
			break;
		case DELIVERY_TO_WXQ:
			text = getString(R.string.default_pengyou_text);
			String newwxq = MobclickAgent.getConfigParams(this,
					"default_pengyou_text");
			if (newwxq != null && !"".equals(newwxq)) {
				text = newwxq;
			}
			break;
		case DELIVERY_TO_QQ:
			text = getString(R.string.default_wx_text);
			break;
		case DELIVERY_TO_DX:
		case DELIVERY_MORE:
			text = getString(R.string.default_dx_text) + "#url#";
			String sms = MobclickAgent
					.getConfigParams(this, "sms_message");
			if (sms != null && !"".equals(sms)) {
				text = sms;
			}
			break;
		default:
			break;
		}
		return text;
	}
	
	/**
	 * Defaults to true. Only WX and WXQ can be switched off, by the send_wx_music or
	 * send_pengyou_music online parameters. Boolean.parseBoolean reads them, so any value other
	 * than "true" (case ignored) means false.
	 */
	private boolean isSendMusic(int send_type){
		boolean isMusic = true;
		try {
			if (send_type == DELIVERY_TO_WX) {
				String send_music = MobclickAgent.getConfigParams(this,
						"send_wx_music");
				if (send_music != null && !"".equals(send_music)) {
					isMusic = Boolean.parseBoolean(send_music);
				}
			}else if (send_type == DELIVERY_TO_WXQ){
				String send_music = MobclickAgent.getConfigParams(this,
						"send_pengyou_music");
				if (send_music != null && !"".equals(send_music)) {
					isMusic = Boolean.parseBoolean(send_music);
				}
			}
		} catch (Exception e) {}
		return isMusic;
	}

	/**
	 * isChangeCover marks that the user picked or shot their own cover; imagePath is the local
	 * file that send uploads.
	 */
	private boolean isChangeCover;
	private String imagePath = "";

	/**
	 * Does nothing when Util.hideKeyboard returns true. With a custom cover, the menu offers
	 * delete, retake and re-pick; otherwise it offers take or pick.
	 */
	private void openPictures() {
		if(!Util.hideKeyboard(this)){
			if (isChangeCover) {
				final CharSequence[] items = { getString(R.string.delete_album),
						getString(R.string.reset_take_photo),
						getString(R.string.reset_choose_photo) };
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.change_album_title))
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {// 删除
									isChangeCover = false;
									imageName = null;
									clearPicture();
								} else if (which == 1) {// 重新拍照
									takePhoto();
								} else {// 重新选择
									choosePicture();
								}
							}
						}).create().show();
			} else {
				final CharSequence[] items = { getString(R.string.take_photo),
						getString(R.string.choose_photo_from_resources) };
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.change_album_title))
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 1) {// 从相册选择
									choosePicture();
								} else {// 拍照
									takePhoto();
								}
							}
						}).create().show();
			}
		}
	}


	private void choosePicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(intent, getString(R.string.choose_photo)),
				SELECT_PICTURE);
	}

	/**
	 * Names the file after the current milliseconds in Env's temp folder and stores the path
	 * before launching, because the SELECT_CAMERA branch reads imagePath rather than the returned
	 * intent.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(Env.get().getTempFolder(), fileName);
		imagePath = file.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, SELECT_CAMERA);
	}

	/**
	 * Restores the song's own cover with the same suffix swap as initSong, or the default drawable
	 * when there is no cover or it fails to load. Unlike initSong, it ignores a packet cover.
	 */
	private void clearPicture() {
		try {
			iv_choose.setVisibility(View.VISIBLE);
			String cover = jSong.getString("cover");
			if(cover != null && cover.indexOf(judge_xiami) > -1){
				cover = cover.replace("_1.jpg", "_4.jpg");
			}
			if (cover != null && !cover.equals("")) {
				AsyncImageLoader.get().loadBitmapNoResize(
						cover, new ImageCallback() {
							@Override
							public void imageLoaded(final Bitmap image,
									String imageUrl) {
								if (image != null) {
									iv_album.setImageBitmap(image);
								} else {
									iv_album.setImageResource(R.drawable.album_default_normal);
								}
							}
						});
			} else {
				iv_album.setImageResource(R.drawable.album_default_normal);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes a local image scaled down toward the screen width. The first pass reads only the
	 * size, and inSampleSize is then the integer ratio: a 2448-pixel-wide photo on a 1080-pixel
	 * screen gives 2. BitmapFactory may round this down to a power of two, and RGB_565 uses two
	 * bytes per pixel.
	 */
	private Bitmap getBitmap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		// The second check keeps a zero screen width out of the division.
		if ((opt.outWidth > Env.get().getScreenWidth())
				&& Env.get().getScreenWidth() > 0) {
			opt.inSampleSize = opt.outWidth / Env.get().getScreenWidth();
		}
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * Asks DiangeApi for unread templates since the timestamp stored under -C.TYPE_TEMPLATE, and
	 * shows the new-template tip when the first entry's unread count is above zero.
	 */
	private void getTemplateUnread() {
		Runnable songRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray result = DiangeApi.getUnread(C.TYPE_TEMPLATE, "", MyEnv.get()
							.getUnreadts(-C.TYPE_TEMPLATE) + "");
					if (result != null && result.length() > 0
							&& result.getJSONObject(0).getInt("unread") > 0) {
						Delivery.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								layout_tip.setVisibility(View.VISIBLE);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		DefaultThreadPool.getInstance().execute(songRunnable);
	}
	
	/**
	 * Fills lyric and lyricText on a pool thread without posting back; send reads whatever has
	 * arrived by then.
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
	 * Fetches a packet by id, reshapes it into the data/message/template/song layout that
	 * initPacket expects, and draws it on the UI thread. The finally block hides the loading view
	 * shown by onResume after success, a null reply or an error.
	 */
	private void getPacketInfo(final String packetId) {
		Runnable songRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject result = DiangeApi.wxpackage(packetId);
					if (result != null) {
						Delivery.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result != null) {
									JSONObject data = new JSONObject();
									try {
										data.put("message", result.getString("message"));
										data.put("template", result.getJSONObject("template"));
										data.put("song", result.getJSONObject("song"));
										result.put("data", data);
										jPacket = result;
										initPacket(jPacket);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					Delivery.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view_loading.setVisibility(View.GONE);
						}
					});
				}
			}
		};
		DefaultThreadPool.getInstance().execute(songRunnable);
	}

	/**
	 * Resolves a stream URL before playing a source-0 song. The control is swapped for the
	 * spinner; on success jSong.url is replaced and play runs on the UI thread, while a null URL
	 * or an error restores the control.
	 */
	protected void searchXiami(final String id) {
		if (!isFound) {
			ibtn_control.setVisibility(View.INVISIBLE);
			pb_play_loading.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					try {
						String url = XiamiApi.findUrl(id);
						if (url != null) {
							jSong.put("url", url);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									play();
								}
							});
							isFound = true;
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ibtn_control.setVisibility(View.VISIBLE);
									pb_play_loading.setVisibility(View.GONE);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ibtn_control.setVisibility(View.VISIBLE);
								pb_play_loading.setVisibility(View.GONE);
							}
						});
					}
				}
			}.start();
		}
	}
	/**
	 * Same lookup as searchXiami, started early from initSong without touching the UI, so a later
	 * play click finds isFound set and plays directly.
	 */
	protected void searchXiamiMp3(final String id) {
		if (!isFound) {
			new Thread() {
				@Override
				public void run() {
					try {
						String url = XiamiApi.findUrl(id);
						if (url != null) {
							jSong.put("url", url);
							isFound = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private void send(final int type) {
		// isWaitting blocks a second send while one is in flight. It is set before the task starts
		// and cleared in onPostExecute.
		if (!isWaitting) {
			isWaitting = true;
			// Posts the delivery and routes the reply by channel. WX and WXQ go to ShareManager,
			// SMS opens an smsto: intent with the text, more opens an ACTION_SEND intent, and QQ
			// falls through to MusicShare with the platform string "QQ".
			new AsyncTask<Integer, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Integer... params) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view_sharing.setVisibility(View.VISIBLE);
						}
					});
					try {
						// A cover is uploaded once per choice: imageName stays set until a new
						// picture or a delete clears it.
						if (isChangeCover && imageName == null) {
							imageName = uploadBitmap();
						}
						JSONObject song = jSong;
						// Lyrics are written into jSong itself, so they stay in the shared record
						// for later sends.
						song.put("lyric", lyric);
						song.put("lyric_text", lyricText);
						JSONObject object = DiangeApi.delivery(song, 
								et_message.getText().toString(), imageName,
								type, currentTemplate, MyEnv.get().getLocation(), getIntent().getStringExtra("eventId"));
						return object;
					} catch (Exception e) {
						Log.e("Delivery", e.getMessage(), e);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								view_sharing.setVisibility(View.GONE);
							}
						});
						return null;
					}
				}
				@Override
				protected void onPostExecute(final JSONObject result) {
					// Cleared before routing, so a failed share still allows another send.
					// view_sharing is hidden here on a null reply, or otherwise on the next
					// onResume.
					isWaitting = false;
					if (result != null) {
						MusicShareParams msp = getShareMusicParams(result, type);
						if(msp!=null){
							String platform = "";
							switch (type) {
								case DELIVERY_TO_WX:
									ShareManager.get().shareWechat(msp.title, msp.wechat_text, msp.titleUrl, msp.imageUrl, msp.musicUrl);
									return;
								case DELIVERY_TO_WXQ:
									ShareManager.get().shareWechatMoment(msp.title, msp.wechat_text, msp.titleUrl, msp.imageUrl, msp.musicUrl);
									return;
								case DELIVERY_TO_DX:
									Uri uri = Uri.parse("smsto:");  
									Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
									it.putExtra("sms_body", ""+msp.text);   
									startActivity(it); 
									return;
								case DELIVERY_TO_QQ:
									platform = "QQ";
									break;
								case DELIVERY_MORE:
									Intent intent = new Intent(Intent.ACTION_SEND);     
							        intent.putExtra(Intent.EXTRA_TEXT, msp.text);     
							        intent.setType("image/*");
							        try{
							        	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(msp.imagePath));  
							        }catch (Exception e) {
							        	Log.e("OpenShareMenu", e.getMessage(), e); 
									}
							        Intent.createChooser(intent, getString(R.string.share_title));
							        startActivity(intent); 
							        return;
								default:
									break;
							}
							// Only DELIVERY_TO_QQ, or a successful reply with an unknown type,
							// reaches here; the listener hides the loading view.
							MusicShare.getInstance().setmPlatformActionListener(mPlatformActionListener);
							MusicShare.getInstance().showShare(getApplicationContext(), platform, msp);
						}
					} else {
						view_sharing.setVisibility(View.GONE);
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Each callback posts its view change through runOnUiThread; only onComplete records the
	 * deliverySuccessBack event.
	 */
	PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view_loading.setVisibility(View.GONE);
				}
			});
		}
		
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			MobclickAgent.onEvent(Delivery.this, "deliverySuccessBack");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view_loading.setVisibility(View.GONE);
				}
			});
			
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view_loading.setVisibility(View.GONE);
				}
			});
			
		}
	};

	/**
	 * Name of the uploaded custom cover; null means it has not been uploaded for the current
	 * choice.
	 */
	private String imageName = null;

	/**
	 * Starts uploading imagePath under a fresh name on its own AsyncTask and returns the name at
	 * once; send passes that name to DiangeApi.delivery.
	 */
	private String uploadBitmap() {
		final String imageName = generateQiniuName();
		new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				UploadUtil.uploadImageToQiniu(params[0], params[1]);
				return true;
			}
		}.execute(imagePath, imageName);
		return imageName;
	}

	/**
	 * Formats the local time as yy-MM-dd-HH-mm-ss, then adds a dash and Math.round(Math.random() *
	 * 10000), so the number ranges from 0 to 10000 inclusive.
	 */
	private String generateQiniuName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
		String ret = sdf.format(new Date());
		ret += "-" + Math.round(Math.random() * 10000) + ".jpg";
		return ret;
	}

	/**
	 * Drives the play control: it is selected while playing. On stop, completion or error, the
	 * spinner gives way to the unselected control; a pause only unselects it, and onBuffer changes
	 * nothing.
	 */
	private PlayerListener mPlayerListener = new PlayerListener() {
		@Override
		public void onPlay() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_control.setSelected(true);
					ibtn_control.setVisibility(View.VISIBLE);
					pb_play_loading.setVisibility(View.GONE);
				}
			});
		}
		@Override
		public void onPause() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_control.setSelected(false);
				}
			});
		}
		@Override
		public void onStop() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_control.setSelected(false);
					ibtn_control.setVisibility(View.VISIBLE);
					pb_play_loading.setVisibility(View.GONE);
				}
			});
		}
		@Override
		public void onComple() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_control.setSelected(false);
					ibtn_control.setVisibility(View.VISIBLE);
					pb_play_loading.setVisibility(View.GONE);
				}
			});
		}
		@Override
		public void onError() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_control.setSelected(false);
					ibtn_control.setVisibility(View.VISIBLE);
					pb_play_loading.setVisibility(View.GONE);
				}
			});
		}
		@Override
		public void onBuffer() {}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// opened from a web page: go back to the recommend screen
		if ("android.intent.action.WEBPAGE".equals(getIntent().getAction())){
			Intent intent = new Intent(this, Recommend.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}
}
