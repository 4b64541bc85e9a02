/*
 * An activity with three image tabs over two lists. Tabs 1 and 2 load tag rows of type 5 or 6 into
 * mData, which MyAdapter shows in listView. Tab 3 loads paged record rows into mDatarecord, which
 * RecordAdapter shows in listView_record. tags() tries the in-memory SparseArray first, then the
 * Meta "tag_cache" store while it is younger than tag_cache_duration, then DiangeApi, and writes
 * server results back to both caches. records() reads page 1 from the "record_cache" store when it
 * holds a value. Otherwise it fetches from the API, and scrolling to the bottom fetches the next
 * page. judge records which list onResume shows again.
 */
package com.sytetec.wxdiange;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.common.Meta;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.BaseActivity;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.OnLockLoadImageScrollListener;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.ui.ChooseSong;
import com.sytetec.wxdiange.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends BaseActivity{	
	
	/**
	 * Tag rows shown by listView. Each load assigns a new list rather than filling this one, and
	 * MyAdapter reads the field on every call, so the new list shows once notifyDataSetChanged
	 * runs.
	 */
	public List<JSONObject> mData = new ArrayList<JSONObject>();

	/**
	 * Record rows shown by listView_record. A page-1 load replaces the list; later pages are
	 * appended to it.
	 */
	public List<JSONObject> mDatarecord = new ArrayList<JSONObject>();

	/**
	 * In-memory tag lists keyed by tag type (5 or 6). records() also stores its page-1 list here
	 * under the key held in `record`.
	 */
	public SparseArray<List<JSONObject>> tag_cache = new SparseArray<List<JSONObject>>();
	
	ListView listView;
	ListView listView_record;
	
	/**
	 * Selected tab, 1 to 3. It picks the highlighted tab image in initializeTab and the "type"
	 * extra in analysisData.
	 */
	int curentTab = 1;
	int record;
	/**
	 * Milliseconds a stored tag list counts as fresh: 24*60*60*1000 = 86,400,000, one day.
	 * onCreate may replace it with an online config value.
	 */
	int tag_cache_duration = 24 * 60 * 60 * 1000;
	/**
	 * Record page to request. It is reset to 1 when tab 3 is clicked and raised by one when the
	 * record list is scrolled to its end.
	 */
	int page = 1;
	
	/**
	 * Set once a record page comes back empty; while true, scrolling to the end requests nothing
	 * more.
	 */
	boolean isEnd = false;
	
	long last_backpress = 0;
	
	/**
	 * 1 means the tag list is showing, 2 the record list; onResume restores whichever list this
	 * names.
	 */
	int judge=1;
	
	/**
	 * One fade-in from fully transparent to opaque, shared by every icon the image loader
	 * delivers.
	 */
	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		UmengUpdateAgent.update(this);

    	// Android requires requestWindowFeature before setContentView, and setFeatureInt for the
    	// custom title only after it, so these three calls must keep this order.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
		setContentView(R.layout.main);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		setPlayerBarEnabled(true);
		
		MobclickAgent.onError(this);
		
		listView = (ListView) findViewById(R.id.tagList);
		listView.setAdapter(new MyAdapter(this));
	
		listView_record = (ListView) findViewById(R.id.List_record);
		listView_record.setAdapter(new RecordAdapter(this));
		
		initializeTitleButton();
		initializeTab();
		// Gives the tab strip the same height resizeTab gives each tab image, (screen width / 3) *
		// C.tab_rate; for example a 720-pixel screen gives 240 * tab_rate.
		LinearLayout layout = (LinearLayout) findViewById(R.id.tab_layout);
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = Math.round(Env.get().getScreenWidth() / 3 * C.tab_rate);
		layout.setLayoutParams(lp);
		
		
		// Rows whose "has_child" is true open ChooseSong and all others open Song. Both get tagId,
		// tagName and analysisData's source and type. A missing key throws JSONException, which is
		// swallowed, so nothing opens.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				judge=1;
				try {
					if(mData.get(position).getBoolean("has_child")) {
						Intent intent = new Intent(getApplicationContext(), ChooseSong.class);
						intent.putExtra("tagId", mData.get(position).getString("id"));
						intent.putExtra("tagName", mData.get(position).getString("name"));
						intent = analysisData(intent);
						startActivity(intent);
					}
					else {
						Intent intent = new Intent(getApplicationContext(), Song.class);
						intent.putExtra("tagId", mData.get(position).getString("id"));
						intent.putExtra("tagName", mData.get(position).getString("name"));
						intent = analysisData(intent);
						startActivity(intent);
					}
				} catch (JSONException e) {}
			}
		});
		
		listView.setOnScrollListener(new OnLockLoadImageScrollListener());
		
		
		// Copies every key of the record row into the intent as a string, then adds sid (from
		// "id"), identity and analysisIntent's extras. judge=2 makes onResume show the record list
		// again on return.
		listView_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				judge = 2;
				try{
					Intent intent = new Intent(getApplicationContext(), Delivery.class);
					JSONObject jo=mDatarecord.get(position);
					Iterator<String> keys = jo.keys();
					while(keys.hasNext()){
						String key = keys.next();
						intent.putExtra(key, jo.getString(key));
					}
					intent.putExtra("sid", jo.getString("id"));
					intent.putExtra("identity", jo.getString("identity"));
					intent = analysisIntent(intent);
					startActivity(intent);
				
				}catch(JSONException e){
				
				}
				
			}
		});
		
		listView_record.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
	 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row visible; for example, with 20 rows
				// and last visible position 19, the next page is requested unless isEnd is set.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					Log.d("Scroll", "Refresh list data ");
					if(isEnd == false){
						page++;
						records();
					}
				}
			}
		});
		
		// The online parameter is parsed as milliseconds. Integer.parseInt throws
		// NumberFormatException on a non-numeric value, and nothing here catches it.
		if(MobclickAgent.getConfigParams(this, "tag_cache_duration") != null && !"".equals(MobclickAgent.getConfigParams(this, "tag_cache_duration"))){			
			tag_cache_duration = Integer.parseInt(MobclickAgent.getConfigParams(this, "tag_cache_duration"));
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		// Hides the record list before the default tag load so that tags() and the judge check
		// below decide what shows.
		listView_record.setVisibility(View.GONE);
		
		// The default list (type 5) loads only while mData is empty, i.e. on first resume or after
		// an empty or failed load.
		if(mData.size() == 0){
			tags(5);
		}
		
		if(judge==2){
			listView_record.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			listView_record.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// When MyEnv reports the app was started by WX, each pause hands this activity to
		// MyEnv.addActivity.
		if(MyEnv.get().isStartupByWX())
			MyEnv.get().addActivity(this);
	}
	
	/**
	 * Loads tag list `type` into mData from the first source that has it: memory, then the Meta
	 * store if fresh, then the server. Every path that gets data switches the screen to listView.
	 */
	private void tags(final int type){
		// cached data in memory
		if(tag_cache.get(type) != null){		
			Log.d("Tag Data", "==From Cache==");			
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					Util.showLoading(Main.this);					
				}
			});
			mData = tag_cache.get(type);
			listView_record.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					((MyAdapter) listView.getAdapter()).notifyDataSetChanged();
					Util.hideLoading();					
				}
			});			
		}
		
		// or cache data from DB
		else if(Meta.get("tag_cache").g("tag" + type + "_update_time") != null && (System.currentTimeMillis() - Long.parseLong(Meta.get("tag_cache").g("tag" + type + "_update_time"))) < tag_cache_duration){
			
			// The background step only passes the type through; parsing happens in onPostExecute
			// on the UI thread.
			new AsyncTask<Integer, Integer, Integer>(){
				protected Integer doInBackground(Integer... params) {
					return params[0];
				}
				
				@Override
				protected void onPostExecute(Integer type) {
					Log.d("Tag Data", "==From DB==");
					try{
						String tagStr = Meta.get("tag_cache").g("tag" + type);
						JSONArray result = new JSONArray(tagStr);
						if(result != null){
							mData = new ArrayList<JSONObject>();							
							for(int i = 0; i < result.length(); i++){
								try {
									mData.add(result.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}							
							}			
							tag_cache.put(type, mData);
						
							runOnUiThread(new Runnable() {				
								@Override
								public void run() {
										((MyAdapter) listView.getAdapter()).notifyDataSetChanged();										
								}
							});
							
							listView_record.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					}
					catch(Exception e){
						Log.e("TAG Cache Error", e.getMessage(), e);
						Meta.get("tag_cache").clear();
						tags(type);
					}
				}
			}.execute(type);		
		}
		
		// or get data from server
		else{
	
			// Server load: the loading indicator is posted from the background thread, and the
			// type is sent as a string. On JSONException the result is null, so onPostExecute
			// leaves mData as it was and only hides the indicator.
			new AsyncTask<Integer, Integer, JSONArray>() {
				protected JSONArray doInBackground(Integer... params) {
					JSONArray array = null;
					Log.d("Tag Data", "==From API==");	
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							Util.showLoading(Main.this);							
						}
					});
					try{
						array = DiangeApi.tags("" + params[0], null);
					}
					catch(JSONException e){
						e.printStackTrace();
					}		
					return array;
				}
	
				@Override
				protected void onPostExecute(final JSONArray result) {
					if(result != null){						
						// A fresh list is assigned here, on the UI thread, so the server results are
						// added to an empty list and not to the previous tab's data or another load's.
						mData = new ArrayList<JSONObject>();
						for(int i = 0; i < result.length(); i++){
							try {
								mData.add(result.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}							
						}			
						tag_cache.put(type, mData);
						
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {									
								((MyAdapter) listView.getAdapter()).notifyDataSetChanged();							
							}
						});
						listView_record.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);	
						// Saves the raw array and the current time as text; the time is what the
						// freshness check in the second branch compares against.
						Meta.get("tag_cache").s("tag" + type, result.toString());
						Meta.get("tag_cache").s("tag" + type + "_update_time", System.currentTimeMillis() + "");
					}	
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							Util.hideLoading();									
						}
					});
				}
	
			}.execute(type);
		}		
	}
	
	/**
	 * Back finishes this activity; search opens Search.
	 */
	private void initializeTitleButton(){
		
		UIUtils.enableTitleButton(findViewById(R.id.back), R.drawable.back_down, R.drawable.back_up, new TitleTouchListener(){
            @Override
            public void run(){
            	Main.this.finish();
            }
        });
		
		UIUtils.enableTitleButton(findViewById(R.id.search), R.drawable.search_down, R.drawable.search_up, new TitleTouchListener(){
            @Override
            public void run(){
            	
        		startActivity(new Intent(Main.this.getApplication(), Search.class));
            }
        });
		
	}
	
	/**
	 * Runs again on every tab click. The selected tab gets its "_down" drawable and the others
	 * "_up", and all three click listeners are set again each time.
	 */
	private void initializeTab(){
		
		ImageView img1 = (ImageView) findViewById(R.id.tag1);
		resizeTab(img1);
		if(curentTab == 1){
			img1.setImageResource(R.drawable.tab_bangdan_down);
		}else{
			img1.setImageResource(R.drawable.tab_bangdan_up);
		}
		img1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				MobclickAgent.onEvent(Main.this, "clickTabTopList");
				curentTab = 1;
				judge=1;
				initializeTab();
				tags(5);
			}
		});
		
		ImageView img2 = (ImageView) findViewById(R.id.tag2);
		resizeTab(img2);
		if(curentTab == 2){
			img2.setImageResource(R.drawable.tab_geshou_down);
		}else{
			img2.setImageResource(R.drawable.tab_geshou_up);
		}
		img2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				MobclickAgent.onEvent(Main.this, "clickTabHotSinger");
				curentTab = 2;
				judge=1;
				initializeTab();
				tags(6);
			}
		});
		
		
		ImageView img3 = (ImageView) findViewById(R.id.tag3);
		resizeTab(img3);
		if(curentTab == 3){
			img3.setImageResource(R.drawable.tab_dianguo_down);
		}else{
			img3.setImageResource(R.drawable.tab_dianguo_up);
		}
		img3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				MobclickAgent.onEvent(Main.this, "clickTabRecord");
				// Tab 3 shows the record list and restarts paging: page 1, isEnd cleared, then
				// records().
				judge=2;
				curentTab = 3;	
				listView_record.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);			 
				initializeTab();					
				page = 1;
				isEnd = false;
				records();
			}
		});
		
	}
	
	/**
	 * Sets the image width to one third of the screen and its height to that width times
	 * C.tab_rate; for example, 720 gives a width of 240.
	 */
	private void resizeTab(ImageView img){
		float tab_width = Env.get().getScreenWidth() / 3;
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		lp.width = Math.round(tab_width);
		lp.height = Math.round(tab_width * C.tab_rate);
		img.setLayoutParams(lp);
	}
	
	/**
	 * For page 1, when "record_cache" holds a stored string, it is parsed in the background and no
	 * API call is made. Every other case fetches `page` from DiangeApi.
	 */
	private void records(){
		if(page == 1 && Meta.get("record_cache") != null && Meta.get("record_cache").g("record") != null){
			 new AsyncTask<String, Integer, JSONArray>() {
		
				 @Override
				 protected JSONArray doInBackground(String... params) {
	
						JSONArray result = new JSONArray();
						try{
							String tagStr = Meta.get("record_cache").g("record");
							result = new JSONArray(tagStr);
						}
						catch(JSONException e){
							e.printStackTrace();
						}
						return result;
				 }
				 
				@Override
				protected void onPostExecute(JSONArray result) {
					Log.d("Tag Data", "==From DB==");
					try{
						if(result != null){
							mDatarecord = new ArrayList<JSONObject>();	
							
							for(int i = 0; i < result.length(); i++){
								try {
									mDatarecord.add(result.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}							
							}			
							// The page-1 list is also put in tag_cache under the key `record`,
							// which the shown code never assigns, so it stays at its default of 0.
							tag_cache.put(record, mDatarecord);
							((RecordAdapter)listView_record.getAdapter()).notifyDataSetChanged();
						}
					}
					catch(Exception e){
						Log.e("TAG Cache Error", e.getMessage(), e);
						Meta.get("tag_cache").clear();
						records();
					}
				}
			}.execute();		
		}
		else{
			 new AsyncTask<String, Integer, JSONArray>() {
		
				 @Override
				 protected JSONArray doInBackground(String... params) {
	
						// Loading is shown from the background thread by posting to the UI thread.
						runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								Util.showLoading(Main.this);									
							}
						});
						
						JSONArray results = null;
						try {
							results = DiangeApi.record(page);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return results;
				 }
				 
				@Override
				protected void onPostExecute(JSONArray result) {
					
					// Prepare data source for user
					if(page == 1){
						mDatarecord = new ArrayList<JSONObject>();	
					}
					
					// Update data source for new page data
					if (result != null) {						
						// An empty page marks the end. A null result (request error) leaves isEnd
						// unchanged, so a later scroll retries.
						if (result.length() == 0) {
							isEnd = true;
						} else {
							for (int i = 0; i < result.length(); i++) {
								try {
									mDatarecord.add(result.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						// Only page 1 is persisted. List.toString of JSONObjects yields "[{...},
						// {...}]", which the cache branch reads back with new JSONArray.
						if(page == 1){
							tag_cache.put(record, mDatarecord);
							Meta.get("record_cache").s("record", mDatarecord.toString());
						}
						
					}
					((RecordAdapter)listView_record.getAdapter()).notifyDataSetChanged();
					
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							Util.hideLoading();									
						}
					});
				}
			}.execute();
		}
	}
	
	
	/**
	 * source is always "推荐". type maps curentTab 1, 2 and 3 to "排行榜", "分类" and "歌手"; any other
	 * value leaves type null.
	 */
	private Intent analysisData(Intent intent){
		intent.putExtra("source", "推荐");
		String type = null;
		switch(curentTab){
		case 1: type = "排行榜";break;
		case 2: type = "分类";break;
		case 3: type = "歌手";break;
		}
		intent.putExtra("type", type);
		return intent;
	}
	
	/**
	 * Forwards source, type and tagName from the intent that started Main (tagName as "tag"). An
	 * extra that intent lacks is passed on as null. identifier is always "false".
	 */
	private Intent analysisIntent(Intent intent){
		
		intent.putExtra("source", getIntent().getStringExtra("source"));
		intent.putExtra("type", getIntent().getStringExtra("type"));	
		intent.putExtra("tag", getIntent().getStringExtra("tagName"));
		intent.putExtra("identifier", "false");
		return intent;
	}
	

	/**
	 * Binds tag rows from mData into list_item rows. The icon loads asynchronously, the
	 * description is hidden and the arrow is sized from Env.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);		
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {
			return mData.get(arg0);
		}

		/**
		 * Row id comes from the row's "id"; if it is missing or not numeric, any exception is
		 * swallowed and 0 is returned.
		 */
		public long getItemId(int arg0) {
			long l = 0;
			try{
				l = mData.get(arg0).getLong("id");
			} catch (Exception e){}
			return l;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.desc = (TextView) convertView.findViewById(R.id.description);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrowicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position < mData.size()) {
				try {
					Object iconUrl = mData.get(position).get("image");
					Env.get().setViewSquareLength(holder.icon, (int)Env.get().getIconWidth());
					if(iconUrl != null && !iconUrl.toString().equals("")){
						// Tagging the icon with its URL lets the load callback find the view by
						// tag, so a recycled row that now shows another URL is not found and does
						// not get the old image.
						holder.icon.setTag(iconUrl);
						Bitmap cachedImage = AsyncImageLoader.get().loadBitmapNoResize(iconUrl.toString(), new AsyncImageLoader.ImageCallback() {
	
										@Override
										public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
											ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
											if (imageViewByTag != null && imageBitmap != null) {
												imageViewByTag.setVisibility(View.VISIBLE);
												imageViewByTag.setImageBitmap(imageBitmap);
												
												alphaAnimation.setDuration(1000);
												imageViewByTag.setAnimation(alphaAnimation);
											}
										}
									});
						// A non-null return is shown at once. On null the icon stays invisible
						// until the callback sets the bitmap and starts the fade.
						if (cachedImage == null) {
							holder.icon.setVisibility(View.INVISIBLE);
						} else {
							holder.icon.setVisibility(View.VISIBLE);
							holder.icon.setImageBitmap(cachedImage);
						}
					} else {
						holder.icon.setVisibility(View.INVISIBLE);
					}
	
					String title = mData.get(position).getString("name");
					holder.title.setText(title);
					holder.title.setPadding(0, 12, 0, 0);
					holder.desc.setVisibility(View.INVISIBLE);
	
					// The arrow is point width wide and point width / 0.65 tall; for example, 13
					// gives 13 by 20.
					Env.get()
							.setViewLength(holder.arrow, (int) Env.get().getPointWidth(), (int) (Env.get().getPointWidth() / 0.65f));
	
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			}
			return convertView;
		}
		

	}
	
	
	/**
	 * Caches a row's four child views in the row's tag so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView desc;
		public ImageView arrow;
	}
	
	
	/**
	 * Binds record rows from mDatarecord into the same list_item layout, with the icon and arrow
	 * hidden.
	 */
	class RecordAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public RecordAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);		
		}

		public int getCount() {
			return mDatarecord.size();
		}

		public Object getItem(int arg0) {
			return mDatarecord.get(arg0);
		}

		/**
		 * Only JSONException is caught, so a missing or non-numeric "id" yields 0.
		 */
		public long getItemId(int arg0) {
			long l = 0;
			try{
				l = mDatarecord.get(arg0).getLong("id");
			}catch(JSONException e){}
			return l;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
		
			ViewHolder_Record holder;
			if (convertView == null) {
				holder = new ViewHolder_Record();
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.desc = (TextView) convertView.findViewById(R.id.description);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrowicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder_Record) convertView.getTag();
			}

			if (position < mDatarecord.size()) {
				try {
					
					holder.icon.setVisibility(View.INVISIBLE);

					// Both values are read before either is set. If a key is missing, the
					// exception is caught and the reused row keeps whatever text it had.
					String title = mDatarecord.get(position).getString("name");
					String desc = mDatarecord.get(position).getString("artist_name");
					// The song name goes through Util.cutString with limit 15 before display.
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
	
	private final class ViewHolder_Record {
		public ImageView icon;
		public TextView title;
		public TextView desc;
		public ImageView arrow;
	}
	
	
}
