/*
 * Lists the user's song records page by page with pull-to-refresh and load-more, and lets a long
 * press delete one. Loading starts on create only when the WeChat login flag is set; with neither
 * login flag a login dialog is offered, and a successful WeChat login then loads the list. Each
 * load runs GetRecordDataFromOnline, whose onPostExecute replaces or appends rows in mData
 * depending on isRefresh and moves page and isEnd. A confirmed delete calls the server and, on
 * success, reloads from page 1.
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
import android.widget.Toast;

import com.sytetec.widget.SimplePullView;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.RecordAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.DialogManager;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record extends Base implements SimplePullView.OnRefreshListioner,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private SimplePullView mSimplePullView;
	private ListView mListView;
	/**
	 * Backing list of the RecordAdapter; it is changed only in onPostExecute, each time followed
	 * by notifyDataSetChanged.
	 */
	public List<JSONObject> mData = new ArrayList<JSONObject>();
	private View view_loading;
	private boolean isInitialize = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song);
		MobclickAgent.onError(this);
		showPlayerBar = true;

		mSimplePullView = (SimplePullView) findViewById(R.id.simplepullview);
		mListView = (ListView) findViewById(R.id.listview);
		view_loading = findViewById(R.id.view_loading);
		mSimplePullView.setRefreshListioner(this);

		mListView.setAdapter(new RecordAdapter(this, mData, mListView));
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// 如果未含有记录请求网络
		if (MyEnv.get().isWechatLoginFlag()) {
			if (mData.size() == 0) {
				records();
				view_loading.setVisibility(View.VISIBLE);
			}
		} else if (!MyEnv.get().isQQLoginFlag()) {
			// Reached only when neither flag is set; with only the QQ flag set, nothing is loaded
			// and no dialog appears.
			showLoginDialog();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);

		if (!isInitialize) {
			isInitialize = true;
			initTitleBarTitle(getString(R.string.so_records));
			initTitleBarLeft(IBTN_TYPE.IBTN_BACK, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Pull-down reloads page 1 and replaces the rows; load-more appends the page held in the
		// field page.
		record_down();
	}

	@Override
	public void onLoadMore() {
		record_up();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jo = mData.get(position);
		Intent intent = new Intent(getApplicationContext(), Player.class);
		intent.putExtra("packet", jo.toString());
		startActivity(intent);
		MobclickAgent.onEvent(this, "recordGotoPlayer");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Returning true consumes the long press, so no item click follows. A row without an id is
		// only logged.
		JSONObject object = mData.get(position);
		String sid;
		try {
			sid = object.getString("id");
			deleterecordsong(sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	// delete the song
	private void deleterecordsong(final String id) {
		// Index 0 deletes; index 1, cancel, has no case, so that choice just closes the dialog.
		CharSequence[] items = { getString(R.string.delete),
				getString(R.string.cancel) };
		AlertDialog.Builder alertDilaog_h = new AlertDialog.Builder(this);
		alertDilaog_h.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					MobclickAgent.onEvent(Record.this, "deleteRecord");
					deleteRecord(id);

					break;
				}

			}
		});
		alertDilaog_h.create().show();

	}

	private void deleteRecord(final String id) {
		AsyncTask<Integer, Integer, JSONObject> task = new AsyncTask<Integer, Integer, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Integer... params) {
				JSONObject object = null;
				// Any exception leaves the result null, and onPostExecute then shows nothing, not
				// even the failure toast.
				try {
					object = DiangeApi.deleteRecord(id);
				} catch (Exception e) {

				}
				return object;
			}

			protected void onPostExecute(JSONObject result) {

				if (result != null) {
					try {
						// Only a result string of 1 counts as success, and the list is then
						// rebuilt from page 1 on the server. A missing result key is logged.
						if (result.getString("result").equals("1")) {

							record_down();

						} else {
							Record.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											Record.this,
											getString(R.string.delete_fail_show),
											Toast.LENGTH_SHORT).show();
								}

							});

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		task.execute();

	}

	/**
	 * page is the next page for load-more, and an empty page sets isEnd. onPostExecute reads
	 * isRefresh when the reply arrives, not when the request starts, to choose between replace and
	 * append and which pull state to end.
	 */
	int page = 1;
	boolean isEnd = false;
	boolean isRefresh = false;

	private void record_up() {
		isRefresh = false;
		records();
	}

	private void record_down() {
		// Resetting isEnd lets a refresh turn load-more back on after the last page.
		isEnd = false;
		isRefresh = true;
		new GetRecordDataFromOnline().execute(1);
		MobclickAgent.onEvent(this, "records");
	}

	private void records() {
		// Uses the current page, which stays 1 until a reply moves it.
		new GetRecordDataFromOnline().execute(page);
	}

	private class GetRecordDataFromOnline extends
			AsyncTask<Integer, Integer, JSONArray> {

		@Override
		protected JSONArray doInBackground(Integer... pages) {
			JSONArray results = null;
			try {
				// Only JSONException is caught, and it leaves the result null.
				results = DiangeApi.mywxrecord(pages[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return results;
		}

		/**
		 * A null result changes no rows and no page, but the loading view is still hidden and the
		 * pull state ends below.
		 */
		protected void onPostExecute(JSONArray result) {
			if (result != null) {
				// An empty page ends load-more. On refresh it means no records are left.
				if (result.length() == 0) {
					if (isRefresh) {
						mData.clear();
						((RecordAdapter) mListView.getAdapter()).notifyDataSetChanged();
					}
					isEnd = true;
					mSimplePullView.setHasMore(!isEnd);
				} else {

					if (isRefresh) {
						// The list is cleared only once the page arrives, so the old rows stay
						// visible while refreshing.
						mData.clear();
						// Page 1 is now shown, so the next load-more asks for page 2 and each
						// later one adds 1: 2, then 3.
						page = 2;
						mSimplePullView.setHasMore(!isEnd);
					} else {
						page++;
						mSimplePullView.setHasMore(!isEnd);
					}

					for (int i = 0; i < result.length(); i++) {
						try {
							mData.add(result.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					((RecordAdapter) mListView.getAdapter())
							.notifyDataSetChanged();
				}
			}
			view_loading.setVisibility(View.GONE);
			if (isRefresh) {
				mSimplePullView.onRefreshComplete();
			} else {
				mSimplePullView.onLoadMoreComplete();
			}
		}
	}

	// analysis for umeng
	@SuppressWarnings("unused")
	private void analysis() {
		HashMap<String, String> map = new HashMap<String, String>();
		// getStringExtra gives null for a missing extra, so the map may hold null values.
		map.put("source", this.getIntent().getStringExtra("source"));
		map.put("type", this.getIntent().getStringExtra("type"));
		map.put("tag", this.getIntent().getStringExtra("tagName"));
		MobclickAgent.onEvent(this, "songlist", map);
	}

	private void showLoginDialog() {
		// Cancel leaves the list empty; only the confirm path goes on to login.
		DialogManager.get().showLoginDialog(this, R.string.dialog_record_song_txt, 
				new CustomDialog.OnClickTipListener() {
			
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
				// The flag is checked again, so a callback that leaves no WeChat login loads
				// nothing.
				if (MyEnv.get().isWechatLoginFlag()) {
					records();
				}
			}

			@Override
			public void fail() {
				
			}
		});
	}
	
}
