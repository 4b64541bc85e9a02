// Stand-in for the Doreso recognition SDK's listener.
package com.voicedragon.musicclient;

public interface DoresoListener {

	void onError(int errorCode, String msg);

	void onFinish(DoresoMusicTrack[] tracks);

	void onRecordEnd();

	void onVolumeChanged(double volume);
}
