/*
 * Plays the selected URL of a PlayList through one Android MediaPlayer at a time, moving to the
 * next entry when a track ends or fails, and reports buffer, play, pause, stop, completion and
 * error events to the listener. The first play call builds the player and prepares it
 * asynchronously; the playAfterPrepare flag makes onPrepared call play again to start it. stop
 * releases the Wi-Fi lock, frees the player on a background task and clears both the player and
 * the playlist. While playing, a Handler task polls the position every 100 ms to pick the current
 * lyric line for the playlist's lyric view.
 */
package com.sytetec.wxdiange.play;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.sytetec.wxdiange.WXDGApplication;
import com.sytetec.wxdiange.common.LyricContent;
import com.sytetec.wxdiange.listener.PlayerListener;
import com.sytetec.wxdiange.widget.LyricTextView;

import java.util.List;

public class PlayerEngineImpl implements IPlayerEngine {
	private PlayList playList;
	private InternalMediaPlayer mMediaPlayer;
	private PlayerListener playerListener;

	@Override
	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	private Handler mHandler = new Handler();
	private LyricTextView mLyricView;
	WifiLock wifiLock;
	private List<LyricContent> lyricList = null;
	/**
	 * Last position and duration read while playing; they are kept between calls, so Index can
	 * still answer while paused.
	 */
	private int CurrentTime = 0;
	private int CountTime = 0;
	private int index = 0;

	/**
	 * Picks the lyric line whose time span holds the position: with line times 1000, 4000 and 8000
	 * and position 5000, i=1 matches because 4000 < 5000 < 8000. A position before the first time
	 * gives 0 and one past the last time gives the last index. A position equal to a line's time
	 * matches no branch, so index keeps its previous value.
	 */
	public int Index() {
		if (playList != null && playList.getLyricList() != null) {
			lyricList = playList.getLyricList();
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					CurrentTime = mMediaPlayer.getCurrentPosition();
					CountTime = mMediaPlayer.getDuration();
				}
				if (CurrentTime < CountTime) {
					for (int i = 0; i < lyricList.size(); i++) {
						if (i < lyricList.size() - 1) {
							if (CurrentTime < lyricList.get(i).getLyricTime()
									&& i == 0) {
								index = i;
								break;
							}

							if (CurrentTime > lyricList.get(i).getLyricTime()
									&& CurrentTime < lyricList.get(i + 1)
											.getLyricTime()) {
								index = i;
								break;
							}
						}
						if (i == lyricList.size() - 1
								&& CurrentTime > lyricList.get(i).getLyricTime()) {
							index = i;
							break;
						}
					}
				}
			}
		}
		return index;
	}

	@Override
	public void play() {
		try {
			// Setup runs only when no player exists; on an existing player a call only starts or
			// resumes it below.
			if (mMediaPlayer == null) {
				if (playList == null) {
					return;
				}
				WifiManager wifiMgr = (WifiManager) WXDGApplication
						.getInstance().getSystemService(
								Context.WIFI_SERVICE);
				wifiLock = wifiMgr
						.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
				Log.v("wifiLock.isHeld", wifiLock.isHeld() + "");
				if (wifiLock != null) {
					if (!wifiLock.isHeld()) {
						wifiLock.acquire();
					}
				}
				mMediaPlayer = new InternalMediaPlayer();
				mMediaPlayer.setWakeMode(
						WXDGApplication.getInstance(),
						PowerManager.PARTIAL_WAKE_LOCK);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(playList.getSelectedPlayEntry());
				mMediaPlayer
						.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								boolean playing = false;
								if (playList != null) {
									if (playList.hasNext()) {
										playing = true;
										// stop clears playList, so the list is held locally and
										// reopened before advancing and playing again.
										PlayList next = playList;
										stop();
										next.selectNext();
										openPlayList(next);
										play();
									}
								}
								if (!playing) {
									openPlayList(null);
									if (playerListener != null) 
										playerListener.onComple();
								}
							}
						});
				mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						try {
							mMediaPlayer.preparing = false;
							// The first play call only set this flag, so the player starts here
							// once it is ready.
							if (mMediaPlayer.playAfterPrepare) {
								mMediaPlayer.playAfterPrepare = false;
								play();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
					}
				});
				mMediaPlayer.setOnInfoListener(new OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						return false;
					}
				});
				mMediaPlayer.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// stop clears playList, so it is saved and restored to decide whether a
						// next entry exists.
						PlayList list = playList;
						stop();
						openPlayList(list);
						if (playList != null) {
							if (playList.hasNext()) {
								playList.selectNext();
								play();
								// handled: the failed player's completion would end the next entry
								return true;
							} else {
								openPlayList(null);
								if (playerListener != null)
									playerListener.onError();
							}
						} else {
							openPlayList(null);
							if (playerListener != null)
								playerListener.onError();
						}
						return false;
					}
				});
				// preparing stays true until onPrepared, so the start below is deferred rather
				// than run on an unprepared player.
				mMediaPlayer.preparing = true;
				mMediaPlayer.prepareAsync();
				if (playerListener != null)
					playerListener.onBuffer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			if (playerListener != null)
				playerListener.onError();
		}

		// no player remains if setup failed above
		if (mMediaPlayer == null)
			return;
		if (!mMediaPlayer.preparing) {
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				// Removing before posting keeps a single update loop even when play is called
				// repeatedly.
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.post(mUpdateTimeTask);
				if (playerListener != null)
					playerListener.onPlay();
			}
		} else {
			mMediaPlayer.playAfterPrepare = true;
		}
	}

	@Override
	public boolean isPlay() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	@Override
	public void stop() {
		if (mMediaPlayer != null) {
			try {
				// the lock goes first, as stop throws on a player in its error state
				if (wifiLock != null) {
					if (wifiLock.isHeld()) {
						wifiLock.release();
					}
				}
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				// Reset and release run off the calling thread while the field is cleared at once,
				// so the next play builds a fresh player.
				new AsyncTask<MediaPlayer, Void, Void>() {
					@Override
					protected Void doInBackground(MediaPlayer... params) {
						MediaPlayer mediaPlayer = params[0];
						mediaPlayer.reset();
						mediaPlayer.release();
						return null;
					}
				}.execute(mMediaPlayer);
				mMediaPlayer = null;
				playList = null;
			}
		}
		// Runs even with no player, so the lyric loop stops and a set listener hears onStop on
		// every call.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (playerListener != null)
			playerListener.onStop();
	}

	@Override
	public void pause() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.preparing) {
				// Cancelling the pending start leaves the prepared player idle until play is
				// called again.
				mMediaPlayer.playAfterPrepare = false;
			} else {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					mHandler.removeCallbacks(mUpdateTimeTask);
					if (playerListener != null)
						playerListener.onPause();
				}
			}
		}
	}

	@Override
	public void openPlayList(PlayList playList) {
		this.playList = playList;
	}

	private class InternalMediaPlayer extends MediaPlayer {
		public boolean preparing = false;
		public boolean playAfterPrepare = false;
	}
	@Override
	public PlayList getPlayList() {
		return playList;
	}

	/**
	 * Runs on the looper of the thread that created the Handler and reschedules itself every 100
	 * ms only while a listener is set; play posts it, and pause and stop remove it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (playerListener != null) {
				if (playList != null)
					mLyricView = playList.getmLyricView();
				if (mLyricView != null) {

					mLyricView.SetIndex(Index());
					mLyricView.resetLyric();
				}
				mHandler.postDelayed(this, 100);
			}

		}
	};
}
