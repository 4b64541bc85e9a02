/*
 * Runs the player engine inside a background service. onCreate builds a PlayerEngineImpl,
 * publishes it through the application object and gives it mLocalListener, which relays each
 * engine event to the listener the application holds. Start intents carry an action string that
 * re-fetches that listener or drives play, pause and stop. A phone-state listener pauses playback
 * while a call rings or is active and resumes it once the line is idle. Binding is not offered:
 * onBind returns null.
 */
package com.sytetec.wxdiange.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sytetec.wxdiange.WXDGApplication;
import com.sytetec.wxdiange.listener.PlayerListener;
import com.sytetec.wxdiange.play.IPlayerEngine;
import com.sytetec.wxdiange.play.PlayerEngineImpl;

/**
 * 后台播放服务
 */
public class MPlayerService extends Service {
	
	public static final String ACTION_BIND_LISTENER = "action_bind_listener";
	public static final String ACTION_CHANGE_CHANNEL = "action_change_channel";
	public static final String ACTION_PLAY = "action_play";
	public static final String ACTION_PAUSE = "action_pause";
	public static final String ACTION_STOP = "action_stop";

	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;
	
	private IPlayerEngine mPlayerEngine;
	private PlayerListener mPlayerListener;
	/**
	 * Stays the engine's listener for the life of the service, so the real target in
	 * mPlayerListener can be swapped by ACTION_BIND_LISTENER without touching the engine; each
	 * event is dropped while that target is null.
	 */
	private PlayerListener mLocalListener = new PlayerListener() {
		
		@Override
		public void onPlay() {
			if(mPlayerListener != null){
				mPlayerListener.onPlay();
			}
		}
		
		@Override
		public void onPause() {
			if(mPlayerListener != null){
				mPlayerListener.onPause();
			}
		}
		
		@Override
		public void onStop() {
			if(mPlayerListener != null){
				mPlayerListener.onStop();
			}
		}
		
		@Override
		public void onComple() {
			if(mPlayerListener != null){
				mPlayerListener.onComple();
			}
		}
		
		@Override
		public void onError() {
			if(mPlayerListener != null){
				mPlayerListener.onError();
			}
		}

		@Override
		public void onBuffer() {
			if(mPlayerListener != null){
				mPlayerListener.onBuffer();
			}
		}
	};

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mPlayerEngine = new PlayerEngineImpl();
		mPlayerEngine.setPlayerListener(mLocalListener);
		WXDGApplication.getInstance().setPlayerEngine(mPlayerEngine);
		// Fetched once here and again on each ACTION_BIND_LISTENER start.
		mPlayerListener = WXDGApplication.getInstance().fetchPlayerListener();
		
		mTelephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE); // 取得电话服务
		
		mPhoneStateListener = new PhoneStateListener() {

			// Set only when this listener itself paused playback, so going idle resumes just that
			// case; a track the user paused before the call stays paused afterwards.
			private boolean isPhonePause = false;
			
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_IDLE) {//打电话结束
					
					if (isPhonePause()) {
						if(mPlayerEngine != null){
							mPlayerEngine.play();
							setPhonePause(false);
						}
					}

				} else {//电话响，或者接电话
					if(mPlayerEngine != null){
						// Pausing only while playing is what keeps the flag false for music that
						// was already paused.
						if(mPlayerEngine.isPlay()){
							mPlayerEngine.pause();
							setPhonePause(true);
						}
					}
				}
			}
			
			public void setPhonePause(boolean isPhonePause) {
				this.isPhonePause = isPhonePause;
			}
			
			public boolean isPhonePause() {
				return isPhonePause;
			}
		};
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart by the system can deliver a null intent, and then no action runs;
		// mPlayerEngine is already set because onCreate runs before any start command.
		if(intent != null){
			String action = intent.getAction();
			
			if(ACTION_BIND_LISTENER.equals(action)){
				mPlayerListener = WXDGApplication.getInstance().fetchPlayerListener();
			}
			if(ACTION_PLAY.equals(action)){
				mPlayerEngine.play();
			}
			if(ACTION_PAUSE.equals(action)){
				mPlayerEngine.pause();
			}
			if(ACTION_STOP.equals(action)){
				mPlayerEngine.stop();
			}
			
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
