/*
 * Builds the home screen from three lists the adapter shares by reference: banners, function tiles
 * and recommended songs. The first resume loads all three in one AsyncTask whose background step
 * calls each API separately, then fills the lists on the main thread. Every resume also runs
 * getUnread on the pool, which updates per-function counters and the notice button using
 * timestamps kept in MyEnv under the negated type constants. Opening the notices resets their
 * timestamp, which is what clears the new marker.
 */
package com.sytetec.wxdiange.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.HomeAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home: banner, function tiles and pairs of recommended songs through HomeAdapter; title buttons
 * to Setting and Notice; the player bar. Fills the unread counts of functions and notices.
 */
public class Home extends Base implements View.OnClickListener {

	private ListView mListView;
	private View view_loading;

	private HomeAdapter mHomeAdapter;

	private List<JSONObject> items = new ArrayList<JSONObject>();
	private List<JSONObject> functionItems = new ArrayList<JSONObject>();
	private List<JSONObject> bannerItems = new ArrayList<JSONObject>();

	private boolean isInitialize = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		MobclickAgent.onError(this);
		showPlayerBar = true;
		mListView = (ListView) findViewById(R.id.listview);
		view_loading = findViewById(R.id.view_loading);
		mHomeAdapter = new HomeAdapter(this, items, functionItems, bannerItems);
		mListView.setAdapter(mHomeAdapter);
		mListView.setDividerHeight(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Data loads only on the first resume; the unread counts are asked for on every resume.
		if (!isInitialize) {
			isInitialize = true;
			initTitleBarTitle(getString(R.string.app_name));
			initTitleBarLeft(IBTN_TYPE.IBTN_DISCOVERY, null);
			initTitleBarRight(IBTN_TYPE.IBTN_NOTICE, this);
			view_loading.setVisibility(View.VISIBLE);
			getHome();
		}
		getUnread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The notice button: notices count as read from now on, then Notice opens.
	 */
	@Override
	public void onClick(View v) {
		// Stored under the negated notice type, the same key getUnread reads as the start of its
		// window.
		MyEnv.get().setUnreadts(-C.TYPE_SYSMESSAGE, TimeUtil.getGMTTimeMillis());
		// Redraws the button in its plain form at once, replacing any new marker.
		initTitleBarRight(IBTN_TYPE.IBTN_NOTICE, this);
		startActivity(new Intent(this, Notice.class));
	}

	private void getHome() {
		new AsyncTask<Integer, Void, JSONArray[]>() {
			@Override
			protected JSONArray[] doInBackground(Integer... params) {
				// Slots are fixed: 0 banners, 1 functions, 2 songs; each stays null if its own
				// call throws, without stopping the others.
				JSONArray[] result = new JSONArray[3];
				try {
					result[0] = DiangeApi.banner();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					result[1] = DiangeApi.function();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Only the first page of recommendations, sized C.API_PAGE_SIZE_LESS, is
					// fetched.
					result[2] = DiangeApi.getSongRecommend(1, C.API_PAGE_SIZE_LESS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONArray[] result) {
				// A null array leaves its list empty; the others are still shown.
				fill(bannerItems, result[0]);
				fill(functionItems, result[1]);
				fill(items, result[2]);
				mHomeAdapter.notifyDataSetChanged();
				view_loading.setVisibility(View.GONE);
			}
		}.execute();
	}

	private void fill(List<JSONObject> list, JSONArray data) {
		// A null array keeps whatever the list held before.
		if (data != null) {
			list.clear();
			for (int i = 0; i < data.length(); i++) {
				try {
					list.add(data.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Functions: each entry {id, unread} counts what is new since the last ask; it is added to the
	 * stored count, which a tap on the function clears. Notices: [0].unread > 0 shows the "new"
	 * notice button until the notices are opened.
	 */
	private void getUnread() {
		DefaultThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Read before the request, so the next window starts no later than the moment
					// this request was sent.
					long ts = TimeUtil.getGMTTimeMillis();
					JSONArray result = DiangeApi.getUnread(C.TYPE_FUNCTION, "",
							MyEnv.get().getUnreadts(-C.TYPE_FUNCTION) + "");
					if (result != null) {
						String ids = "";
						for (int i = 0; i < result.length(); i++) {
							JSONObject function = result.getJSONObject(i);
							int id = function.getInt("id");
							// Counts accumulate: a stored 2 plus a reported 1 saves 3.
							int unread = MyEnv.get().getUnread(id) + function.getInt("unread");
							MyEnv.get().setUnread(id, unread);
							if (unread > 0) {
								// Builds a comma list of ids with a nonzero total: ids 3 (total
								// 2), 5 (total 0) and 7 (total 1) give "3,7".
								ids += ("".equals(ids) ? "" : ",") + id;
							}
						}
						// The function timestamp moves only when a reply arrived; after a null
						// reply the next ask reuses the old window.
						MyEnv.get().setUnreadts(-C.TYPE_FUNCTION, ts);
						MyEnv.get().setHomeHasunread(ids);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mHomeAdapter.notifyDataSetChanged();
							}
						});
					}
					// Reached even when the function reply was null; a JSONException in the
					// function part skips this check, since both share one try.
					result = DiangeApi.getUnread(C.TYPE_SYSMESSAGE, "",
							MyEnv.get().getUnreadts(-C.TYPE_SYSMESSAGE) + "");
					// Only the first entry's count is read, and the notice timestamp is not
					// advanced here, so the marker keeps returning until onClick stores a new one.
					if (result != null && result.length() > 0
							&& result.getJSONObject(0).getInt("unread") > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initTitleBarRight(IBTN_TYPE.IBTN_NOTICE_NEW, Home.this);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
