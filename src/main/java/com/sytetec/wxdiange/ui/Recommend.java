/*
 * Shows recommended songs in a pull-to-refresh list that loads more pages on demand. On the first
 * resume it posts the cached first page, then asks the network for page 1. Background threads
 * fetch pages from DiangeApi and post the JSONArray to mHandler, which runs on the main thread
 * because the activity creates it there. The handler appends rows for load-more, replaces them for
 * refresh, and moves the page counter and the has-more flag. Tapping a row opens Delivery with
 * that row's JSON.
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

import com.sytetec.common.Cache;
import com.sytetec.widget.SimplePullView;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.RecommendAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.C;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommend extends Base implements SimplePullView.OnRefreshListioner,
		AdapterView.OnItemClickListener {

	private SimplePullView mSimplePullView;
	private ListView mListView;
	private View view_loading;

	private RecommendAdapter mRecommendAdapter;

	/**
	 * Backing list shared with the adapter; only the handler changes it, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<JSONObject> items;

	/**
	 * Next page for load-more: a refresh reply sets it to 2 and each appended page adds 1, so two
	 * load-mores after a refresh fetch pages 2 and 3.
	 */
	private int page = 1;

	/**
	 * onResume runs on every return to the foreground, so this flag limits the title setup and
	 * first load to once.
	 */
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
		mRecommendAdapter = new RecommendAdapter(this, items);
		mListView.setAdapter(mRecommendAdapter);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mSimplePullView.setRefreshListioner(this);
	}

	@Override
	public void onRefresh() {
		// Refresh always asks for page 1, and its reply replaces all rows.
		getRecommend(1, true);
	}

	@Override
	public void onLoadMore() {
		getRecommend(page, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			JSONObject data = items.get(position);
			Intent intent = new Intent(this, Delivery.class);
			intent.putExtra("packet", data.toString());
			intent.putExtra("custom", false);
			startActivity(intent);
		} catch (Exception e) {
			Log.e("Recommend item click", e.getMessage(), e);
		}
	}

	private static final int RESPONSE_SUCCESS = 0x1;
	private static final int RESPONSE_REFRESH_SUCCESS = 0x2;
	private static final int RESPONSE_FAIL = -0x1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESPONSE_SUCCESS: {
				JSONArray data = (JSONArray) msg.obj;
				// A null array changes no rows and no page, so the same page is asked for next
				// time, but the load-more state still ends below.
				if (data != null) {
					for (int i = 0; i < data.length(); i++) {
						try {
							items.add(data.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A short page is the last one: with a page size of 20, a reply of 7 rows
					// turns load-more off.
					if (data.length() < C.API_PAGE_SIZE_DEFAULT) {
						mSimplePullView.setHasMore(false);
					} else {
						mSimplePullView.setHasMore(true);
					}
					mRecommendAdapter.notifyDataSetChanged();
					view_loading.setVisibility(View.GONE);
					page++;
				}
				mSimplePullView.onLoadMoreComplete();
			}
				break;
			case RESPONSE_REFRESH_SUCCESS: {
				JSONArray data = (JSONArray) msg.obj;
				if (data != null) {
					// Both the cached page and the network page arrive as refresh messages, so
					// clearing first lets the later one replace the earlier instead of adding to
					// it.
					items.clear();
					for (int i = 0; i < data.length(); i++) {
						try {
							items.add(data.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (data.length() < C.API_PAGE_SIZE_DEFAULT) {
						mSimplePullView.setHasMore(false);
					} else {
						mSimplePullView.setHasMore(true);
					}
					mRecommendAdapter.notifyDataSetChanged();
					view_loading.setVisibility(View.GONE);
					page = 2;
				}
				mSimplePullView.onRefreshComplete();
			}
				break;
			// The failure code does not say which request failed, so both pull states are ended.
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
			initTitleBarTitle(getString(R.string.title_song_recommend));
			initTitleBarIbtn(IBTN_TYPE.IBTN_BACK, IBTN_TYPE.IBTN_NONE);
			view_loading.setVisibility(View.VISIBLE);
			getRecommendCache();
			getRecommend(1, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getRecommendCache() {

		new Thread() {
			public void run() {
				try {

					// The cache key is the hashCode of the page-1 request string built from
					// SONGRECOMMEND_API and the default page size.
					String str = Cache.getJsonCacheValue((C.SONGRECOMMEND_API
							+ "?api.page=" + 1 + "&api.size=" + C.API_PAGE_SIZE_DEFAULT).hashCode());

					// With no cached value nothing is posted, and the loading view stays until the
					// network reply.
					if (str == null || "".equals(str)) {
						return;
					}
					JSONArray data = new JSONArray(str);
					Message msg = new Message();
					msg.what = RESPONSE_REFRESH_SUCCESS;
					msg.obj = data;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * The page parameter hides the field: refresh passes 1, load-more passes the field's current
	 * value.
	 */
	private void getRecommend(final int page, final boolean isRefresh) {

		new Thread() {
			public void run() {
				super.run();
				try {
					// Only JSONException becomes RESPONSE_FAIL; if the call returns null, that
					// goes out as a success code and the handler skips it.
					JSONArray result = DiangeApi.getSongRecommend(page, C.API_PAGE_SIZE_DEFAULT);
					Message msg = new Message();
					msg.what = isRefresh ? RESPONSE_REFRESH_SUCCESS
							: RESPONSE_SUCCESS;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = RESPONSE_FAIL;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

}
