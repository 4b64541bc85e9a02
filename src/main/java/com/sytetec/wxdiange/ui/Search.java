/*
 * Searches online songs while the user types and pages through the results. Each non-empty text
 * change or editor action resets paging and calls searchSong, which records the query in
 * lastSearch and hands it to XiamiApi.search with a callback. The callback ignores replies for any
 * other query, replaces rows for page 1, appends them for later pages, and shows a single marker
 * row with song_id -1 when nothing is found. Refresh and load-more reuse lastSearch together with
 * page and isEnd. Tapping a real row resolves the song's url in the background and opens Delivery
 * with the song JSON.
 */
package com.sytetec.wxdiange.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.util.Util;
import com.sytetec.widget.SimplePullView;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.adapter.SearchAdapter;
import com.sytetec.wxdiange.api.XiamiApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Base implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, SimplePullView.OnRefreshListioner,
		TextView.OnEditorActionListener {

	private Button btn_cancel;
	private EditText et_searchInput;
	private TextView tv_music_source;
	private ListView mListView;
	private SimplePullView mSimplePullView;
	private View view_loading;
	private SearchAdapter searchAdapter;
	/**
	 * Backing list of searchAdapter, holding the rows from the replies or the one marker row.
	 */
	public List<JSONObject> mData = new ArrayList<JSONObject>();
	private boolean isInitialize = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
		MobclickAgent.onError(this);

		mSimplePullView = (SimplePullView) findViewById(R.id.simplepullview);
		mListView = (ListView) findViewById(R.id.listview);
		view_loading = findViewById(R.id.view_loading);
		btn_cancel = (Button) findViewById(R.id.cancelBtn);
		et_searchInput = (EditText) findViewById(R.id.searchInput);
		tv_music_source = (TextView) findViewById(R.id.search_source);

		et_searchInput.addTextChangedListener(this);
		et_searchInput.setFocusable(true);
		et_searchInput.setFocusableInTouchMode(true);
		et_searchInput.requestFocus();
		et_searchInput.setOnEditorActionListener(this);
		btn_cancel.setOnClickListener(this);
		mSimplePullView.setRefreshListioner(this);
		searchAdapter = new SearchAdapter(this, mData);
		mListView.setAdapter(searchAdapter);
		mListView.setOnItemClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (!isInitialize) {
			layout_titlebar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			JSONObject jo = mData.get(position);

			// The marker row with song_id -1 opens nothing; a row without song_id throws and is
			// logged.
			if (!jo.getString("song_id").equals("-1")) {
				delivery(jo);
			}

		} catch (Exception e) {
			Log.e("Search", e.getMessage(), e);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Every editor action hides the keyboard, and returning false leaves the action to the
		// default handling. Typed text has already been searched by afterTextChanged, so this
		// sends the same query again.
		Util.hideKeyboard(this);
		if (v.getText().length() > 0) {
			search(v.getText().toString());
		}
		return false;
	}

	private void search(String str) {
		// A new query starts from page 1, ends a load-more of the previous query (its answer is
		// dropped) and turns paging back on.
		page = 1;
		isEnd = false;
		mSimplePullView.onLoadMoreComplete();

		searchSong(str);

		MobclickAgent.onEvent(this, "search");
	}

	/**
	 * jo is the row held in mData, so a url found here is stored in that row and a later tap on it
	 * skips the network call.
	 */
	private void delivery(JSONObject jo) {
		new AsyncTask<JSONObject, Integer, JSONObject>() {

			@Override
			protected JSONObject doInBackground(JSONObject... objs) {
				Search.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view_loading.setVisibility(View.VISIBLE);
					}

				});
				// 存在url的情况下不需要请求网络

				try {
					// A null url adds nothing, and the song still goes to Delivery without one.
					if (!objs[0].has("url")) {
						String url = XiamiApi.findUrl(objs[0]
								.getString("song_id"));
						if (url != null) {
							objs[0].put("url", url);
						}
						Log.d("MP3", "===================" + url);

					}
				} catch (Exception e) {
					// After a failed lookup the toast is shown but the object is still returned,
					// so Delivery is opened anyway.
					Log.e("Search", e.getMessage(), e);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Search.this,
									R.string.search_response_fail_nosong,
									Toast.LENGTH_LONG).show();
						};
					});
				}
				return objs[0];
			}

			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					try {
						Intent intent = new Intent(Search.this,
								Delivery.class);
						intent.putExtra("song", result.toString());
						startActivity(intent);
					} catch (Exception e) {
						Log.e("Search", e.getMessage(), e);
						Search.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(Search.this,
										R.string.search_response_fail_nosong,
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				// The loading view is hidden on every path, also when opening Delivery failed.
				view_loading.setVisibility(View.GONE);
			}

		}.execute(jo);
	}

	/**
	 * lastSearch stays null until the first search. Refresh only ends its pull and load-more does
	 * nothing before then.
	 */
	String lastSearch = null;
	/**
	 * page is the page of the request in flight or last answered; isEnd stops load-more after an
	 * empty page.
	 */
	int page = 1;
	boolean isEnd = false;

	/**
	 * Same flow as searchSong, but it runs the blocking XiamiApi.search overload in an AsyncTask
	 * and shows the loading view only for page 1.
	 */
	@SuppressWarnings("unused")
	private void searchXiami(final String search) {

		new AsyncTask<String, Integer, JSONArray>() {

			@Override
			protected JSONArray doInBackground(String... strs) {
				JSONArray results = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (page == 1) {
							view_loading.setVisibility(View.VISIBLE);
						}
					}

				});
				try {
					results = XiamiApi.search(strs[0], page);
				} catch (JSONException e) {
					Log.e("Search", e.getMessage(), e);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Search.this, R.string.search_error,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				return results;
			}

			protected void onPostExecute(JSONArray result) {
				// lastSearch is set right after execute, and onPostExecute runs later on the main
				// thread, so it holds this query unless a newer search replaced it.
				if (!search.equals(lastSearch)) {
					return;
				}
				view_loading.setVisibility(View.GONE);
				if (result != null) {
					MobclickAgent.onEvent(Search.this, "searchSuccess");
					if (result.length() == 0) {
						isEnd = true;
						mSimplePullView.setHasMore(!isEnd);
						if (page == 1) {
							mData.clear();
						}
						if (mData.size() == 0) {
							try {
								JSONObject jo = new JSONObject();
								jo.put("song_id", "-1");
								mData.add(jo);
								searchAdapter.notifyDataSetChanged();
								mListView.setClickable(false);
								mListView.setEnabled(false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						mListView.setClickable(true);
						mListView.setEnabled(true);
						if (page == 1) {
							mData.clear();
						}

						for (int i = 0; i < result.length(); i++) {
							try {
								mData.add(result.getJSONObject(i));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						searchAdapter.notifyDataSetChanged();

						mSimplePullView.setHasMore(!isEnd);
					}
				}
				if (page == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
				}
				// A failed later page takes page back by one, so load-more retries it.
				if (result == null && page > 1) {
					page--;
				}
			}

		}.execute(search);
		lastSearch = search;

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each change with text starts a new query: typing x then y sends x and then xy, and an
		// answer for x that arrives afterwards is dropped because lastSearch is xy. Clearing the
		// field keeps the old rows.
		if (et_searchInput.getText().length() > 0) {
			search(et_searchInput.getText().toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onRefresh() {
		// A refresh reloads the last query from page 1 and turns paging back on, also after its
		// last page. Before any search it only ends the pull.
		if (lastSearch != null) {
			page = 1;
			isEnd = false;
			searchSong(lastSearch);
		} else {
			mSimplePullView.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more is ignored after an empty page or before any search. page moves up before the
		// request and moves back if the reply is null.
		if (!isEnd && lastSearch != null) {
			page++;
			searchSong(lastSearch);
		}
	}

	private void searchSong(final String search) {

		// Only a reply to the current query hides the loading view; a stale reply returns before
		// hiding it.
		view_loading.setVisibility(View.VISIBLE);
		XiamiApi.search(search, page, new XiamiApi.XiamiOnlineSongsCallback() {

			@Override
			public void onResponse(int code, JSONArray results) {
				// An answer to an earlier query is dropped, so it cannot replace the latest query's
				// rows.
				if (!search.equals(lastSearch)) {
					return;
				}
				view_loading.setVisibility(View.GONE);
				// The source label is hidden after the first reply to the current query.
				tv_music_source.setVisibility(View.GONE);
				// A null result (the SDK failed) leaves the list as it is and still ends the
				// pending pull state.
				if (results != null) {
					MobclickAgent.onEvent(Search.this, "searchSuccess");
					if (results.length() == 0) {
						isEnd = true;
						mSimplePullView.setHasMore(!isEnd);
						// An empty page 1 clears the rows and shows the marker row. An empty later
						// page keeps the earlier rows.
						if (page == 1) {
							mData.clear();
						}
						if (mData.size() == 0) {
							try {
								JSONObject jo = new JSONObject();
								jo.put("song_id", "-1");
								mData.add(jo);
								searchAdapter.notifyDataSetChanged();
								// Disabling the list keeps the marker row from being tapped; the
								// next non-empty reply enables it again.
								mListView.setClickable(false);
								mListView.setEnabled(false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						mListView.setClickable(true);
						mListView.setEnabled(true);
						// Rows are replaced only for page 1.
						if (page == 1) {
							mData.clear();
						}

						for (int i = 0; i < results.length(); i++) {
							try {
								mData.add(results.getJSONObject(i));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						searchAdapter.notifyDataSetChanged();

						// Keeps load-more on while isEnd is false; only an empty page stops it.
						mSimplePullView.setHasMore(!isEnd);
					}
				}
				// Which pull state ends depends on page when the reply arrives: 1 for a new search
				// or refresh, above 1 for load-more.
				if (page == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
				}
				// The next load-more asks again for a page that failed.
				if (results == null && page > 1) {
					page--;
				}
			}

		});

		// Set after the call is issued; the callback compares against it, and refresh and
		// load-more reuse it.
		lastSearch = search;

	}
}
