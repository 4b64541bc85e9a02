// Stand-in for the Doreso music recognition SDK. The microphone and the recognition service are
// not here: recording ends at once and recognition finds the track named by the system properties
// stub.doreso.artist and stub.doreso.name, or reports an error when neither is set. Both answers
// come later on the main looper; cancel() drops those still pending.
package com.voicedragon.musicclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class DoresoManager {

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private DoresoListener mListener;

	public DoresoManager(Context context, String appKey) {
	}

	public void setListener(DoresoListener listener) {
		mListener = listener;
	}

	public void setDuration(long duration) {
	}

	public void start(File file) {
		startRecord(file);
		startRecognize(file);
	}

	public void startRecord(File file) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onRecordEnd();
			}
		});
	}

	public void startRecognize(File file) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String artist = System.getProperty("stub.doreso.artist");
				String name = System.getProperty("stub.doreso.name");
				if (artist == null && name == null) {
					mListener.onError(1, "no match");
				} else {
					mListener.onFinish(new DoresoMusicTrack[] { new DoresoMusicTrack(
							artist == null ? "" : artist, name == null ? "" : name) });
				}
			}
		});
	}

	/** Ends the recording; what was recorded is still recognised. */
	public void stop() {
	}

	public void cancel() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
