/*
 * Shows the signed-in user's liked songs in a pull-to-refresh list, loading them page by page from
 * DiangeApi on background tasks. onCreate builds the views, then either loads the first page or
 * asks the user to log in through MyEnv.wechatLogin and loads after login succeeds. Pull-down and
 * deletion reload page 1 and replace the list, while pull-up appends the next page. The fields
 * page, isRefresh and isEnd carry the paging state from each request into
 * GetLikeSongsDataFromOnline.onPostExecute. Tapping a row opens Player with that song, and a long
 * press offers to unlike it.
 */
package com.sytetec.wxdiange.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytetec.widget.SimplePullView;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.LikeSongAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.DialogManager;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.OnLockLoadImageScrollListener;
import com.sytetec.wxdiange.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeSong extends Base implements SimplePullView.OnRefreshListioner,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private SimplePullView mSimplePullView;
	private ListView mListView;
	private LikeSongAdapter mAdapter;
	private List<JSONObject> mData = new ArrayList<JSONObject>();
	private View view_loading;
	private boolean isInitialize;
	/**
	 * Next page to request. It starts at 1 and only advances when a non-empty page arrives.
	 */
	private int page = 1;
	/**
	 * Set once an empty page comes back, which turns off load-more.
	 */
	private boolean isEnd = false;
	/**
	 * Tells onPostExecute whether the finished request was a pull-down refresh (replace the list)
	 * or a load-more (append to it).
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song);
		MobclickAgent.onError(this);
		showPlayerBar = true;
		iniView();
		if (MyEnv.get().isWechatLoginFlag()) {
			likesongs();
		} else {
			// The list stays hidden until a load finishes; onPostExecute makes it visible again.
			mListView.setVisibility(View.GONE);
			showLoginDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Guards the title bar so it is set up only on the first resume, not on every return to
		// the activity.
		if (!isInitialize) {
			isInitialize = true;
			initTitleBarTitle(getString(R.string.like_songs));
			initTitleBarLeft(IBTN_TYPE.IBTN_BACK, null);
		}
	}

	private void iniView() {
		mSimplePullView = (SimplePullView) findViewById(R.id.simplepullview);
		mListView = (ListView) findViewById(R.id.listview);
		view_loading = findViewById(R.id.view_loading);
		mSimplePullView.setRefreshListioner(this);
		mListView.setOnScrollListener(new OnLockLoadImageScrollListener());
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// The adapter shares mData, so any change to that list must be followed by
		// notifyDataSetChanged.
		mAdapter = new LikeSongAdapter(this, mData, mListView);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onRefresh() {
		likesongs_down();
	}

	@Override
	public void onLoadMore() {
		likesongs_up();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
		JSONObject object = mData.get(position);
		String sid;
		try {
			// Song ids come from the row's JSON "id" field. A row without one only logs the
			// exception and shows no dialog.
			sid = object.getString("id");
			deleteLikeSong(sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		JSONObject jo = mData.get(position);
	    Intent intent = new Intent(LikeSong.this, Player.class);
		intent.setAction("");
		// The whole row JSON is passed to Player as a string extra named "song".
		intent.putExtra("song", jo.toString());
		startActivity(intent);
		MobclickAgent.onEvent(this, "likeGotoPlayer");
	}

	private void deleteLikeSong(final String id){
		String[] arr = {
				getString(R.string.delete), getString(R.string.cancel)};
		AlertDialog.Builder b = new AlertDialog.Builder(this).setItems(arr,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is Delete. Cancel (index 1) has no case, so it only closes the
						// dialog.
						switch (which) {
						case 0:
							MobclickAgent.onEvent(LikeSong.this, "deleteLike");
							deleteLike(id);
							break;
						}
					}
				});
		b.create().show();
	}

	private void deleteLike(final String id) {
		new AsyncTask<Integer, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Integer... params) {
				JSONObject object = null;
				try {
					// A second argument of 0 is sent for removal. Any exception leaves the result
					// null, so the list is not reloaded.
					object = DiangeApi.songLike(id, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return object;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
				if(result != null){
					// After a successful unlike, the list reloads from page 1 so the removed row
					// disappears.
					likesongs_down();
				}
			}
		}.execute();
	}
	
	private void likesongs_up() {
		isRefresh = false;
		likesongs();
	}

	/**
	 * Refreshing always requests page 1 and clears isEnd, so load-more can work again after a
	 * previous empty page.
	 */
	private void likesongs_down() {
		isEnd = false;
		isRefresh = true;
		new GetLikeSongsDataFromOnline().execute(1);
		MobclickAgent.onEvent(this, "likesongs");
	}

	private void likesongs() {
		// The full-screen loader shows only for the first plain load; refresh and load-more use
		// the pull view's own indicators.
		if(!isRefresh&&page == 1){
			view_loading.setVisibility(View.VISIBLE);
		}
		new GetLikeSongsDataFromOnline().execute(page);
	}

	private void analysis() {
		final HashMap<String, String> map = new HashMap<String, String>();
		// Copies the launching intent's "source", "type" and "tagName" extras into a "songlist"
		// analytics event. "tagName" is sent under the key "tag".
		final String source = getIntent().getStringExtra("source");
		final String type = getIntent().getStringExtra("type");
		final String tag = getIntent().getStringExtra("tagName");
		map.put("source", source);
		map.put("type", type);
		map.put("tag", tag);
		MobclickAgent.onEvent(this, "songlist", map);
	}

	private void showLoginDialog(){
		DialogManager.get().showLoginDialog(this,R.string.dialog_likesong_song_txt, new CustomDialog.OnClickTipListener() {
			@Override
			public void done() {
				goLogin();
			}

			@Override
			public void cancel() {

			}
		});
	}

	private class GetLikeSongsDataFromOnline extends
			AsyncTask<Integer, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Integer... params) {
			JSONArray data = null;
			try {
				data = DiangeApi.mylikesongs(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (result != null) {
				if (result.length() != 0) {
					if (isRefresh) {
						mData.clear();
					    // The refresh fetched page 1, so the next load-more asks for page 2.
					    // Example: initial load page 1 sets page to 2, load-more then sets it to
					    // 3, and a pull-down resets it to 2.
					    page = 2;
					    mSimplePullView.setHasMore(isEnd ? false:true);
					}else{
						page ++;
						mSimplePullView.setHasMore(isEnd ? false:true);
					}
					for (int i = 0; i < result.length(); i++) {
						try {
							mData.add(result.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// an empty refresh means no liked songs are left
					if (isRefresh) {
						mData.clear();
						mAdapter.notifyDataSetChanged();
					}
					isEnd = true;
					mSimplePullView.setHasMore(isEnd ? false:true);
				}
			}
			// Runs even when the request failed with a null result, so the loader and pull
			// indicators are always dismissed.
			view_loading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if(isRefresh){
				mSimplePullView.onRefreshComplete();
			}else{
				mSimplePullView.onLoadMoreComplete();
			}
		}

	}

	private void goLogin() {
		MyEnv.get().wechatLogin(this, new MyEnv.LoginCallback() {
			@Override
			public void callback() {
				// The flag is checked again because the callback alone does not show that login
				// succeeded.
				if(MyEnv.get().isWechatLoginFlag()){
					view_loading.setVisibility(View.VISIBLE);
					likesongs();
				}
			}
			
			@Override
			public void fail() {
				
			}
		});
	}

}
