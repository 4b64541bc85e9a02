/*
 * Shows the user's system notices in a pull-to-refresh list. The first resume shows cached page 1
 * at once and also fetches page 1 from DiangeApi.getSysMessage, each on its own thread, with
 * results applied on the UI thread by mHandler. Refresh results replace the list and reset the
 * next page to 2, while load-more results append and advance it. A page shorter than
 * C.API_PAGE_SIZE_DEFAULT turns load-more off. Tapping a notice hands its url to
 * MyEnv.funtionEvent.
 */
package com.sytetec.wxdiange.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytetec.common.Cache;
import com.sytetec.widget.SimplePullView;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.NoticeAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.MyEnv;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends Base implements AdapterView.OnItemClickListener, SimplePullView.OnRefreshListioner {
	private ListView mListView;
	private SimplePullView mSimplePullView;
	private NoticeAdapter mNoticeAdapter;
	private List<JSONObject> items;
	private boolean isInitialize;
	private View view_loading;
	/**
	 * Next page for onLoadMore; it changes only in the handler, when a non-null page arrives.
	 */
	private int page = 1;
	private static final int RESPONSE_SUCCESS = 1, RESPONSE_REFRESH_SUCCESS = 2, RESPONSE_FAIL = -1;

	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Used for both the cached page and the live page 1, so whichever arrives second
			// replaces the other.
			case RESPONSE_REFRESH_SUCCESS:
				JSONArray data1 = (JSONArray) msg.obj;
				if (data1 != null) {
					items.clear();
					for (int i = 0; i < data1.length(); i++) {
						try {
							// A row that is not an object is skipped and the rest still load.
							items.add(data1.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Fewer rows than a full page means the server has no more, so load-more is
					// disabled; a full page keeps it on.
					if (data1.length() < C.API_PAGE_SIZE_DEFAULT) {
						mSimplePullView.setHasMore(false);
					} else {
						mSimplePullView.setHasMore(true);
					}
					mNoticeAdapter.notifyDataSetChanged();
					view_loading.setVisibility(View.GONE);
					page = 2;
				}
				mSimplePullView.onRefreshComplete();
				break;
			case RESPONSE_SUCCESS:
				JSONArray data = (JSONArray) msg.obj;
				if (data != null) {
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
					mNoticeAdapter.notifyDataSetChanged();
					view_loading.setVisibility(View.GONE);
					page++;
				}
				mSimplePullView.onLoadMoreComplete();
				break;
			// Failure leaves items and page as they were, so the next pull retries the same page.
			case RESPONSE_FAIL:
				mSimplePullView.onRefreshComplete();
				mSimplePullView.onLoadMoreComplete();
				view_loading.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simplelist);
		MobclickAgent.onError(this);
		mSimplePullView = (SimplePullView) findViewById(R.id.simplepullview);
		mListView = (ListView) findViewById(R.id.listview);
		view_loading = findViewById(R.id.view_loading);
		items = new ArrayList<JSONObject>();
		mNoticeAdapter = new NoticeAdapter(this, items);
		mListView.setAdapter(mNoticeAdapter);
		mListView.setOnItemClickListener(this);
		mSimplePullView.setRefreshListioner(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject notice = items.get(position);
		try {
			MobclickAgent.onEvent(this, "clickSystemNews");
			// A notice without a url throws here; the event is already logged but no action runs.
			MyEnv.get().funtionEvent(this, notice.getString("url"), 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh() {
		getSysMessage(1, true);
	}

	@Override
	public void onLoadMore() {
		getSysMessage(page, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The guard limits the title setup and the first load to the first resume, not each return
		// to this screen.
		if (!isInitialize) {
			isInitialize = true;
			initTitleBarTitle(getString(R.string.title_notice));
			initTitleBarIbtn(IBTN_TYPE.IBTN_BACK, IBTN_TYPE.IBTN_NONE);
			view_loading.setVisibility(View.VISIBLE);
			getSysMessageCache();
			getSysMessage(1, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getSysMessageCache() {
		new Thread() {
			@Override
			public void run() {
				try {
					// cached first page of system messages
					String str = Cache.getJsonCacheValue((C.SYSTEMNEWS_API + "?api.page=1").hashCode());
					// The cache key is the hash of the page-1 request string; a missing or empty
					// entry posts nothing, and the live request alone fills the list.
					if (str != null && !"".equals(str)) {
						JSONArray data = new JSONArray(str);
						Message msg = new Message();
						msg.what = RESPONSE_REFRESH_SUCCESS;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void getSysMessage(final int page, final boolean isRefresh) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONArray data = DiangeApi.getSysMessage(page);
					Message msg = new Message();
					// isRefresh selects replace-and-reset or append-and-advance in mHandler; a
					// JSONException posts RESPONSE_FAIL instead.
					msg.what = isRefresh ? RESPONSE_REFRESH_SUCCESS : RESPONSE_SUCCESS;
					msg.obj = data;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(RESPONSE_FAIL);
				}
			};
		}.start();
	}
}
