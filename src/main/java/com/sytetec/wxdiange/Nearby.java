/*
 * Activity that lists songs played near the user, fetched page by page on a background pool and
 * delivered back through a Handler. A location comes from the Baidu SDK listener or from the copy
 * cached in MyEnv. setSongs stores any fix that has a city in MyEnv and posts the request, whose
 * outcome returns as one of four message codes. Pull-down reloads page 1 and replaces the list,
 * while pull-up appends the next page. A settings dialog sends a show/hide choice to the server
 * and reloads on success. Loading runs only while MyEnv reports a QQ login; otherwise a login
 * dialog is shown.
 */
package com.sytetec.wxdiange;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidumapsdk.lib.BDMapSDK;
import com.baidumapsdk.lib.MyLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytetec.wxdiange.adapter.SongAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.BaseActivity;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.OnLockLoadImageScrollListener;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.utils.UIUtils;
import com.sytetec.wxdiange.widget.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Nearby extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * The annotation applies to isLocation, which setSongs sets once a city is known; it is never
	 * cleared, so later location callbacks do nothing.
	 */
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	
	private boolean  isLocation = false;
	  /**
     * 操作内容成功
     */
    private static final int RESPONSE_NEARBY_REFRESH_SUCCESS = 1;
    /**
     * Pull-up result: rows are appended rather than replacing the list.
     */
    private static final int RESPONSE_NEARBY_SUCCESS = 2;
    /**
     * Server acknowledged the nearby visibility choice held in checkeditem.
     */
    private static final int RESPONSE_SETTING_NEARBY_SUCCESS = 3;
    /**
     * 操作内容失败
     */
    private static final int RESPONSE_FAIL = -1;
    /**
     * Shared with mAdapter; filled only from the Handler, followed by notifyDataSetChanged.
     */
    private List<JSONObject> items;
    private SongAdapter mAdapter;
    /**
     * Index of the chosen visibility option: 0 is "show", 1 is "don't show".
     */
    private int checkeditem;

    /**
     * Latest SDK fix; may be null or lack a city, in which case setSongs falls back to the
     * location cached in MyEnv.
     */
    private BDLocation mLocation;
    private MyAlertDialog mAlertDialog;

    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Next page for pull-up; a refresh sets it to 2 and each successful append adds one.
     */
    private int page = 1;    
    public BDLocationListener mLocationListener = new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation location) {
		}
		/**
		 * @param location
		 *            接收位置信息
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (MyEnv.get().isQQLoginFlag()) {
				if(isLocation == false){
					// Stored even when null; setSongs decides whether it is usable.
					mLocation = location;
					view_loading.setVisibility(View.VISIBLE);
					if (location != null) {
						// Location types 162 to 167 only produce a toast, and only when MyEnv
						// holds no earlier location. Type 161 is stored in MyEnv here; setSongs
						// stores any fix that has a city.
						if (location
								.getLocType() > 161
								&& location.getLocType() <= 167){
							// The toast is posted to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									if (MyEnv.get().getLocation() == null) {
										Toast.makeText(Nearby.this, getString(R.string.location_fail),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						if (location
								.getLocType() == 161) {
							 MyEnv.get().setLocation(location);
						}
					}
					// Called even for a null or failed fix; setSongs requests another fix if no
					// city is known, so loading waits for the next callback.
					setSongs(1,true);
				}
			}
		}


	};

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESPONSE_NEARBY_REFRESH_SUCCESS:
                	// Stops the refresh indicator before parsing, so it also stops when parsing
                	// throws.
                	mPullToRefreshListView.onRefreshComplete();
                	JSONArray result1;
                	try {
						result1 = (JSONArray) msg.obj;
						// A null result leaves the list and the loading view unchanged.
						if(result1 != null){
							items.clear();
							for(int i=0;i<result1.length();i++){
								items.add(result1.getJSONObject(i));
							}
							mAdapter.notifyDataSetChanged();
							view_loading.setVisibility(View.GONE);
							mPullToRefreshListView.setVisibility(View.VISIBLE);
							// Page 1 is now shown, so the next pull-up asks for page 2.
							page=2;					
						}
					} catch (Exception e) {
						Log.e("NearbyRefresh", e.getMessage(), e);					
					}
                    break;
                case RESPONSE_NEARBY_SUCCESS:
                	mPullToRefreshListView.onRefreshComplete();
                	try {
						JSONArray result = (JSONArray) msg.obj;
						if(result != null){
							for(int i=0;i<result.length();i++){
								items.add(result.getJSONObject(i));
							}
							mAdapter.notifyDataSetChanged();
							view_loading.setVisibility(View.GONE);
							mPullToRefreshListView.setVisibility(View.VISIBLE);
							// Advances only on success: after a refresh page is 2, loading it sets
							// 3; a failed pull-up keeps page so the same page is asked again.
							page++;	
						}
					} catch (Exception e) {
						Log.e("Nearby", e.getMessage(), e);
					}	
                    break;
                case RESPONSE_SETTING_NEARBY_SUCCESS:
                	try {
						JSONObject settingnearby = (JSONObject) msg.obj;
						// Only the presence of "result" is checked; the choice is then saved as a
						// string and the list is reloaded from page 1.
						if(settingnearby.has("result")){
							MyEnv.get().setIsneighborignore(checkeditem+"");
							setSongs(1,true);
						}
					} catch (Exception e) {
					}
                    break;                    
                // Sent by either request; the loading view is hidden and items are left as they
                // were.
                case RESPONSE_FAIL:  
                    view_loading.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.onRefreshComplete();
                	break;                
            }
        }
    };

    private View view_loading;
    private TextView tv_loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        MobclickAgent.onEvent(this,"Nearby");
        // Starts a fix early; its result reaches mLocationListener, registered below.
        BDMapSDK.getInstance().requestLocation();
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.song);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        setPlayerBarEnabled(true);
        initializeTitleButton();
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.title_nearby));
        view_loading = findViewById(R.id.view_loading);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        tv_loading.setText(R.string.location);
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lv_song);
        items = new ArrayList<JSONObject>();
        mAdapter = new SongAdapter(this, items);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnScrollListener(new OnLockLoadImageScrollListener());
        mLocation = BDMapSDK.getInstance().getmLocation();      
        BDMapSDK.getInstance().setLocListener(mLocationListener);
        // Kept invisible until a response or failure arrives from the Handler.
        mPullToRefreshListView.setVisibility(View.INVISIBLE);
        if(MyEnv.get().isQQLoginFlag()){
        	view_loading.setVisibility(View.VISIBLE);
			setSongs(1,true);
		 }else{
			 showLoginDialog();
		 }
    }
 
    /**
     * Shown when no QQ login is present; only the positive button does anything.
     */
    private void showLoginDialog() {
		mAlertDialog = new MyAlertDialog(this);
		mAlertDialog.show();
		mAlertDialog.setTitle(R.string.app_name);
		mAlertDialog.setText(R.string.dialog_nearby_txt);
		mAlertDialog.setPositiveButton(R.string.dialog_btn_login_txt, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goLogin();
			}
		});
		mAlertDialog.setNegativeButton(R.string.dialog_btn_cancel_txt,null);
	}

    private void goLogin(){
    	// On success with a login set, the first page loads as in onCreate; fail() does nothing.
    	MyEnv.get().qqLogin(this,new MyEnv.LoginCallback() {
			@Override
			public void fail() {
			}
			@Override
			public void callback() {
				if(MyEnv.get().isQQLoginFlag()){
					view_loading.setVisibility(View.VISIBLE);
					setSongs(1,true);
				}
			}
		});
    }
	private void setSongs(final int page,final boolean isRefresh) {
		// Uses the SDK fix if it has a city, otherwise the MyEnv copy.
		if(mLocation == null || mLocation.getCity() == null){
			MyLocation myLocation = MyEnv.get().getLocation();
			// With no city anywhere (null or ""), a new fix is requested and nothing is loaded;
			// isLocation stays false so the listener retries.
			if (myLocation == null || myLocation.getCity() == null || "".equals(myLocation.getCity())) {
				BDMapSDK.getInstance().requestLocation();
				return;
			}			
		} else {
			// The request below reads MyEnv, so the SDK fix is copied there first.
			MyEnv.get().setLocation(mLocation);
		}
		isLocation = true;
		MobclickAgent.onEvent(Nearby.this, "songs");
		final Runnable nearbyRunnable = new Runnable() {

			public void run() {
				Message msg = new Message();
				try {
					JSONArray result = DiangeApi.song_neighbors(MyEnv.get().getLocation(), page);
					// isRefresh tells the Handler whether to replace the list or append to it.
					msg.what = isRefresh?RESPONSE_NEARBY_REFRESH_SUCCESS:RESPONSE_NEARBY_SUCCESS;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}catch (Exception e) {
					Log.e("TopicPage_TOPICTAGBYID", e.getMessage(), e);
					msg.what = RESPONSE_FAIL;
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			}
		};
		// The network call runs off the UI thread; only the Handler touches views and items.
		DefaultThreadPool.getInstance().execute(nearbyRunnable);
	}
	private void setSettingNearby(final int ignore) {
		
		MobclickAgent.onEvent(Nearby.this, "settingNearby");
		final Runnable settingNearbyRunnable = new Runnable() {

			public void run() {
				Message msg = new Message();
				try {
					// If MyEnv holds no location, the call throws, which is caught and reported as
					// RESPONSE_FAIL.
					JSONObject result = DiangeApi.settingNearby(ignore,MyEnv.get().getLocation().getCity());
					msg.what = RESPONSE_SETTING_NEARBY_SUCCESS;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}catch (Exception e) {
					msg.what = RESPONSE_FAIL;
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			}
		};
		DefaultThreadPool.getInstance().execute(settingNearbyRunnable);
	}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
        intent.setClass(this, Player.class);
        intent.setAction("");
        // position is one ahead of items, so position 1 maps to items.get(0).
        intent.putExtra("packet", items.get(position-1).toString());
        MobclickAgent.onEvent(Nearby.this, "playFromNearby",items.get(position-1).toString());
        startActivity(intent);  
        MobclickAgent.onEvent(Nearby.this, "nearbyGotoPlayer",items.get(position-1).toString());
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always requests page 1 and replaces the list.
		setSongs(1,true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-up requests the page held in the page field and appends the result.
		setSongs(page,false);
	}
    
	private void initializeTitleButton() {
        UIUtils.enableTitleButton(findViewById(R.id.back), R.drawable.back_down, R.drawable.back_up,
                new TitleTouchListener() {

                    @Override
                    public void run() {                       
                        // The back button just closes this screen.
                        Nearby.this.finish();
                    }
                });
        UIUtils.enableTitleButton(findViewById(R.id.nearby_setting), R.drawable.setting_down, R.drawable.setting_up,
                new TitleTouchListener() {

                    @Override
                    public void run() {                        
                    	// The settings dialog opens only for a logged-in user.
                    	if(MyEnv.get().isQQLoginFlag())
                    		showSettingNearby();
                    }
                });
    }
	private void showSettingNearby(){
		try {
			// The saved preference must parse as an int; if it doesn't, the catch below skips the
			// whole dialog.
			checkeditem = Integer.parseInt(MyEnv.get().getIsneighborignore()) ;
			final MyAlertDialog mAlertDialog = new MyAlertDialog(this);
			mAlertDialog.show();
			mAlertDialog.setTitle(R.string.setting_nearby_title);
			String[] options = {getString(R.string.setting_show_nearby),getString(R.string.setting_unshow_nearby)};
			mAlertDialog.setSingleChoiceItems(options,checkeditem,LinearLayout.VERTICAL);
			mAlertDialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Each radio button's tag holds its option index, which becomes checkeditem.
					if(mAlertDialog.findViewById(checkedId).getTag() != null){
						try {
							checkeditem = Integer.parseInt(mAlertDialog.findViewById(checkedId).getTag().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			mAlertDialog.setPositiveButton(R.string.dialog_btn_sure_txt, new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
					String analyticsStr="";
					// checkeditem 0 logs the "visible" event; any other value logs "invisible".
					if(checkeditem == 0){
						analyticsStr = "clickNearByChooseVisitable";
					}else 
						analyticsStr = "clickNearByChooseInvisitable";
					MobclickAgent.onEvent(Nearby.this, analyticsStr, checkeditem);
					// The setting is sent right away; MyEnv is updated only after the server
					// replies.
					setSettingNearby(checkeditem);
				}
			});
			mAlertDialog.setNegativeButton(R.string.dialog_btn_cancel_txt,null);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
    @Override	  
    protected void onResume() {
        super.onResume();
        // Paired with onPause so analytics can time the session on this screen.
        MobclickAgent.onResume(Nearby.this);
    }
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(Nearby.this);
	}	
}
