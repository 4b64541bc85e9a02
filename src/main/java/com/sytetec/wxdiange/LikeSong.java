/*
 * Lists the songs the user has liked, fetched page by page from DiangeApi in a background task and
 * shown in a pull-to-refresh list. Pulling down reloads page 1 and replaces the list. Pulling up
 * appends the page held in page, and the pull handlers share page and isRefresh with the task's
 * result handling. Tapping a row opens Player with that song's JSON. A long press offers deletion,
 * which calls the like API and reloads on success. Loading starts only when the QQ login flag is
 * set; otherwise a dialog offers login, and a successful login starts the first load.
 */
package com.sytetec.wxdiange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytetec.wxdiange.adapter.LikeSongAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.OnLockLoadImageScrollListener;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.utils.UIUtils;
import com.sytetec.wxdiange.widget.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeSong extends Activity {
	 RelativeLayout layout;
	 ListView listView;
	 private LikeSongAdapter mAdapter;
	 public List<JSONObject> mData = new ArrayList<JSONObject>();
	 private PullToRefreshListView mPullRefreshListView;
	 private View view_loading;
	 /**
	  * Next page to request when appending. It becomes 2 after any refresh that returns rows, and
	  * grows by one for each non-empty appended page.
	  */
	 int page = 1;
	 /**
	  * Set when a fetch returns an empty array; the next pull-down clears it.
	  */
	 boolean isEnd = false;
	 /**
	  * Tells onPostExecute whether to replace mData (pull-down) or append to it (first load and
	  * pull-up).
	  */
	 boolean isRefresh = false;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.song);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
			MobclickAgent.onError(this);
			MobclickAgent.onEvent(this, "LikeSong");
			initializeTitleButton();
			//pullrefresh
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_song);
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					 	likesongs_up();
				}
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					likesongs_down();
				}
			});
			mPullRefreshListView.setOnScrollListener(new OnLockLoadImageScrollListener());
			view_loading = findViewById(R.id.view_loading);
			listView = mPullRefreshListView.getRefreshableView();
			mAdapter = new LikeSongAdapter(LikeSong.this,mData,listView);
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row positions are offset by one from mData here, so position 1 maps to index
					// 0.
					JSONObject jo = mData.get(position-1);
					Intent intent = new Intent(LikeSong.this, Player.class);
					intent.setAction("");
					intent.putExtra("song", jo.toString());
					startActivity(intent);
					 MobclickAgent.onEvent(LikeSong.this, "likeGotoPlayer",
					 jo.toString());
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					JSONObject object=mData.get(position-1);
					try {
						String sid = object.getString("id");
						deleteLikeSong(sid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Returning true consumes the long press, so the normal item click does not
					// also fire.
					return true;
				}
			});
			analysis();
			// Without the login flag the list is hidden and nothing is fetched until goLogin's
			// callback sees the flag set.
			if(MyEnv.get().isQQLoginFlag()){
				likesongs();
			}else{
				mPullRefreshListView.setVisibility(View.GONE);
				showLoginDialog();
			}
			
		}
	private void deleteLikeSong(final String id) {
		CharSequence[] items = {getString(R.string.delete),
				getString(R.string.cancel) };
		new AlertDialog.Builder(LikeSong.this).setItems(items,
				new DialogInterface.OnClickListener() {
				@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the delete item; choosing cancel or dismissing the dialog
						// does nothing.
						if (which == 0) {
							 MobclickAgent.onEvent(LikeSong.this, "deleteLike",
							 id);
							deleteLike(id);
						}
					}
				}).create().show();

	}
	private void deleteLike(final String id) {
		new AsyncTask<Integer, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Integer... params) {
				JSONObject object=null;
				try {
					// Calls songLike with 0 for this song id. Any exception is swallowed and
					// leaves the result null, so no reload follows.
					object = DiangeApi.songLike(id, 0);
				} catch (Exception e) {
				}
				return object;
			}
			@Override
			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					// A non-null reply triggers a pull-down style reload of page 1, so the list is
					// rebuilt from the server.
					likesongs_down();
				}
			}
		}.execute();

	}
	private void initializeTitleButton() {
			// 返回事件
			UIUtils.enableTitleButton(findViewById(R.id.back),R.drawable.back_down,R.drawable.back_up,
					new TitleTouchListener() {
						public void run() {
							LikeSong.this.finish();
						}

					});
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
			// When isStartupByWX is set, this activity is handed to MyEnv.addActivity on every
			// pause.
			if (MyEnv.get().isStartupByWX()) {
				MyEnv.get().addActivity(this);
			}
		}

		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
			String title = getString(R.string.like_songs);
			TextView title_tv = (TextView) findViewById(R.id.title);
			if (title != null) {
				title_tv.setText(title);
			}
		}


	private void likesongs_up(){
		isRefresh = false;
		likesongs();
	}
	private void likesongs_down(){
		 isEnd = false;
		 isRefresh =true;
		 // Always requests page 1; onPostExecute then resets page to 2 if rows came back.
		 new GetLikeSongsDataFromOnline().execute(1);
		
		 MobclickAgent.onEvent(this,"likesongs");
	}
	private void likesongs(){
		// The full-screen loading view shows only when appending with page still at 1, as on the
		// first load; pulls rely on the list's own spinner.
		if(isRefresh==false&&page==1)
			view_loading.setVisibility(View.VISIBLE);
		new GetLikeSongsDataFromOnline().execute(page);
	}

	class GetLikeSongsDataFromOnline extends AsyncTask<Integer, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(Integer... params) {
			JSONArray results = null;
			try {
				// params[0] is the page number. A JSON error leaves results null.
				results = DiangeApi.mylikesongs(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return results;
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			// A null result changes no data, but the lines after this block still hide the loading
			// view and end the spinner.
			if (result != null) {
				// An empty page ends the list. On refresh it means no liked songs are left.
				if (result.length() == 0) {
					if(isRefresh){
						mData.clear();
						mAdapter.notifyDataSetChanged();
					}
					isEnd = true;
				} else {
					if(isRefresh){
						mData.clear();
						// Example: a pull-down returning rows sets page to 2. The next pull-up
						// then requests page 2 and, if rows come back, moves page to 3.
						page = 2;
					}else{
						page++;
					}
					for (int i = 0; i < result.length(); i++) {
						try {
							mData.add(result.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			// These three steps run for every outcome, so neither the loading view nor the pull
			// spinner is left showing, and a list hidden before login becomes visible.
			view_loading.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshListView.onRefreshComplete();
		}
	}
	private void analysis() {
		HashMap<String, String> map = new HashMap<String, String>();
		// getStringExtra returns null for an absent extra, so missing source, type or tagName
		// values go into the map as null.
		map.put("source", getIntent().getStringExtra("source"));
		map.put("type", getIntent().getStringExtra("type"));
		map.put("tag", getIntent().getStringExtra("tagName"));
		MobclickAgent.onEvent(this, "songlist", map);
	}
	private void showLoginDialog() {
		final MyAlertDialog mAlertDialog = new MyAlertDialog(this);
		mAlertDialog.show();
		mAlertDialog.setTitle(R.string.app_name);
		mAlertDialog.setText(R.string.dialog_nearby_txt);
		mAlertDialog.setPositiveButton(R.string.dialog_btn_login_txt, new View.OnClickListener() {
			public void onClick(View v) {
				goLogin();
			}
		});
		mAlertDialog.setNegativeButton(R.string.dialog_btn_cancel_txt, null);
	}

	private void goLogin() {
		MyEnv.get().qqLogin(this,new MyEnv.LoginCallback() {
			@Override
			public void fail() {}
			@Override
			public void callback() {
				// The flag is checked again before loading; a failed login does nothing and leaves
				// the list hidden.
				if(MyEnv.get().isQQLoginFlag()){
					view_loading.setVisibility(View.VISIBLE);
					likesongs();
				}
				
			}

		});
	}
}
