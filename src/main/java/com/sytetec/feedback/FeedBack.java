package com.sytetec.feedback;

import android.os.Handler;
import android.os.Looper;

import com.sytetec.util.HttpUtil;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.common.C;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback conversation client over the backend's feedback/ endpoint. Requests run one after
 * another on a worker thread, in the order they were made, and report through the callback on
 * the main thread, where the screen changes its list.
 * GET C.FEEDBACK_API?api.page=N&username=U&type=T answers a JSON array of messages, newest
 * first; it is passed on as {"action":"history","data":"[...]"}. POST of the form fields
 * content, username and type answers the created message and is reported as {"action":"chat"}.
 */
public class FeedBack {
	private String type;
	private String username;
	private ConnectCallBack callBack;
	private boolean connected = false;
	private ExecutorService worker = Executors.newSingleThreadExecutor();
	private Handler main = new Handler(Looper.getMainLooper());

	public FeedBack(String channel, String type, String username) {
		this.type = type;
		this.username = username;
	}

	public void feedBackClient(ConnectCallBack cb) {
		this.callBack = cb;
		connect();
	}

	/**
	 * Connects when not connected and then reports onConnect; does nothing while connected.
	 */
	public void connect() {
		worker.execute(new Runnable() {
			public void run() {
				if (!connected) {
					connected = true;
					main.post(new Runnable() {
						public void run() {
							callBack.onConnect();
						}
					});
				}
			}
		});
	}

	public void getChatContent(final int page) {
		worker.execute(new Runnable() {
			public void run() {
				List<NameValuePair> params = params();
				params.add(new BasicNameValuePair("api.page", "" + page));
				String res = HttpUtil.doGet(C.FEEDBACK_API, params, null, false, false);
				String message = null;
				try {
					if (Util.isJSON(res)) {
						message = new JSONObject().put("action", "history").put("data", res).toString();
					}
				} catch (JSONException e) {
				}
				report(message);
			}
		});
	}

	public void sendFeedBack(final String content) {
		worker.execute(new Runnable() {
			public void run() {
				List<NameValuePair> params = params();
				params.add(new BasicNameValuePair("content", content));
				String res = HttpUtil.doPost(C.FEEDBACK_API, params, null);
				report(Util.isJSON(res) ? "{\"action\":\"chat\"}" : null);
			}
		});
	}

	/**
	 * Hands a message to onMessage, or null to onError, on the main thread.
	 */
	private void report(final String message) {
		main.post(new Runnable() {
			public void run() {
				if (message != null) {
					callBack.onMessage(message);
				} else {
					callBack.onError();
				}
			}
		});
	}

	private List<NameValuePair> params() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (username != null) {
			params.add(new BasicNameValuePair("username", username));
		}
		params.add(new BasicNameValuePair("type", type));
		return params;
	}
}
