/*
 * Shows the songs of the tag passed in the intent extras "tagId" and "tagName", one page at a time
 * in a pull-to-refresh list. onResume loads page 1 when the list is empty. Each pull-up raises
 * page and loads the next page, and songs() appends the results to mData behind MyAdapter. Tapping
 * a row copies that song's JSON fields, plus the analytics extras, into an intent for Delivery.
 * analysis() and analysisIntent() pass the caller's source, type and tag on to Umeng events and to
 * the next screen.
 */
package com.sytetec.wxdiange;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.BaseActivity;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Song extends BaseActivity {

	public List<JSONObject> mData = new ArrayList<JSONObject>();
    private PullToRefreshListView mPullRefreshListView;
    ListView listView;
	/**
	 * page is 1-based and always names the last page requested; isEnd is set once the server
	 * returns an empty page.
	 */
	int page = 1;
	boolean isEnd = false;
	/**
	 * When true, the next songs() task shows the loading view once and then clears the flag.
	 */
	boolean isStart = false;
	View view_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.song);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		MobclickAgent.onError(this);
		setPlayerBarEnabled(true);
		
		initializeTitleButton();
		view_loading = findViewById(R.id.view_loading);
		
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_song);
        // Only pull-up does anything; pulling down leaves the list as it is.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d("Scroll",	"Refresh list data " );
				// The page is raised before the request; songs() lowers it again if the request
				// returns null.
				page++;
				songs(getIntent().getStringExtra("tagId"));
			}		
         });
		
        listView = mPullRefreshListView.getRefreshableView();
        
        // PullToRefreshListView adds a header row, so getAdapter() later returns a
        // HeaderViewListAdapter wrapping this MyAdapter.
        listView.setAdapter(new MyAdapter(this));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent(getApplicationContext(),
							Delivery.class);
					// Positions count the header row, so list position 1 is mData index 0.
					JSONObject jo = mData.get(position - 1);
					// Every field is copied as a string extra; then sid and identity are added
					// from id and identity. A missing identity throws, and the catch below ends
					// the tap without opening Delivery.
					Iterator<String> keys = jo.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						intent.putExtra(key, jo.getString(key));	
					}
					
					intent.putExtra("sid", jo.getString("id"));
					intent.putExtra("identity", jo.getString("identity"));
		        	intent = analysisIntent(intent);
					startActivity(intent);				

				} catch (JSONException e) {
				}
			}
			
		});
		
		analysis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs only for an empty list, so returning from Delivery keeps the pages already loaded.
		if (mData.size() == 0) {
			songs(getIntent().getStringExtra("tagId"));
			isStart = true;
		}
		String title = getIntent().getStringExtra("tagName");
		TextView titleView = (TextView) findViewById(R.id.title);
		if (null != title) {
			titleView.setText(title);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// When MyEnv reports the app was started by WX, this activity is handed to
		// MyEnv.addActivity on each pause.
		if (MyEnv.get().isStartupByWX())
			MyEnv.get().addActivity(this);
	}

	private void songs(String tagId) {
		new AsyncTask<String, Integer, JSONArray>() {
			@Override
			protected JSONArray doInBackground(String... param) {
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
					// A JSONException leaves results null, which onPostExecute handles separately
					// from an empty page.
					results = DiangeApi.songs(param[0], page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return results;
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				if (null != result) {
					if(result.length() != 0){
						// Rows are appended, never replaced, and the wrapped MyAdapter is notified
						// so the list redraws.
						for(int i = 0; i<result.length(); i++){
							try {
								mData.add(result.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						((MyAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
					}
					else{
						// An empty page marks the end of the list. A null result, such as a JSON
						// error, leaves isEnd unchanged and gives a pulled-up page back.
						isEnd = true;
					}
				} else if (page > 1) {
					// Example: page 3 returns null, so page goes back to 2, and the next pull-up
					// asks for page 3 again. Page 1 is never lowered.
					page--;
				}
				Song.this.runOnUiThread(new Runnable() { 
                    @Override 
                    public void run() { 
                    	view_loading.setVisibility(View.GONE);
                    } 
                });
                // Ends the pull indicator whatever the result, so another pull can start.
                mPullRefreshListView.onRefreshComplete();
			}
		}.execute(new String[] { tagId });
	}

	private void initializeTitleButton() {
		UIUtils.enableTitleButton(findViewById(R.id.back),
				R.drawable.back_down, R.drawable.back_up,
				new TitleTouchListener() {
					@Override
					public void run() {
						finish();
					}
				});

		UIUtils.enableTitleButton(findViewById(R.id.search),
				R.drawable.search_down, R.drawable.search_up,
				new TitleTouchListener() {

					@Override
					public void run() {
						// The search button closes this screen and then opens Search.
						finish();
						startActivity(new Intent(Song.this.getApplication(),
								Search.class));
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this activity.
		finish();
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			long l = 0;
			try {
				// A song without a numeric id gets id 0.
				l = mData.get(position).getLong("id");
			} catch (JSONException e) {
			}
			return l;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused: the holder is made once per inflated view and read back from
			// its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.desc = (TextView) convertView
						.findViewById(R.id.description);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrowicon);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// The guard keeps a position past the end of mData from reaching mData.get.
			if (position < mData.size()) {
				try {
					holder.icon.setVisibility(View.INVISIBLE);
					String title = mData.get(position).getString("name");
					String desc = mData.get(position).getString("artist_name");
					// Icon and arrow are hidden in every row; the title goes through
					// Util.cutString with a limit of 15, and the artist is shown as it is.
					holder.title.setText(Util.cutString(title, 15));
					holder.desc.setText(desc);
					holder.arrow.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	private final class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView desc;
		public ImageView arrow;
	}
	
	
	private void analysis () {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("source",getIntent().getStringExtra("source"));
		map.put("type",getIntent().getStringExtra("type"));
		map.put("tag",getIntent().getStringExtra("tagName"));
		// Logs the "songlist" event with the caller's source, type and tag name; absent extras are
		// put in the map as null.
		MobclickAgent.onEvent(this, "songlist", map);
	}

	private Intent analysisIntent (Intent intent) {
		intent.putExtra("source",getIntent().getStringExtra("source"));
		intent.putExtra("type",getIntent().getStringExtra("type"));
		intent.putExtra("tag",getIntent().getStringExtra("tagName"));
		// identifier is always the string "false" for screens opened from this list.
		intent.putExtra("identifier", "false");
		return intent;
	}
}
