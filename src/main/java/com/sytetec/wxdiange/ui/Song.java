/*
 * Shows the songs for the tag id passed in the intent, paged through a pull-to-refresh view. On
 * first resume it starts a network fetch and a cache read for the current page. The cached list is
 * used only if the list is still empty when it reaches the main thread. Network results for page 1
 * replace the list and later pages are appended. page, isEnd and isStart are shared between these
 * tasks and the refresh callbacks, and tapping a song opens the delivery screen with the song's
 * JSON and tracking extras.
 */
package com.sytetec.wxdiange.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytetec.common.Cache;
import com.sytetec.widget.SimplePullView;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.SongListAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.C;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Song extends Base implements SimplePullView.OnRefreshListioner, AdapterView.OnItemClickListener {

	private ListView mListView;
	private SimplePullView mSimplePullView;
	private View view_loading;

	/**
	 * The adapter holds this same list, so it must only change on the main thread before
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> mData = new ArrayList<JSONObject>();
	private boolean isInitialize;
	/**
	 * Pages start at 1. onRefresh resets to 1, and onLoadMore advances before fetching; a failed
	 * load-more steps back.
	 */
	private int page = 1;
	/**
	 * Set when a page comes back empty; load-more stays off until onRefresh clears it.
	 */
	private boolean isEnd = false;
	/**
	 * Asks the next fetch to show the loading view; the fetch clears it after showing it once.
	 */
	private boolean isStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song);
		MobclickAgent.onError(this);
		mSimplePullView = (SimplePullView) findViewById(R.id.simplepullview);
		mListView = (ListView) findViewById(R.id.listview);
		view_loading = findViewById(R.id.view_loading);
		mListView.setAdapter(new SongListAdapter(this, mData));

		mSimplePullView.setRefreshListioner(this);

		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(!isInitialize){
			isInitialize = true;
			// 初始化TitleBar
			this.initTitleBarTitle(this.getString(R.string.title_select_music));
			this.initTitleBarLeft(IBTN_TYPE.IBTN_BACK, null);
			this.initTitleBarRight(IBTN_TYPE.IBTN_SEARCH,null);
		}
		// A tag name in the intent replaces the default title on each resume.
		String title = this.getIntent().getStringExtra("tagName");
		if (title != null)
			this.initTitleBarTitle(title);
		// Loads only while the list is empty; isStart is set so the first fetch shows the loading
		// view.
		if (mData.size() == 0) {
			this.songs(this.getIntent().getStringExtra("tagId"));
			this.songsCache(this.getIntent().getStringExtra("tagId"));
			isStart = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化歌曲的信息，获得缓存的数据
	 * 
	 * @param tag
	 */
	private void songsCache(final String tag) {
		new Thread() {
			@Override
			public void run() {
				// The cache key is built from the tag and current page, e.g. tag "5" on page 1
				// ends in "5/?api.page=1", then hashed.
				String strPro = C.TAG_API + tag + "/?api.page=" + page;
				String str = Cache.getJsonCacheValue(strPro.hashCode());
				if (str != null && !"".equals(str)) {
					Log.d("Tag Data", "==From CACHE==");
					try {
						final JSONArray jsRes = new JSONArray(str);
						if (jsRes != null && jsRes.length() > 0) {
							Song.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The cache fills the list, on the UI thread, only when it holds at
									// least one item and the network has not filled the list first.
									if (mData.size() > 0) {
										return;
									}
									for (int i = 0; i < jsRes.length(); i++) {
										try {
											mData.add(jsRes.getJSONObject(i));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									((SongListAdapter) mListView.getAdapter()).notifyDataSetChanged();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * 返回标签下面的歌曲 可以进行分页
	 * 
	 * @param tag
	 */
	private void songs(final String tag) {
		new AsyncTask<String, Integer, JSONArray>() {
			@Override
			protected JSONArray doInBackground(String... params) {
				// doInBackground runs off the main thread, so the view change is posted to it.
				if (isStart) {
					Song.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view_loading.setVisibility(View.VISIBLE);
						}
					});
					isStart = false;
				}
				JSONArray results = null;
				try {
					// A JSONException leaves the result null, which onPostExecute treats as a
					// failed load.
					results = DiangeApi.songs(params[0],page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return results;
			}
			protected void onPostExecute(JSONArray result) {
				if (result != null) {
					// An empty array marks the end of the pages.
					if (result.length() != 0) {
						// Page 1 clears first, so a refresh replaces old or cached entries instead
						// of appending.
						if (page == 1) {
							mData.clear();
						}
						for (int i = 0; i < result.length(); i++) {
							try {
								mData.add(result.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						((SongListAdapter) mListView.getAdapter()).notifyDataSetChanged();
					}else {
						isEnd = true;
					}
					// Only a null result skips this; once isEnd is true, hasMore stays false after
					// later pages too.
					if (isEnd) {
						mSimplePullView.setHasMore(false);
					}else {
						mSimplePullView.setHasMore(true);
					}
				}
				Song.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The loading view is hidden after every fetch, including failed ones.
						view_loading.setVisibility(View.GONE);
					}
				});
				// The page number decides which completion to call, e.g. a failed page 3 sets page
				// back to 2.
				if (page == 1) {
					mSimplePullView.onRefreshComplete();
				}else {
					mSimplePullView.onLoadMoreComplete();
					// A failed page is given back, so the next load-more asks for it again.
					if (result == null) {
						page--;
					}
				}

			}
		}.execute(tag);
	}

	private void analysis() {
		// Builds the song-list event from the intent's source, type and tag name extras.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("source", this.getIntent().getStringExtra("source"));
		map.put("type", this.getIntent().getStringExtra("type"));
		map.put("tag", this.getIntent().getStringExtra("tagName"));
		MobclickAgent.onEvent(this, "songlist", map);
	}

	private Intent analysisIntent(Intent intent) {
		intent.putExtra("source", this.getIntent().getStringExtra("source"));
		intent.putExtra("type", this.getIntent().getStringExtra("type"));
		intent.putExtra("tag", this.getIntent().getStringExtra("tagName"));
		// identifier is passed as the string "false", not a boolean.
		intent.putExtra("identifier", "false");
		return intent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, Delivery.class);
		// The tapped song is sent as a JSON string; the tracking extras are added next.
		intent.putExtra("song_packet", mData.get(position).toString());
		intent = analysisIntent(intent);
		this.startActivity(intent);
	}

	@Override
	public void onRefresh() {
		page = 1;
		// 刷新后重新允许加载更多
		isEnd = false;
		this.songs(this.getIntent().getStringExtra("tagId"));

	}
	@Override
	public void onLoadMore() {
		// The page is advanced before the fetch, which reads it when it runs and again when it
		// completes.
		++page;
		this.songs(this.getIntent().getStringExtra("tagId"));
	}
}
