/*
 * Shows a paged list of events backed by one JSONObject list that the adapter reads directly. Each
 * fetch runs on a fresh thread and reports back through mHandler, so every change to items, page
 * and the pull view happens on the main thread. The first resume triggers the initial load of page
 * 1; after that only pull gestures fetch. page counts up after each successful reply, and a
 * refresh resets it before counting.
 */
package com.sytetec.wxdiange.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytetec.widget.SimplePullView;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.EventAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists events page by page. Pull-to-refresh reloads page 1, load-more appends the next page, and
 * a tap opens the event in MyWebView.
 */
public class Event extends Base implements SimplePullView.OnRefreshListioner,
		AdapterView.OnItemClickListener {

	private SimplePullView mSimplePullView;
	private ListView mListView;
	private View view_loading;

	private EventAdapter mEventAdapter;

	private List<JSONObject> items;

	/**
	 * The next page for load-more.
	 */
	private int page = 1;

	private boolean isInitialize = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		MobclickAgent.onError(this);
		mSimplePullView = (SimplePullView) findViewById(R.id.simplepullview);
		mListView = (ListView) findViewById(R.id.listview);
		view_loading = findViewById(R.id.view_loading);
		items = new ArrayList<JSONObject>();
		mEventAdapter = new EventAdapter(this, items);
		mListView.setAdapter(mEventAdapter);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mSimplePullView.setRefreshListioner(this);
	}

	@Override
	public void onRefresh() {
		// Always asks for page 1; the reply, not this call, resets page.
		getEvent(1, true);
	}

	@Override
	public void onLoadMore() {
		getEvent(page, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The row's JSON goes to MyWebView as a string in "event".
			Intent intent = new Intent(this, MyWebView.class);
			intent.putExtra("event", items.get(position).toString());
			startActivity(intent);
		} catch (Exception e) {
			Log.e("Event item click", e.getMessage(), e);
		}
	}

	private static final int RESPONSE_SUCCESS = 0x1;
	private static final int RESPONSE_REFRESH_SUCCESS = 0x2;
	private static final int RESPONSE_FAIL = -0x1;

	/**
	 * Created while the activity is built on the main thread, so its messages are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESPONSE_SUCCESS:
			case RESPONSE_REFRESH_SUCCESS: {
				JSONArray data = (JSONArray) msg.obj;
				// A null array leaves items, page and the has-more flag untouched; the progress
				// views are still closed below.
				if (data != null) {
					// A refresh replaces the list: page is set to 1 and then raised to 2 below, so
					// the next load-more asks for page 2, then 3, and so on.
					if (msg.what == RESPONSE_REFRESH_SUCCESS) {
						items.clear();
						page = 1;
					}
					for (int i = 0; i < data.length(); i++) {
						try {
							items.add(data.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// An empty page is taken as the end of the list.
					mSimplePullView.setHasMore(data.length() > 0);
					mEventAdapter.notifyDataSetChanged();
					page++;
				}
				view_loading.setVisibility(View.GONE);
				if (msg.what == RESPONSE_REFRESH_SUCCESS) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
				}
			}
				break;
			// The failed request's kind is not known here, so both progress states are closed.
			case RESPONSE_FAIL:
				mSimplePullView.onRefreshComplete();
				mSimplePullView.onLoadMoreComplete();
				view_loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (!isInitialize) {
			isInitialize = true;
			initTitleBarTitle(getString(R.string.title_event));
			initTitleBarIbtn(IBTN_TYPE.IBTN_BACK, IBTN_TYPE.IBTN_NONE);
			view_loading.setVisibility(View.VISIBLE);
			getEvent(1, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The parameter page shadows the field, so the request uses the value passed at the time of
	 * the call.
	 */
	private void getEvent(final int page, final boolean isRefresh) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = DiangeApi.event(page);
					// Only JSONException is caught; the array travels in obj and the flag in what
					// tells the handler whether to reset the list.
					msg.what = isRefresh ? RESPONSE_REFRESH_SUCCESS : RESPONSE_SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = RESPONSE_FAIL;
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}
}
