package com.sytetec.wxdiange;

import android.app.Application;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.PlayerListener;
import com.sytetec.wxdiange.play.IPlayerEngine;
import com.sytetec.wxdiange.play.PlayList;
import com.sytetec.wxdiange.service.MPlayerService;

/**
 * The process application: gives MyEnv/Env their context, starts MPlayerService and hands every
 * screen one player engine that forwards to the service's engine.
 */
public class WXDGApplication extends Application {

	private static WXDGApplication instance;

	/**
	 * The engine MPlayerService registers on creation; null until then.
	 */
	private IPlayerEngine mServiceEngine;
	/**
	 * The listener of the screen in front, read by the service on ACTION_BIND_LISTENER.
	 */
	private PlayerListener mPlayerListener;
	/**
	 * A list opened before the service registered its engine; handed to the engine on
	 * registration.
	 */
	private PlayList mPendingPlayList;

	/**
	 * Stores a successful fix (type 161) for deliveries, as Nearby does.
	 */
	public BDLocationListener mBDLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && location.getLocType() == 161)
				MyEnv.get().setLocation(location);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	/**
	 * Forwards to the service's engine. Until the service has registered it, the list is kept
	 * here and play/pause go to the service as intents, which it runs after registering.
	 */
	private IPlayerEngine mPlayerEngineInterface = new IPlayerEngine() {

		@Override
		public void play() {
			if (mServiceEngine != null) {
				mServiceEngine.play();
			} else {
				sendAction(MPlayerService.ACTION_PLAY);
			}
		}

		@Override
		public void pause() {
			if (mServiceEngine != null) {
				mServiceEngine.pause();
			} else {
				sendAction(MPlayerService.ACTION_PAUSE);
			}
		}

		@Override
		public void stop() {
			if (mServiceEngine != null) {
				mServiceEngine.stop();
			} else {
				mPendingPlayList = null;
			}
		}

		@Override
		public void openPlayList(PlayList playList) {
			if (mServiceEngine != null) {
				mServiceEngine.openPlayList(playList);
			} else {
				mPendingPlayList = playList;
			}
		}

		@Override
		public PlayList getPlayList() {
			return mServiceEngine != null ? mServiceEngine.getPlayList() : mPendingPlayList;
		}

		@Override
		public boolean isPlay() {
			return mServiceEngine != null && mServiceEngine.isPlay();
		}

		@Override
		public void setPlayerListener(PlayerListener listener) {
			mPlayerListener = listener;
			sendAction(MPlayerService.ACTION_BIND_LISTENER);
		}
	};

	public static WXDGApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MyEnv.get().setContext(this);
		startService(new Intent(this, MPlayerService.class));
	}

	private void sendAction(String action) {
		startService(new Intent(this, MPlayerService.class).setAction(action));
	}

	public IPlayerEngine getPlayerEngineInterface() {
		return mPlayerEngineInterface;
	}

	public void setPlayerEngine(IPlayerEngine engine) {
		mServiceEngine = engine;
		if (mPendingPlayList != null) {
			engine.openPlayList(mPendingPlayList);
			mPendingPlayList = null;
		}
	}

	public PlayerListener fetchPlayerListener() {
		return mPlayerListener;
	}

	/**
	 * True when WeChat opened the app to pick a song.
	 */
	public boolean getCallFromWX() {
		return MyEnv.get().isStartupByWX();
	}
}
