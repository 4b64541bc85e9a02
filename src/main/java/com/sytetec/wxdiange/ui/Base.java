/*
 * Base activity that the app's screens extend for a shared title bar and an optional player bar
 * tied to the app-wide player engine. On each resume with showPlayerBar set, it makes
 * mPlayerListener the engine's listener, lays out the bar and fills it from the current playlist.
 * The first resume also sets both title buttons to IBTN_NONE and sizes the title bar. Screens
 * choose buttons by IBTN_TYPE; the type is stored as the button's tag, and the shared click
 * listener switches on it to navigate. Engine events reach the UI through runOnUiThread and toggle
 * the play button or hide the bar.
 */
package com.sytetec.wxdiange.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.AsyncImageLoader.ImageCallback;
import com.sytetec.common.Env;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.WXDGApplication;
import com.sytetec.wxdiange.common.DrawableSize;
import com.sytetec.wxdiange.listener.PlayerListener;
import com.sytetec.wxdiange.play.IPlayerEngine;
import com.sytetec.wxdiange.widget.AlwaysMarqueeTextView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class Base extends Activity {

	/**
	 * Each value but IBTN_NONE has a drawable in getBtnImage; IBTN_NONE hides the button.
	 */
	public enum IBTN_TYPE {
		IBTN_DISCOVERY, IBTN_NOTICE, IBTN_NOTICE_NEW, IBTN_BACK, IBTN_SEND, IBTN_SEARCH, IBTN_SETTING, IBTN_SHARE, IBTN_TIP, IBTN_NONE
	}

	public enum IBTN_POSITION {
		IBTN_LEFT, IBTN_RIGHT
	}

	ImageButton ibtn_titlebar_left, ibtn_titlebar_right, ibtn_playerbar_control;
	View layout_titlebar, layout_playerbar;
	ImageView iv_album;
	AlwaysMarqueeTextView tv_title;
	/**
	 * isInitialize guards the one-time title bar setup in onResume; showPlayerBar starts false, so
	 * the player bar is only wired when it is set.
	 */
	boolean isInitialize, showPlayerBar, isPlayerbarInitialize;

	protected IPlayerEngine getPlayerEngine() {
		return WXDGApplication.getInstance().getPlayerEngineInterface();
	}

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be an IBTN_TYPE, as initBtn sets it. SEND, SETTING, SHARE and TIP have
			// no case and do nothing here, so those buttons need a listener passed to
			// initTitleBarLeft or initTitleBarRight.
			switch ((IBTN_TYPE) v.getTag()) {
			case IBTN_BACK:
				onBackPressed();
				break;
			case IBTN_DISCOVERY:
				MobclickAgent.onEvent(Base.this, "clickBtnRedHeart");
				startActivity(new Intent(Base.this, Setting.class));
				break;
			case IBTN_SEARCH:
				startActivity(new Intent(Base.this, Search.class));
				break;
			case IBTN_NOTICE:
			case IBTN_NOTICE_NEW:
				startActivity(new Intent(Base.this, Notice.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every view change is posted with runOnUiThread so these callbacks can arrive on any thread;
	 * a selected control button means playing.
	 */
	private PlayerListener mPlayerListener = new PlayerListener() {

		@Override
		public void onPlay() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (ibtn_playerbar_control != null) {
						ibtn_playerbar_control.setSelected(true);
					}
				}
			});
		}

		@Override
		public void onPause() {
			MobclickAgent.onEvent(Base.this, "playerPause");
			runOnUiThread(new Runnable() {
				public void run() {
					if (ibtn_playerbar_control != null) {
						ibtn_playerbar_control.setSelected(false);
					}
				}
			});
		}

		@Override
		public void onStop() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (ibtn_playerbar_control != null) {
						ibtn_playerbar_control.setSelected(false);
					}
				}
			});
		}

		@Override
		public void onComple() {
			// The bar stays hidden until a later resume runs showPlayerBar and the playlist still
			// qualifies.
			runOnUiThread(new Runnable() {
				public void run() {
					if (layout_playerbar != null) {
						layout_playerbar.setVisibility(View.GONE);
					}
				}
			});
		}

		@Override
		public void onError() {
		}

		@Override
		public void onBuffer() {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showPlayerBar) {
			// Registering on resume makes the visible screen the engine's listener, replacing
			// whichever one registered before. initPlayerBar must come before showPlayerBar, which
			// reads the views it looks up.
			getPlayerEngine().setPlayerListener(mPlayerListener);
			initPlayerBar();
			showPlayerBar();
		}
		if (!isInitialize) {
			isInitialize = true;
			// Resets both title buttons to hidden, so buttons a screen set before its first resume
			// are hidden again.
			initTitleBarIbtn(IBTN_TYPE.IBTN_NONE, IBTN_TYPE.IBTN_NONE);
			layout_titlebar = findViewById(R.id.layout_title);
			Env.get().setViewLength(layout_titlebar, Env.get().getScreenWidth(),
					Env.get().getScaleLength(DrawableSize.titlebar_height));

		}

	}

	/**
	 * Runs on every resume, so it looks the views up afresh, re-applies sizes and click handlers,
	 * and expects the layout to contain R.id.layout_playerbar.
	 */
	private void initPlayerBar() {
		layout_playerbar = findViewById(R.id.layout_playerbar);
		ibtn_playerbar_control = (ImageButton) layout_playerbar
				.findViewById(R.id.ibtn_playerbar_control);
		Env.get().setViewMargin(ibtn_playerbar_control, 0, 0,
				Env.get().getScaleLength(DrawableSize.ibtn_playerbar_control_margin), 0);
		iv_album = (ImageView) layout_playerbar.findViewById(R.id.iv_album);
		Env.get().setViewLength(layout_playerbar,
				Env.get().getScreenWidth(),
				Env.get().getScaleLength(DrawableSize.playerbar_height));
		Env.get().setViewScaleLength(ibtn_playerbar_control, DrawableSize.ibtn_playerbar_control_width, DrawableSize.ibtn_playerbar_control_height);
		Env.get().setViewMargin(iv_album, Env.get().getScaleLength(DrawableSize.playerbar_iv_album_margin),
				0);
		Env.get().setViewSquareScaleLength(iv_album, DrawableSize.playerbar_iv_album_width);
		// Clears any earlier cover before showPlayerBar loads the current one.
		iv_album.setImageBitmap(null);
		ibtn_playerbar_control.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getPlayerEngine().isPlay()) {
					MobclickAgent.onEvent(Base.this, "clickPlayerBarPause");
					getPlayerEngine().pause();
				} else {
					MobclickAgent.onEvent(Base.this, "clickPlayerBarPlay");
					getPlayerEngine().play();
				}
			}
		});
		layout_playerbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the Player screen only for a playlist with a JSON packet that is not
				// one-time, passing the packet as a string in the "packet" extra.
				if (getPlayerEngine().getPlayList() != null
						&& getPlayerEngine().getPlayList().getjPacket() != null
						&& !getPlayerEngine().getPlayList().isOnlyOnce()) {
					Intent i = new Intent();
					i.setClass(Base.this, Player.class);
					i.putExtra("packet", getPlayerEngine().getPlayList()
							.getjPacket().toString());
					startActivity(i);
					MobclickAgent.onEvent(Base.this, "playerbarGotoPlayer");
				}
			}
		});
	}

	private void showPlayerBar() {
		// Without a playlist, or with a one-time one, the bar keeps whatever visibility it had.
		if (getPlayerEngine().getPlayList() != null
				&& !getPlayerEngine().getPlayList().isOnlyOnce()) {
			if (getPlayerEngine().isPlay()) {
				ibtn_playerbar_control.setSelected(true);
			} else {
				ibtn_playerbar_control.setSelected(false);
			}
			layout_playerbar.setVisibility(View.VISIBLE);
			TextView tv_name = (TextView) layout_playerbar
					.findViewById(R.id.tv_name);
			TextView tv_artist = (TextView) layout_playerbar
					.findViewById(R.id.tv_artist);
			tv_name.setText(getPlayerEngine().getPlayList().getName());
			tv_artist.setText(getPlayerEngine().getPlayList().getArtist());
			JSONObject jPacket = getPlayerEngine().getPlayList().getjPacket();
			if (jPacket != null) {
				try {
					// The cover URL is read from song.cover; a missing key throws a JSONException
					// that is caught below, leaving name and artist shown but no image.
					String cover = jPacket.getJSONObject("song").getString(
							"cover");
					final ImageView iv_cover = (ImageView) layout_playerbar
							.findViewById(R.id.iv_album);
					// Tagging the view with the URL lets the callback skip a bitmap that arrives
					// after a newer cover was requested.
					iv_cover.setTag(cover);
					AsyncImageLoader.get().loadBitmapNoResize(cover, new ImageCallback() {

						@Override
						public void imageLoaded(Bitmap image, String imageUrl) {
							// only apply if the view still shows this cover
							if (imageUrl != null
									&& imageUrl.equals(iv_cover.getTag())) {
								iv_cover.setImageBitmap(image);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void initTitleBarTitle(String text) {
		tv_title = (AlwaysMarqueeTextView) findViewById(R.id.title);
		tv_title.setText(text);
	}

	public void initTitleBarIbtn(IBTN_TYPE left, IBTN_TYPE right) {
		ibtn_titlebar_left = (ImageButton) findViewById(R.id.ibtn_titlebar_left);
		ibtn_titlebar_right = (ImageButton) findViewById(R.id.ibtn_titlebar_right);
		initBtn(ibtn_titlebar_left, left);
		initBtn(ibtn_titlebar_right, right);
	}
	/**
	 * The title button fields must already be set by one of the initTitleBar methods, or this
	 * throws a NullPointerException.
	 */
	public void iniIbtnClickable(IBTN_POSITION position,boolean b){
		switch (position) {
		case IBTN_LEFT:
			ibtn_titlebar_left.setClickable(b);
			break;
		case IBTN_RIGHT:
			ibtn_titlebar_right.setClickable(b);
			break;
		}
	}

	public void initTitleBarLeft(IBTN_TYPE left, OnClickListener listener) {
		ibtn_titlebar_left = (ImageButton) findViewById(R.id.ibtn_titlebar_left);
		initBtn(ibtn_titlebar_left, left, listener);
	}

	public void initTitleBarRight(IBTN_TYPE right, OnClickListener listener) {
		ibtn_titlebar_right = (ImageButton) findViewById(R.id.ibtn_titlebar_right);
		initBtn(ibtn_titlebar_right, right, listener);
	}

	private void initBtn(ImageButton ibtn, IBTN_TYPE type) {
		initBtn(ibtn, type, null);
	}

	private void initBtn(ImageButton ibtn, IBTN_TYPE type,
			OnClickListener onCustomClickListener) {
		setImageScaleLength(ibtn, type);
		// IBTN_NONE is still sized but made INVISIBLE, which keeps its layout space; its tag and
		// click listener are left unchanged.
		if (type != IBTN_TYPE.IBTN_NONE) {
			ibtn.setImageResource(getBtnImage(type));
			ibtn.setTag(type);
			if (onCustomClickListener != null) {
				ibtn.setOnClickListener(onCustomClickListener);
			} else {
				ibtn.setOnClickListener(onClickListener);
			}
			ibtn.setVisibility(View.VISIBLE);
		} else {
			ibtn.setVisibility(View.INVISIBLE);
		}
	}

	private int getBtnImage(IBTN_TYPE type) {
		// IBTN_NONE has no case and yields 0, but initBtn never asks for its image.
		int image = 0;
		switch (type) {
		case IBTN_DISCOVERY:
			image = R.drawable.ibtn_titlebar_discover;
			break;
		case IBTN_BACK:
			image = R.drawable.ibtn_titlebar_back;
			break;
		case IBTN_NOTICE:
			image = R.drawable.ibtn_titlebar_message;
			break;
		case IBTN_NOTICE_NEW:
			image = R.drawable.ibtn_titlebar_message_new;
			break;
		case IBTN_SEND:
			image = R.drawable.ibtn_titlebar_send;
			break;
		case IBTN_SEARCH:
			image = R.drawable.ibtn_titlebar_search;
			break;
		case IBTN_SETTING:
			image = R.drawable.ibtn_titlebar_setting;
			break;
		case IBTN_SHARE:
			image = R.drawable.ibtn_titlebar_share;
			break;
		case IBTN_TIP:
			image = R.drawable.ibtn_titlebar_tip;
			break;
		}
		return image;
	}

	private void setImageScaleLength(View view, IBTN_TYPE type) {
		// All types get the same normal width and height, so adding a type needs a case here or it
		// stays unsized.
		switch (type) {
		case IBTN_DISCOVERY:
		case IBTN_BACK:
		case IBTN_NOTICE:
		case IBTN_NOTICE_NEW:
		case IBTN_SEND:
		case IBTN_SEARCH:
		case IBTN_SETTING:
		case IBTN_SHARE:
		case IBTN_TIP:
		case IBTN_NONE:
			Env.get().setViewScaleLength(view, DrawableSize.ibtn_titlebar_normal_width,
					DrawableSize.ibtn_titlebar_normal_height);
			break;
		}
	}
}
