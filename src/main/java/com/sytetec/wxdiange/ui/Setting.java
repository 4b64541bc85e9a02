/*
 * Drives a settings screen: a login row that switches between a sign-in prompt and the signed-in
 * user's name, avatar and logout button; rows for feedback, about, the market page and an update
 * check; a nearby-visibility choice; and a grid of discovery functions. Background work reports
 * back through mHandler, which runs on the main thread. After a response, mHandler is the only
 * place mData and the stored nearby flag change. The grid is filled from both the JSON cache and
 * the network, and each non-null result replaces the whole list.
 */
package com.sytetec.wxdiange.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Cache;
import com.sytetec.common.Env;
import com.sytetec.wxdiange.About;
import com.sytetec.wxdiange.Feedback;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.WXDGApplication;
import com.sytetec.wxdiange.adapter.SettingAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.DialogManager;
import com.sytetec.wxdiange.common.DrawableSize;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.widget.CustomDialog;
import com.sytetec.wxdiange.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends Base implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Sent only by the nearby request when it fails; the function fetches never send it.
	 */
	private static final int RESPONSE_FAIL = -1;
	// 功能列表获取成功
	private static final int RESPONSE_FUNCTION_SUCCESS = 1;
	/**
	 * Reply to the nearby-visibility request; its JSON is checked for a "result" key before the
	 * choice is saved.
	 */
	private static final int RESPONSE_SETTING_NEARBY_SUCCESS = 3;

	/**
	 * Row arrows sized in init_arrows; arrow_1 belongs to the login row and follows the login
	 * state.
	 */
	private int[] arrows = {R.id.arrow_1,R.id.arrow_3,R.id.arrow_4,R.id.arrow_5,R.id.arrow_6,R.id.arrow_7};
	/**
	 * onResume runs on every return to the screen, so this flag keeps title bar and listener setup
	 * to the first resume.
	 */
	private boolean isInitialize;

	/**
	 * Nearby choice: read from the stored string when the dialog opens, changed by the radio
	 * group, sent on confirm and stored only after a reply holding "result".
	 */
	private int checkeditem;

	private MyGridView myGridView;
	/**
	 * A third of the screen width gives three columns, e.g. 720 px wide gives 240 px per item.
	 */
	private int function_item_width;

	/**
	 * The adapter holds this same list, so clearing and refilling it followed by
	 * notifyDataSetChanged redraws the grid.
	 */
	private List<JSONObject> mData = new ArrayList<JSONObject>();

	private SettingAdapter settingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MobclickAgent.onError(this);
		myGridView = (MyGridView) this.findViewById(R.id.navigationbar);
		settingAdapter = new SettingAdapter(this,mData);
		myGridView.setAdapter(settingAdapter);
		myGridView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume so a login finished while away shows up.
		if (MyEnv.get().isWechatLoginFlag())
			this.showUserInfo();
		// 初始化TitleBar
		if(!isInitialize){
			isInitialize = true;
			this.initTitleBarTitle(this.getString(R.string.title_setting));
			this.initTitleBarLeft(IBTN_TYPE.IBTN_BACK, null);
			this.init();
		}
		// The grid loads once; if both fetches leave it empty, the next resume tries again. Cache
		// and network run in parallel, and whichever non-null result the handler sees last
		// replaces the list.
		if(mData.size() == 0){
			function_item_width = Env.get().getScreenWidth() / 3;
			// 本地缓存的取发现页功能包
			getFunctionsCache();
			// 网络获取发现页功能包
			getFunctions();
			myGridView.setColumnWidth(function_item_width);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Handles the rows registered in init; showUserInfo may later replace the login row's
		// listener with its own.
		switch (v.getId()) {
		case R.id.qqLogin:
			// On success the row is redrawn as signed in; a failed login leaves it unchanged.
			MyEnv.get().wechatLogin(this, new MyEnv.LoginCallback() {
				@Override
				public void callback() {
					showUserInfo();
				}

				@Override
				public void fail() {
				}
			});
			break;
		case R.id.nearby:
			// Nearby visibility needs a login, so a logged-out user gets a prompt that can start
			// one.
			if (MyEnv.get().isWechatLoginFlag()) {
				showSettingNearby();
			}else{
				showLoginDialog();
			}
			break;
		case R.id.feedback:
			MobclickAgent.onEvent(this, "clickLayoutFeedback");
			startActivity(new Intent(getApplication(), Feedback.class));
			break;
		case R.id.about:
			MobclickAgent.onEvent(this, "clickLayoutAbout");
			this.startActivity(new Intent(getApplication(), About.class));
			break;
		case R.id.focuson:
			try {
				// Builds a market URI from the app's package name; if no app handles it,
				// startActivity throws and the catch keeps the screen open.
				String mAddress = "market://details?id="+WXDGApplication.getInstance().getPackageName();
				Intent marketIntent = new Intent("android.intent.action.VIEW");
				marketIntent.setData(Uri.parse(mAddress));
				this.startActivity(marketIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.software_updata:
			MobclickAgent.onEvent(this, "clickLayoutUpdate");
			Toast.makeText(this,R.string.setting_updating_tips,Toast.LENGTH_SHORT).show();
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent
					.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							// Codes 0 to 3 are handled as the case comments say; any other status
							// shows nothing.
							switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(Setting.this, updateInfo);
								break;
							case 1: // has no update
								Toast.makeText(Setting.this, R.string.setting_update_result_none,Toast.LENGTH_SHORT).show();
								break;
							case 2: // none wifi
								Toast.makeText(Setting.this, R.string.setting_update_result_nowifi,Toast.LENGTH_SHORT).show();
								break;
							case 3: // time out
								Toast.makeText(Setting.this, R.string.setting_update_result_timeout,Toast.LENGTH_SHORT).show();
								break;
							}
						}
					});
			break;
		}
	}

	private void init(){
		LinearLayout qq_Login = (LinearLayout)this.findViewById(R.id.qqLogin);
		qq_Login.setOnClickListener(this);

		LinearLayout nearby = (LinearLayout)this.findViewById(R.id.nearby);
		nearby.setOnClickListener(this);

		LinearLayout focuson = (LinearLayout)this.findViewById(R.id.focuson);
		focuson.setOnClickListener(this);

		LinearLayout feedback = (LinearLayout)this.findViewById(R.id.feedback);
		feedback.setOnClickListener(this);

		LinearLayout about = (LinearLayout)this.findViewById(R.id.about);
		about.setOnClickListener(this);

		LinearLayout software_updata = (LinearLayout)this.findViewById(R.id.software_updata);
		software_updata.setOnClickListener(this);

		ImageView user_avatar = (ImageView)this.findViewById(R.id.qqLoginIcon);
		// Scales the avatar to the shared avatar size before any image is loaded into it.
		Env.get().setViewScaleLength(user_avatar, DrawableSize.avatar_user_width, DrawableSize.avatar_user_height);
		
		if (MyEnv.get().isWechatLoginFlag())
			this.showUserInfo();
		// 箭头
		this.init_arrows();
		
	}
	private void init_arrows() {
		for (int id : arrows) {
			ImageView arrow = (ImageView)this.findViewById(id);
			Env.get().setViewScaleLength(arrow, DrawableSize.icon_list_arrow_width, DrawableSize.icon_list_arrow_height);
			// arrow_1 is hidden while logged in, matching the login row's state in showUserInfo.
			if (id == R.id.arrow_1 && MyEnv.get().isWechatLoginFlag()) {
				arrow.setVisibility(View.INVISIBLE);
			}else{
				arrow.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * 显示用户信息
	 */
	private void showUserInfo() {
		// Posted to the main thread so login callbacks from any thread can call it; from the main
		// thread it runs at once.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final LinearLayout qq_Login = (LinearLayout)Setting.this.findViewById(R.id.qqLogin);
				final TextView qq_login_text = (TextView)Setting.this.findViewById(R.id.qqLoginText);
				final ImageView qq_logout = (ImageView)Setting.this.findViewById(R.id.qqLogout);
				final ImageView qq_login_arrow = (ImageView)Setting.this.findViewById(R.id.arrow_1);
				final ImageView qq_Login_avatar = (ImageView)Setting.this.findViewById(R.id.qqLoginIcon);
				if (MyEnv.get().isWechatLoginFlag()){
					// The signed-in row gets no listener and is disabled, so tapping it cannot
					// start a second login.
					qq_Login.setOnClickListener(null);
					qq_Login.setEnabled(false);
					String uname;
					// Falls back to the username when uname is null or blank.
					if(MyEnv.get().getUname()==null||"".equals(MyEnv.get().getUname().trim())){
						uname = MyEnv.get().getUsername();
					}else{
						uname = MyEnv.get().getUname();
					}
					// The avatar is only fetched for a non-empty URL; otherwise the image already
					// in the view stays.
					if(MyEnv.get().getUseravatar() != null && !"".equals(MyEnv.get().getUseravatar())){
						AsyncImageLoader.get().loadBitmapNoResize(MyEnv.get().getUseravatar(),
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(Bitmap image, String imageUrl) {
										qq_Login_avatar.setImageBitmap(image);
										Env.get().setViewScaleLength(qq_Login_avatar, DrawableSize.avatar_user_width, DrawableSize.avatar_user_height);
									}
								});
					}
					qq_login_text.setText(uname);
					qq_login_arrow.setVisibility(View.INVISIBLE);
					qq_logout.setVisibility(View.VISIBLE);
					qq_logout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Logout only clears the local login flag and redraws, which takes the
							// logged-out branch below.
							DialogManager.get().showLoginoutDialog(Setting.this,new CustomDialog.OnClickTipListener() {
								@Override
								public void done() {
									MobclickAgent.onEvent(Setting.this, "qqLogout");
									MyEnv.get().setWechatLoginFlag(false);
									showUserInfo();
								}
								@Override
								public void cancel() {
								}
							});
						}
					});
				}else{
					// The logged-out row gets its own login listener in place of the activity's
					// onClick.
					qq_Login.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyEnv.get().wechatLogin(Setting.this, new MyEnv.LoginCallback() {
								@Override
								public void callback() {
									showUserInfo();
								}

								@Override
								public void fail() {

								}
							});
						}
					});
					qq_Login.setEnabled(true);
					qq_login_text.setText(Setting.this.getString(R.string.wechat_login));
					qq_Login_avatar.setImageResource(R.drawable.icon_wechat);
					Env.get().setViewScaleLength(qq_Login_avatar, DrawableSize.avatar_user_width, DrawableSize.avatar_user_height);
					qq_logout.setVisibility(View.INVISIBLE);
					qq_login_arrow.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 *	设置在附近显示
	 */
	private void setSettingNearby(final int ignore){
		MobclickAgent.onEvent(this, "settingNearby");
		Runnable settingNearbyRunnable = new Runnable() {
			@Override
			public void run() {
				// Success and failure both go to mHandler, so the reply is handled on the main
				// thread.
				Message msg = new Message();
				try {
					// Any exception here, including one from reading the location's city, becomes
					// RESPONSE_FAIL.
					JSONObject data = DiangeApi.settingNearby(ignore,
							MyEnv.get().getLocation().getCity());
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
		// Runs on the shared thread pool, unlike the function fetches, which start their own
		// threads.
		DefaultThreadPool.getInstance().execute(settingNearbyRunnable);
	}
	private void showSettingNearby(){
		try{
			// A stored value that is not a number throws here, and the catch below skips the
			// dialog.
			checkeditem = Integer.parseInt(MyEnv.get().getIsneighborignore());
			DialogManager.get().showNearbyDialog(this, checkeditem,new CustomDialog.OnClickTipListener() {
				@Override
				public void done() {
					// 0 is logged as choosing visible; any other value as invisible.
					String s = checkeditem == 0 ? "clickNearByChooseVisitable" : "clickNearByChooseInvisitable";
					MobclickAgent.onEvent(Setting.this, s);
					setSettingNearby(checkeditem);
				}

				@Override
				public void cancel() {
				}
			},new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Each radio button's tag holds the numeric choice it stands for.
					checkeditem = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Created on the main thread with this activity, so handleMessage runs there and may touch
	 * views and mData.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_FAIL:
				Toast.makeText(Setting.this,R.string.setting_update_response_fail,Toast.LENGTH_SHORT).show();
				break;
			case RESPONSE_FUNCTION_SUCCESS:
				JSONArray function = (JSONArray) msg.obj;
				// A null network result keeps whatever list is shown, e.g. the cached one.
				if(function != null){
					mData.clear();
					// Entries that are not JSON objects are skipped; the rest keep their order.
					for(int i = 0;i < function.length();i++){
						try {
							mData.add(function.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					settingAdapter.notifyDataSetChanged();
				}
				break;
			case RESPONSE_SETTING_NEARBY_SUCCESS:
				try {
					JSONObject json = (JSONObject) msg.obj;
					if(json.has("result")){
						MyEnv.get().setIsneighborignore(checkeditem+"");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mData, the same list the adapter draws.
		JSONObject function = mData.get(position);
		try{
			int functionId = function.getInt("id");
			// Resets this function's unread count to zero once it is opened.
			if(MyEnv.get().getUnread(functionId) > 0){
				MyEnv.get().setUnread(functionId, 0);
			}
			String url = function.getString("url");
			MyEnv.get().funtionEvent(this, url, functionId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 获取缓存-》功能包
	 */
	private void getFunctionsCache(){
		new Thread(){

			@Override
			public void run() {
				try {
					// The cache key is the hash code of the discovery API constant; a missing or
					// empty value sends no message.
					String str = Cache.getJsonCacheValue(C.FUNCTION_DISCOVERY_API.hashCode());
					Log.v("FromCache", "====Cache======");
					if(str != null && !"".equals(str)){
						JSONArray data = new JSONArray(str);
						Message msg = new Message();
						msg.what = RESPONSE_FUNCTION_SUCCESS;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 获取功能包
	 */
	private void getFunctions(){
		new Thread(){

			@Override
			public void run() {
				try {
					// Only JSONException is caught, and a null result is still sent and then
					// ignored by the handler.
					JSONArray data = DiangeApi.functionForDiscovery();
					Log.v("FromServer", "=======Server=======");
					Message msg = new Message();
					msg.what = RESPONSE_FUNCTION_SUCCESS;
					msg.obj = data;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	private void showLoginDialog() {
		DialogManager.get().showLoginDialog(this, R.string.dialog_setting_nearby_txt,new CustomDialog.OnClickTipListener() {
			@Override
			public void done() {
				goLogin();
			}

			@Override
			public void cancel() {

			}
		});
	}
	private void goLogin(){
		MyEnv.get().wechatLogin(this, new MyEnv.LoginCallback() {
			@Override
			public void callback() {
				// Checks the flag again before redrawing, so the row changes only if the login
				// took effect.
				if (MyEnv.get().isWechatLoginFlag()) {
					showUserInfo();
				}
			}
			@Override
			public void fail() {

			}
		});
	}
}
