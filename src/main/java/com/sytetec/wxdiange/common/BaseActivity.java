/*
 * Base activity that gives subclasses a floating player bar tied to the application-wide player
 * engine and a set of music-share actions. onResume registers the play-state listener with the
 * engine on every resume, then builds the bar only if playerBarEnabled was set beforehand, so a
 * subclass must set it and use a layout with floating_layout, play and song_name views. Engine
 * callbacks update the bar through runOnUiThread. For sharing, a subclass stores MusicShareParams
 * first; Share and openShareMenu then map a choice to a platform name, resolve the image file and
 * hand both to MusicShare.
 */
package com.sytetec.wxdiange.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.MusicShare;
import cn.sharesdk.MusicShareParams;

import com.sytetec.common.Env;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.Player;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.WXDGApplication;
import com.sytetec.wxdiange.listener.PlayerListener;
import com.sytetec.wxdiange.play.IPlayerEngine;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	/**
	 * Assigned only in initPlayerBar, so it stays null when the bar is disabled; the listener's
	 * null checks rely on that.
	 */
	RelativeLayout layout = null;
	ImageView play_delivery = null;
	/**
	 * Share parameters; while null, Share and every openShareMenu choice do nothing.
	 */
	MusicShareParams msp = null;
	
	public enum SHARE_TYPE {
		SHARE_WX, SHARE_PENGYOU, SHARE_QQ, SHARE_SINA
	};

	/**
	 * Read in onResume, so it must be set before that runs for the bar to appear.
	 */
	boolean playerBarEnabled = false;

	public boolean isPlayerBarEnabled() {
		return playerBarEnabled;
	}

	public void setPlayerBarEnabled(boolean playerBarEnabled) {
		this.playerBarEnabled = playerBarEnabled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered before the bar exists, so its callbacks must tolerate null
		// views.
		this.getPlayerEngine().setPlayerListener(mPlayerListener);
		if (playerBarEnabled) {
			initPlayerBar();
		}
	}

	/**
	 * Sizes every part from screen width, e.g. width 800 gives a 100px-high bar, a 130x100 button
	 * and a song-name margin of 135 left and 25 top.
	 */
	private void initPlayerBar() {
		layout = (RelativeLayout) findViewById(R.id.floating_layout);
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = Math.round(Env.get().getScreenWidth() * 0.125f);
		layout.setLayoutParams(lp);

		play_delivery = (ImageView) findViewById(R.id.play);
		lp = play_delivery.getLayoutParams();
		lp.width = Math.round(Env.get().getScreenWidth() * 0.1625f);
		// The button keeps a fixed aspect: height is 0.769 of width, so 130 becomes round(99.97) =
		// 100.
		lp.height = Math.round(lp.width * 0.769f);
		play_delivery.setLayoutParams(lp);

		// The bar shows only for a playlist that exists and is not flagged isOnlyOnce; otherwise
		// it is hidden, but both click listeners are still attached.
		if (null != this.getPlayerEngine().getPlayList()
				&& !this.getPlayerEngine().getPlayList().isOnlyOnce()) {
			if (this.getPlayerEngine().isPlay()) {
				play_delivery.setImageResource(R.drawable.icon_bar_pause);
			} else {
				play_delivery.setImageResource(R.drawable.play);
			}
			play_delivery.setFocusable(true);
			layout.setVisibility(View.VISIBLE);
			TextView songName = (TextView) findViewById(R.id.song_name);
			songName.setText(getPlayerEngine().getPlayList().getName());
			// A fresh RelativeLayout.LayoutParams carries no alignment rules from the XML, so the
			// title's position comes only from these margins.
			RelativeLayout.LayoutParams songName_lp = new RelativeLayout.LayoutParams(
					songName.getLayoutParams().width,
					songName.getLayoutParams().height);
			songName_lp.setMargins(
					Math.round(Env.get().getScreenWidth() * 0.1625f) + 5,
					Math.round(Env.get().getScreenWidth() * 0.125f / 4), 0, 0);

			songName.setLayoutParams(songName_lp);

		} else {
			layout.setVisibility(View.GONE);
		}
		// Chooses by the engine's current state, not by the icon; the icon changes later, when the
		// listener's onPlay or onPause fires.
		play_delivery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BaseActivity.this.getPlayerEngine().isPlay()) {
					MobclickAgent.onEvent(BaseActivity.this,"clickPlayerBarPause");
					BaseActivity.this.getPlayerEngine().pause();
				} else {
					MobclickAgent.onEvent(BaseActivity.this,"clickPlayerBarPlay");
					BaseActivity.this.getPlayerEngine().play();
				}
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rechecked at click time because the playlist can change after the bar was built.
				if (null != BaseActivity.this.getPlayerEngine().getPlayList()
						&& null != BaseActivity.this.getPlayerEngine()
								.getPlayList().getjPacket()
						&& !BaseActivity.this.getPlayerEngine().getPlayList()
								.isOnlyOnce()) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Player.class);
					// The packet is passed to Player as its string form under the "packet" extra.
					intent.putExtra("packet", BaseActivity.this.getPlayerEngine()
							.getPlayList().getjPacket().toString());
					BaseActivity.this.startActivity(intent);
					MobclickAgent.onEvent(BaseActivity.this,"playerbarGotoPlayer",BaseActivity.this.getPlayerEngine()
							.getPlayList().getjPacket().toString());
				}
			}
		});
	}

	private PlayerListener mPlayerListener = new PlayerListener() {

		@Override
		public void onPlay() {
			// Besides swapping the icon, starting playback dismisses the shared loading indicator.
			Log.v(BaseActivity.class.getSimpleName(), "onPlay");
			runOnUiThread(new Runnable() {
				public void run() {
					Util.hideLoading();
					if (null != play_delivery) {
						play_delivery.setImageResource(R.drawable.icon_bar_pause);
					}
				}
			});
		}

		@Override
		public void onPause() {
			MobclickAgent.onEvent(BaseActivity.this,"playerPause");
			runOnUiThread(new Runnable() {
				public void run() {
					if (null != play_delivery) {
						play_delivery.setImageResource(R.drawable.play);
					}
				}
			});
		}

		@Override
		public void onStop() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (null != play_delivery) {
						play_delivery.setImageResource(R.drawable.play);
					}
				}
			});
		}

		@Override
		public void onBuffer() {
		}

		@Override
		public void onComple() {
			runOnUiThread(new Runnable() {
				public void run() {
					// the player bar only exists when it was enabled for this activity
					if (null != layout) {
						layout.setVisibility(View.GONE);
					}
				}
			});
		}

		@Override
		public void onError() {

		}
	};
	
	protected void setMusicShareParams(MusicShareParams msp){
		this.msp = msp;
	}
	
	/**
	 * Takes a platform by enum; the empty default name is replaced in every current case.
	 */
	protected void Share(SHARE_TYPE type){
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
		if (null != msp) {
			try {
				// If fetching the image fails, imagePath keeps whatever it held before, and the
				// share still goes ahead.
				msp.imagePath = Util.getFileFromUrl(msp.imageUrl);
			} catch (Exception e) {
				Log.e("BaseActivity_OpenShareMenu", e.getMessage(), e);
			}
			MusicShare.getInstance().showShare(getApplicationContext(),
					platform, msp);
			MobclickAgent.onEvent(BaseActivity.this, "share", platform);
		}
	}
	
	/**
	 * Item order must match the switch indices below; index 6 uses the system share chooser
	 * instead of MusicShare.
	 */
	protected void openShareMenu(){
		CharSequence[] items = { getString(R.string.share_to_wx),
				getString(R.string.share_to_pengyou),
				getString(R.string.share_to_qq),
				getString(R.string.share_to_qzone),
				getString(R.string.share_to_sina),
				getString(R.string.share_to_renren),
				getString(R.string.share_more) };
		new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String platform = "";
						switch (which) {
						case 0:
							platform = "Wechat";
							break;
						case 1:
							platform = "WechatMoments";
							break;
						case 2:
							platform = "QQ";
							break;
						case 3:
							platform = "QZone";
							break;
						case 4:
							platform = "SinaWeibo";
							break;
						case 5:
							platform = "Renren";
							break;
						case 6:
							Intent intent = null;
							if (null != msp) {
								intent = new Intent(Intent.ACTION_SEND);
								intent.putExtra(Intent.EXTRA_TEXT, msp.text);
						        intent.setType("image/*");
								try {
									// If the image cannot be fetched, the chooser still opens with
									// text only.
									intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(Util.getFileFromUrl(msp.imageUrl)));
								} catch (Exception e) {
									Log.e("BaseActivity_OpenShareMenu", e.getMessage(), e);
								}
								startActivity(Intent.createChooser(intent, msp.text));
							}
							// Returning here skips the MusicShare path below, which handles only
							// indices 0 to 5.
							return;
						}
						if (null != msp) {
							try {
								msp.imagePath = Util.getFileFromUrl(msp.imageUrl);
							} catch (Exception e) {
								Log.e("BaseActivity_OpenShareMenu", e.getMessage(), e);
							}
							MusicShare.getInstance().showShare(
									getApplicationContext(), platform, msp);
							MobclickAgent.onEvent(BaseActivity.this, "share", platform);
						}
					}
				}).create().show();
	}
	
	/**
	 * The engine is looked up from the application singleton on each call rather than cached.
	 */
	private IPlayerEngine getPlayerEngine() {
		return WXDGApplication.getInstance().getPlayerEngineInterface();
	}

}
