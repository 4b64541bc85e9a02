package com.sytetec.feedback;

/**
 * Callbacks of FeedBack. They run on the main thread.
 */
public interface ConnectCallBack {
	void onMessage(byte[] data);

	void onMessage(String message);

	void onConnect();

	void onError();

	void onDisconnect();
}
