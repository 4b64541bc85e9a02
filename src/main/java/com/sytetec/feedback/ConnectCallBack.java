package com.sytetec.feedback;

/**
 * Callbacks of FeedBack. They run on FeedBack's worker thread, not on the UI thread.
 */
public interface ConnectCallBack {
	void onMessage(byte[] data);

	void onMessage(String message);

	void onConnect();

	void onError();

	void onDisconnect();
}
