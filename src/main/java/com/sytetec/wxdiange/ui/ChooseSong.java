/*
 * Shows a list of music tags and lets the user drill down through them. On each resume while the
 * list is empty, a cached copy is read on a plain thread and a fresh copy is fetched by an
 * AsyncTask; both write into the shared items list, which the adapter renders. Without a "tagId"
 * extra the list is the root, queried by type "14"; with one, it shows that tag's children.
 * Tapping a row opens another ChooseSong when the row has children, otherwise the Song screen.
 * Scrolling to the end raises the adapter's count by 20.
 */
package com.sytetec.wxdiange.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.common.Cache;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.ChooseSongAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.listener.OnLockLoadImageScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSong extends Base implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * The same list instance is given to the adapter, and both loaders change it only on the UI
	 * thread, so the adapter always sees it there.
	 */
	public List<JSONObject> items;
	private ListView mListView;
	private ChooseSongAdapter choosesongAdapter;
	/**
	 * onResume runs on every return to this screen; this flag keeps the title bar setup to the
	 * first run.
	 */
	private boolean isInitialize;
	/**
	 * Index of the last visible row, written by onScroll and read by onScrollStateChanged.
	 */
	private int lastItem = 0;
	private ImageButton ib_search;
	private View view_loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosesong);
		MobclickAgent.onError(this);
		showPlayerBar = true;
		items = new ArrayList<JSONObject>();
		mListView = (ListView) findViewById(R.id.tagList);
		view_loading = findViewById(R.id.view_loading);
		ib_search = (ImageButton) findViewById(R.id.tag_searchbar);
		choosesongAdapter = new ChooseSongAdapter(this, items);
		mListView.setAdapter(choosesongAdapter);
		mListView.setOnScrollListener(new OnLockLoadImageScrollListener());
		mListView.setOnItemClickListener(this);
		ib_search.setOnClickListener(this);
		mListView.setOnScrollListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(!isInitialize ){
			isInitialize = true;
			initTitleBarTitle(getString(R.string.title_select_music));
			initTitleBarLeft(IBTN_TYPE.IBTN_BACK,null);
			
			String title = getIntent().getStringExtra("tagName");
			TextView titleView = (TextView) findViewById(R.id.title);
			// A title is present only when onItemClick opened this screen for a child tag; the
			// search action then moves into the title bar and the in-layout button is hidden.
			if(title != null){
				titleView.setText(title);
				initTitleBarRight(IBTN_TYPE.IBTN_SEARCH, null);
				ib_search.setVisibility(View.GONE);
			}
		}
		// Loading happens only while the list is empty, so coming back from a child screen does
		// not refetch. The cache read and the API request run concurrently; the API answer
		// replaces items, and the cache fills them only while they are still empty.
		if(items.size() == 0){
			// The second argument picks the query: 0 sends the value as "type", 1 sends it as
			// "parent".
			if(getIntent().getStringExtra("tagId") == null){
				tagsCache("14", 0);
				tags("14", 0);
			}
			if(getIntent().getStringExtra("tagId") != null){
				tagsCache(getIntent().getStringExtra("tagId"), 1);
				tags(getIntent().getStringExtra("tagId"), 1);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject item = items.get(position);
			map.put("tag", item.getString("name"));
			MobclickAgent.onEvent(this, "clickSongList", map);
			// Both branches pass the same extras; a missing "name", "id" or "has_child" key throws
			// JSONException, which is logged and ends the click, with no screen opened.
			if(items.get(position).getBoolean("has_child") ){
				Intent intent = new Intent(this,ChooseSong.class);
				intent.putExtra("tagId", item.getString("id"));
				intent.putExtra("tagName", item.getString("name"));
                intent = analysisData(intent);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,Song.class);
				intent.putExtra("tagId", item.getString("id"));
				intent.putExtra("tagName", item.getString("name"));
				intent = analysisData(intent);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Fills the list from the cached API response, keyed by the hash of the request URL
	private void tagsCache(final String type,final int parent){
		Thread thread = new Thread(){
			@Override
			public void run() {
				// With parent 1 and type "7" the key string is C.TAG_API + "?parent=7", and its
				// hashCode is the cache key.
				String strPro = C.TAG_API + "?";
				if(parent == 0){
					strPro += "type=";
				}else{
					strPro += "parent=";
				}
				String str = Cache.getJsonCacheValue((strPro + type ).hashCode());
				if(str!=null && !"".equals(str)){
					Log.d("Tag Data", "==From CACHE==");
					try {
						final JSONArray jsRes = new JSONArray(str);
						if(jsRes != null && jsRes.length() > 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The cache fills items on the UI thread, and only when the API
									// answer has not filled them first.
									if(items.size() > 0){
										return;
									}
									for(int i=0 ; i < jsRes.length(); i++){
										try {
											items.add(jsRes.getJSONObject(i));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									choosesongAdapter.notifyDataSetChanged();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Fetches the tags on a background thread; parent 0 passes the value as the first API
	 * argument, otherwise as the second.
	 */
	private void tags(final String type,final int parent){
		AsyncTask<String, Integer, JSONArray> task = new AsyncTask<String, Integer, JSONArray>(){

			@Override
			protected JSONArray doInBackground(String... params) {
				JSONArray array = null;
				Log.d("Tag Data", "==From API==");
				// doInBackground is off the UI thread, so the loading view has to be shown through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view_loading.setVisibility(View.VISIBLE);
					}
				});
				try {
					if (parent == 0) {
						array = DiangeApi.tags(params[0],null);
					} else {
						array = DiangeApi.tags(null,params[0]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return array;
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				if(result != null){
					// Clearing first makes the API rows replace any rows the cache added, so the
					// two loads never double the list.
					items.clear();
					for(int i=0 ; i < result.length(); i++){
						try {
							items.add(result.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							choosesongAdapter.notifyDataSetChanged();
						}
					});
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view_loading.setVisibility(View.INVISIBLE);
					}
				});
			}
		};
		task.execute(new String[]{type});
	}

    /**
     * Adds the "source" and "type" extras from string resources to the given intent and returns
     * that same intent.
     */
    private Intent analysisData(Intent intent){
        intent.putExtra("source",getString(R.string.tag_source));
        intent.putExtra("type",getString(R.string.tag_type));
        return intent;
    }

	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(this, "clickBtnSearchSong");
		startActivity(new Intent(this, Search.class));
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops with the last visible row at index count - 1, the count grows by 20
		// and the list is refreshed; with count 20 and lastItem 19, count becomes 40.
		if (lastItem == (choosesongAdapter.count - 1) && scrollState == SCROLL_STATE_IDLE) {
			choosesongAdapter.count = choosesongAdapter.count + 20;
			((ChooseSongAdapter)mListView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With the first visible row at 10 and 8 rows visible, lastItem is 17.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	
}
