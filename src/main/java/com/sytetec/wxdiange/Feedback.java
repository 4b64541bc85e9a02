/*
 * Runs a feedback chat screen driven by a FeedBack client built for the current user. On connect
 * and after each send, the first history page is requested. Incoming string messages are parsed as
 * JSON: a "chat" action triggers a reload of page 1, and any other action carries a page of
 * history that is merged into mData and shown through the adapter. Pulling the list down asks for
 * the next page, and a dropped connection makes the client reconnect.
 */
package com.sytetec.wxdiange;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytetec.common.Env;
import com.sytetec.feedback.ConnectCallBack;
import com.sytetec.feedback.FeedBack;
import com.sytetec.wxdiange.adapter.FeedBackAdapter;
import com.sytetec.wxdiange.common.DrawableSize;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private FeedBackAdapter mAdapter;
	/**
	 * The same list is handed to FeedBackAdapter, so it is only changed in getChatContent,
	 * followed by notifyDataSetChanged on the UI thread.
	 */
	public List<JSONObject> mData = new ArrayList<JSONObject>();
	private FeedBack fb;
	private EditText ed_reply;
	private ImageButton ibtn_send;
	/**
	 * History page last requested. When a reply arrives while this is 1, the list is cleared and
	 * rebuilt instead of extended.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		MobclickAgent.onError(this);
		// 返回事件
		UIUtils.enableTitleButton(findViewById(R.id.back),R.drawable.back_down,R.drawable.back_up,new TitleTouchListener() {
			public void run() {
				Feedback.this.finish();
			}
		});

		ed_reply = (EditText) findViewById(R.id.ed_reply);
		ibtn_send = (ImageButton) findViewById(R.id.ibtn_send);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_feedback);
		listView = mPullRefreshListView.getRefreshableView();
		mAdapter = new FeedBackAdapter(this, mData);

		listView.setAdapter(mAdapter);

		mPullRefreshListView.setOnRefreshListener(this);

		// The client must exist before initConnect registers its callback and before the pull-down
		// handler, which checks it for null, uses it.
		fb = new FeedBack("feedback", "1", Env.get().getUsername());
		initConnect();// 初始化
		Env.get().setViewScaleLength(ibtn_send,DrawableSize.btn_send_width,DrawableSize.btn_send_height);
		// 发送事件
		ibtn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage(ed_reply.getText().toString());

			}
		});
		MobclickAgent.onEvent(this, "feedback");
	}

	private void initConnect() {
		fb.feedBackClient(new ConnectCallBack() {
			@Override
			public void onMessage(byte[] data) {

			}

			@Override
			public void onMessage(String message) {
				// 返回处理
				getChatContent(message);

			}

			@Override
			public void onConnect() {
				// 连接成功
				page = 1;
				fb.getChatContent(page);
			}

			@Override
			public void onError() {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Feedback.this,
								getString(R.string.send_fail), Toast.LENGTH_SHORT)
								.show();
					}
				});

			}

			@Override
			public void onDisconnect() {
				// 断开连接
				fb.connect();// 断开之后尝试重新连接
			}
		});
	}

	/**
	 * 发送消息
	 * 
	 * @param content
	 */
	private void sendMessage(String content) {
		// Empty input is ignored, so pressing send on a blank field sends nothing.
		if(content==null||"".equals(content)) return;
		fb.sendFeedBack(content);
		page = 1;
		// Resetting to page 1 makes the next history reply replace the whole list, which brings in
		// the message just sent.
		fb.getChatContent(page);
		ed_reply.setText("");
	}

	/**
	 * 获取消息的判段层
	 * 
	 * @param message
	 */
	// 返回值处理
	private void getChatContent(String message) {

		try {
			JSONObject jo = new JSONObject(message);
			if (jo.getString("action").equals("chat")) {
				// 收到消息了：
				page = 1;
				fb.getChatContent(page);
			} else {
				// 获取历史记录：
				JSONArray ja = new JSONArray(jo.getString("data"));
				if (page == 1)
					mData.clear();
				for (int i = 0; i < ja.length(); i++) {
					try {
						// Each entry is inserted at index 0, so a reply array [a, b, c] ends up as
						// c, b, a, ahead of the rows already listed.
						mData.add(0, ja.getJSONObject(i));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}

			// Runs for chat and history replies alike, and also ends a pending pull-down spinner.
			// The work is posted with runOnUiThread because list widgets must be updated on the UI
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (fb != null) {
			fb.connect();
			// Pulling down moves to the next page, for example from 1 to 2. Since page is no
			// longer 1, that reply is added above the current rows rather than replacing them.
			page++;
			fb.getChatContent(page);
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}
}
