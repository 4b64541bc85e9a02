/*
 * Shows a grid of templates loaded page by page from DiangeApi.template, passing the "current"
 * intent extra to both the request and the adapter. The first page is requested once, from
 * onResume, guarded by isInitialize. Later pages load when the user comes to rest at the bottom of
 * the grid twice in a row. A tap logs a "changeTemplate" analytics event and returns the tapped
 * item's JSON under "template" with RESULT_OK. While the grid scrolls, the shared image loader is
 * locked, and it is unlocked when scrolling goes idle.
 */
package com.sytetec.wxdiange.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.TemplateAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateSelector extends Base implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private GridView gv_template;
	private View view_loading;
	private TemplateAdapter mTemplateAdapter;
	private List<JSONObject> items;
	/**
	 * isEnd becomes true once a page comes back empty, and from then on no more pages are
	 * requested; isInitialize keeps onResume from reloading the first page on every resume.
	 */
	private boolean isEnd,isInitialize;
	private int current;
	/**
	 * Position and screen y of the last visible cell, recorded at the first stop at the bottom;
	 * both go back to 0 on any other idle event.
	 */
	private int lastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	/**
	 * Next page to request; it starts at 1 and goes up only after a non-empty page has been
	 * appended.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_selector);
		MobclickAgent.onError(this);
		gv_template = (GridView) findViewById(R.id.gv_template);
		view_loading = findViewById(R.id.view_loading);
		current = getIntent().getIntExtra("current", 0);
		items = new ArrayList<JSONObject>();
		mTemplateAdapter = new TemplateAdapter(TemplateSelector.this, items,
				current);
		gv_template.setAdapter(mTemplateAdapter);
		gv_template.setOnItemClickListener(this);
		gv_template.setOnScrollListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject item = items.get(position);
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// If the item has no "id", the map stays empty and the event is still sent.
			map.put("tag", item.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MobclickAgent.onEvent(TemplateSelector.this, "changeTemplate", map);
		Intent intent = new Intent();
		intent.putExtra("template", item.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			AsyncImageLoader.get().lock();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			AsyncImageLoader.get().lock();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			AsyncImageLoader.get().unlock();
			// Example: with 20 items, the first idle stop showing cell 19 records 19 and its y,
			// shows a hint and breaks out before the reset. A second idle stop at the same cell
			// and y calls goOnline(page), and then both values reset to 0.
			if (!isEnd
					&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int y = location[1];
				if (view.getLastVisiblePosition() != lastVisiblePosition
						&& lastVisiblePositionY != y) {// 第一次拖至底部
					Toast.makeText(view.getContext(),
							getString(R.string.scroll_refresh),
							Toast.LENGTH_SHORT).show();
					lastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					break;
				} else if (view.getLastVisiblePosition() == lastVisiblePosition
						&& lastVisiblePositionY == y) {// 第二次拖至底部
					// page already points at the next page to load
					goOnline(page);
				}
			}
			// 初始化
			lastVisiblePosition = 0;
			lastVisiblePositionY = 0;
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(!isInitialize){
			isInitialize = true;
			initTitleBarIbtn(IBTN_TYPE.IBTN_BACK, IBTN_TYPE.IBTN_NONE);
			initTitleBarTitle(getString(R.string.title_template_select));
			goOnline(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void goOnline(int mPage) {
		new AsyncTask<Integer, Integer, JSONArray>() {

			@Override
			protected JSONArray doInBackground(Integer... params) {
				// doInBackground runs off the main thread, so showing the loading view is posted
				// back to it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						view_loading.setVisibility(View.VISIBLE);
					}
				});
				JSONArray array = null;
				try {
					array = DiangeApi.template(params[0], current);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return array;
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				if (result != null) {
					if (result.length() != 0) {
						// The first non-empty batch into an empty list stores the current GMT time
						// in MyEnv under the negated template type.
						if (items.size() == 0 && result.length() > 0) {
							MyEnv.get().setUnreadts(-C.TYPE_TEMPLATE,
									TimeUtil.getGMTTimeMillis());
						}
						for (int i = 0; i < result.length(); i++) {
							try {
								// Entries that cannot be read as objects are skipped, so items may
								// grow by fewer than result.length().
								items.add(result.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						page++;
						mTemplateAdapter.notifyDataSetChanged();
					} else {
						isEnd = true;
					}
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						view_loading.setVisibility(View.GONE);
					}
				});
			}
		}.execute(mPage);
	}
}
