/*
 * Shows a pull-to-refresh list of songs tied to the user's city. Pages are loaded from
 * DiangeApi.song_neighbors on a background pool and applied on the UI thread through mHandler.
 * Loading needs a WeChat login and a known city: setSongs bails out and asks the Baidu SDK for a
 * location when no city is known, and mLocationListener calls setSongs again once a fix arrives.
 * The field page holds the next page to fetch and is reset by refresh results. A settings dialog
 * changes the neighbor-ignore flag, which is sent to the server, stored in MyEnv on success and
 * followed by a fresh reload.
 */
package com.sytetec.wxdiange.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidumapsdk.lib.BDMapSDK;
import com.baidumapsdk.lib.MyLocation;
import com.sytetec.widget.SimplePullView;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.SongAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.DialogManager;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.OnLockLoadImageScrollListener;
import com.sytetec.wxdiange.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Nearby extends Base implements AdapterView.OnItemClickListener, SimplePullView.OnRefreshListioner, View.OnClickListener {

	private ListView mListView;
	private SimplePullView mSimplePullView;
	private List<JSONObject> mData;
	private SongAdapter mAdapter;
	private View view_loading;
	/**
	 * Last Baidu fix; seeded from the SDK in onCreate and replaced by each location callback until
	 * a load has started.
	 */
	private BDLocation mLocation;
	private boolean isInitialize;
	/**
	 * Set once setSongs actually starts a request; after that mLocationListener ignores further
	 * fixes so they do not trigger extra reloads.
	 */
	private boolean isLocation = false;
	/**
	 * Next page for onLoadMore: a refresh result sets it to 2 and each appended page adds one, so
	 * a refresh (page 1) followed by two loads asks for pages 2 and 3 and leaves it at 4.
	 */
	private int page = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONArray data;
			switch (msg.what) {
			// A refresh result replaces the whole list; a null array leaves the old rows and page
			// untouched but still ends the refresh animation.
			case RESPONSE_NEARBY_REFRESH_SUCCESS:
				try {
					data = (JSONArray) msg.obj;
					if (data != null) {
						mData.clear();
						for (int i = 0; i < data.length(); i++) {
							mData.add(data.getJSONObject(i));
						}
						mAdapter.notifyDataSetChanged();
						view_loading.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						page = 2;
					}

				} catch (Exception e) {
					Log.e("NearbyRefresh", e.getMessage(), e);
				}
				mSimplePullView.onRefreshComplete();
				// Load-more stays enabled after every success, because this handler never compares
				// the page length with a page size; only RESPONSE_FAIL turns it off.
				mSimplePullView.setHasMore(true);
				break;
			// A load-more result is appended to the existing rows, and page is advanced only when
			// the whole array was added without an exception.
			case RESPONSE_NEARBY_SUCCESS:
				try {
					data = (JSONArray) msg.obj;
					if (data != null) {
						for (int i = 0; i < data.length(); i++) {
							mData.add(data.getJSONObject(i));
						}
						mAdapter.notifyDataSetChanged();
						view_loading.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						page++;
					}
				} catch (Exception e) {
					Log.e("Nearby", e.getMessage(), e);
				}
				mSimplePullView.onLoadMoreComplete();
				mSimplePullView.setHasMore(true);
				break;
			// Any failed request, including a failed settings update, reveals the list, ends both
			// pull animations and disables load-more until the next successful result.
			case RESPONSE_FAIL:
				view_loading.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mSimplePullView.onRefreshComplete();
				mSimplePullView.onLoadMoreComplete();
				mSimplePullView.setHasMore(false);
				break;
			// The settings reply counts as accepted only when it has a result key; the chosen
			// value is then stored and the list reloads from page 1 to reflect the new setting.
			case RESPONSE_SETTING_NEARBY_SUCCESS:
				try {
					JSONObject jo = (JSONObject) msg.obj;
					if (jo.has("result")) {
						MyEnv.get().setIsneighborignore(String.valueOf(checkeditem));
						setSongs(1, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	private static final int RESPONSE_FAIL = -1, RESPONSE_NEARBY_REFRESH_SUCCESS = 1, RESPONSE_NEARBY_SUCCESS = 2, RESPONSE_SETTING_NEARBY_SUCCESS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song);
		MobclickAgent.onError(this);
		showPlayerBar = true;

		// Location is requested before the views are set up so a fix can arrive meanwhile; the
		// listener registered below picks it up.
		BDMapSDK.getInstance().requestLocation();
		view_loading = findViewById(R.id.view_loading);
		mSimplePullView = (SimplePullView) findViewById(R.id.simplepullview);
		mListView = (ListView) findViewById(R.id.listview);
		mData = new ArrayList<JSONObject>();
		mAdapter = new SongAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new OnLockLoadImageScrollListener());
		mSimplePullView.setRefreshListioner(this);
		mLocation = BDMapSDK.getInstance().getmLocation();
		BDMapSDK.getInstance().setLocListener(mLocationListener);
		// The list stays hidden, with its space kept, until a result or failure message makes it
		// visible.
		mListView.setVisibility(View.INVISIBLE);
		// Without a login no request is made; the dialog's done path logs in and then loads page
		// 1.
		if (MyEnv.get().isWechatLoginFlag()) {
			view_loading.setVisibility(View.VISIBLE);
			setSongs(1, true);
		} else {
			showLoginDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (!isInitialize) {
			isInitialize = true;
			initTitleBarTitle(getString(R.string.title_nearby));
			initTitleBarLeft(IBTN_TYPE.IBTN_BACK, null);
			initTitleBarRight(IBTN_TYPE.IBTN_SETTING, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showLoginDialog() {
		DialogManager.get().showLoginDialog(this, R.string.dialog_nearby_txt, new CustomDialog.OnClickTipListener() {

			@Override
			public void done() {
				goLogin();
			}

			@Override
			public void cancel() {

			}
		});
	}

	private void goLogin() {
		MyEnv.get().wechatLogin(this, new MyEnv.LoginCallback() {

			@Override
			public void callback() {
				if (MyEnv.get().isWechatLoginFlag()) {
					view_loading.setVisibility(View.VISIBLE);
					setSongs(1, true);
				}
			}

			@Override
			public void fail() {

			}
		});
	}

	/**
	 * Starts one fetch of the given page; the parameter page shadows the field, so the field only
	 * changes when the handler applies the result.
	 */
	private void setSongs(final int page, final boolean isRefresh) {
		// A city from either the latest Baidu fix or the location kept in MyEnv is enough to
		// proceed; with neither, a new fix is requested and the call returns without posting a
		// message, relying on mLocationListener to call again.
		if (mLocation == null || mLocation.getCity() == null) {
			MyLocation myLocation = MyEnv.get().getLocation();
			if (myLocation == null || myLocation.getCity() == null || "".equals(myLocation.getCity())) {
				BDMapSDK.getInstance().requestLocation();
				return;
			}
		}
		isLocation = true;
		MobclickAgent.onEvent(this, "songs");
		Runnable nearbyRunnable = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The request sends the location stored in MyEnv rather than mLocation.
					JSONArray data = DiangeApi.song_neighbors(MyEnv.get().getLocation(), page);
					// isRefresh picks the handler branch: replace the rows and reset page, or
					// append them and advance it.
					msg.what = (isRefresh ? RESPONSE_NEARBY_REFRESH_SUCCESS : RESPONSE_NEARBY_SUCCESS);
					msg.obj = data;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("TopicPage_TOPICTAGBYID", e.getMessage(), e);
					msg.what = RESPONSE_FAIL;
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			}
		};
		DefaultThreadPool.getInstance().execute(nearbyRunnable);
	}

	/**
	 * Sends the chosen ignore value with the stored city on the pool; the reply goes to
	 * RESPONSE_SETTING_NEARBY_SUCCESS and any exception to RESPONSE_FAIL.
	 */
	private void setSettingNearby(final int ignore) {
		MobclickAgent.onEvent(this, "settingNearby");
		Runnable settingNearbyRunnable = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject data = DiangeApi.settingNearby(ignore, MyEnv.get().getLocation().getCity());
					msg.what = RESPONSE_SETTING_NEARBY_SUCCESS;
					msg.obj = data;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = RESPONSE_FAIL;
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			}
		};
		DefaultThreadPool.getInstance().execute(settingNearbyRunnable);
	}

	/**
	 * Value selected in the settings dialog; it starts as the stored flag parsed as an int,
	 * follows each radio change, and is read by done and by the success handler.
	 */
	private int checkeditem;

	private void showSettingNearby() {
		try {
			// A stored flag that is not an integer throws here and is caught below, so no dialog
			// appears.
			checkeditem = Integer.parseInt(MyEnv.get().getIsneighborignore());
			DialogManager.get().showNearbyDialog(this, checkeditem, new CustomDialog.OnClickTipListener() {

				@Override
				public void done() {
					String s = "";
					// Only the analytics event name depends on the choice: 0 logs the visible
					// event, any other value logs the invisible one.
					if (checkeditem == 0) {
						s = "clickNearByChooseVisitable";
					} else {
						s = "clickNearByChooseInvisitable";
					}
					MobclickAgent.onEvent(Nearby.this, s);
					setSettingNearby(checkeditem);
				}

				@Override
				public void cancel() {

				}
			}, new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Each radio button carries its integer value as its tag.
					checkeditem = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		setSongs(1, true);
	}

	@Override
	public void onLoadMore() {
		// Requests the page held in the field; a failed load does not advance page, so this
		// retries the same page.
		setSongs(page, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, Player.class);
		intent.setAction("");
		// The whole row JSON is passed to Player as a string extra named packet.
		intent.putExtra("packet", mData.get(position).toString());
		MobclickAgent.onEvent(this, "playFromNearby", mData.get(position).toString());
		startActivity(intent);
		MobclickAgent.onEvent(this, "nearbyGotoPlayer");
	}

	@Override
	public void onClick(View v) {
		// Title-bar buttons carry their IBTN_TYPE as tag; only the settings button is handled, and
		// it needs a login first.
		switch ((IBTN_TYPE) v.getTag()) {
		case IBTN_SETTING:
			if (MyEnv.get().isWechatLoginFlag())
				showSettingNearby();
			else
				showLoginDialog();
			break;
		}
	}
	
	public BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes are ignored before login, when no load is wanted, and after a load has already
			// started.
			if (!MyEnv.get().isWechatLoginFlag() || isLocation)
				return;
			mLocation = location;
			view_loading.setVisibility(View.VISIBLE);
			if (location != null) {
				// For location types 162 to 167 a toast is shown on the UI thread, but only when
				// MyEnv has no location to fall back on.
				if (location.getLocType() > 161 && location.getLocType() <= 167) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (MyEnv.get().getLocation() == null)
								Toast.makeText(Nearby.this, getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Only type 161 is stored in MyEnv, which is the location setSongs later sends.
				if (location.getLocType() == 161)
					MyEnv.get().setLocation(location);
			}
			// Retries the first-page load on every callback not ignored above, including a null
			// location; setSongs itself decides whether a usable city is now known.
			setSongs(1, true);
		}
	};

}
