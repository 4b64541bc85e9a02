/*
 * Builds the settings screen: a QQ login row, links to feedback, about, update check, search
 * records and liked songs, and up to four recommended-app buttons. Each onResume calls init(),
 * which wires the rows, draws the login state through showUserInfo() and fills the app buttons
 * from mData. When mData is empty, apps() fills it, either from the "apps_cache" Meta entry while
 * that entry is under six hours old or from DiangeApi.recommendApp(). Both paths then call init()
 * again so the buttons appear. Logging in and logging out both end by calling showUserInfo(),
 * which redraws the QQ row.
 */
package com.sytetec.wxdiange;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.common.Meta;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.utils.UIUtils;
import com.sytetec.wxdiange.widget.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends Activity implements OnClickListener {

	static String TAG = "Setting";
	public List<JSONObject> mData = new ArrayList<JSONObject>();
	/**
	 * Cache lifetime in milliseconds: 3,600,000 × 6 = 21,600,000, which is six hours.
	 */
	int apps_cache_duration = 3600000 * 6;
	private View view_loading;
	/**
	 * app_images and app_texts are read in parallel: entry i of mData goes to button i and label
	 * i, so there are four slots.
	 */
	int[] app_images = { R.id.app_1, R.id.app_2, R.id.app_3, R.id.app_4 };
	int[] app_texts = { R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4 };
	/**
	 * Arrow images sized in init_arrows(); arrow_2 belongs to the QQ row and is hidden while
	 * logged in.
	 */
	int[] arrows = { R.id.arrow_2, R.id.arrow_3, R.id.arrow_4, R.id.arrow_6,
			R.id.arrow_7, R.id.arrow_8 };
	/**
	 * Square side of each app button. It is set at the end of onResume, after init() has run, so
	 * it takes effect when apps() finishes and calls init() again, or on the next resume.
	 */
	int setting_app_width;
	/**
	 * When false, apps() always goes to the network and ignores the cached list.
	 */
	boolean appCacheEnabled = true;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws; the title
		// layout is attached after the content.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		MobclickAgent.onError(this);
		UIUtils.enableTitleButton(findViewById(R.id.back),
				R.drawable.back_down, R.drawable.back_up,
				new TitleTouchListener() {

					@Override
					public void run() {
						finish();
					}
				});
		MobclickAgent.onEvent(this, "setting");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume so the rows reflect the current login state and any apps already in
		// mData.
		init();
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(this.getString(R.string.title_setting));
		// Loads only when nothing is held yet, so returning to the screen reuses the list already
		// loaded.
		if (mData.size() == 0)
			apps();
		// With a 720-pixel-wide screen: 720 × 0.20185184 = 145.33, cast to 145 pixels.
		setting_app_width = (int) (Env.get().getScreenWidth() * 0.20185184f);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void apps() {

		// Example: a timestamp saved two hours ago gives 7,200,000 ms, below 21,600,000, so the
		// cached list is used; after seven hours the network path runs instead.
		if (appCacheEnabled
				&& Meta.get("apps_cache").g("setting_update_time") != null
				&& (System.currentTimeMillis() - Long.parseLong(Meta
						.get("apps_cache").g("setting_update_time"))) < apps_cache_duration) {
			// doInBackground does nothing; parsing happens in onPostExecute on the UI thread,
			// where init() can touch views.
			new AsyncTask<String, Integer, Integer>() {
				@Override
				protected Integer doInBackground(String... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Integer type) {
					Log.d("Setting Data", "==From DB==");
					try {
						String tagStr = Meta.get("apps_cache").g("setting");
						JSONArray result = new JSONArray(tagStr);
						if (null != result) {
							mData = new ArrayList<JSONObject>();
							for (int i = 0; i < result.length(); i++) {
								try {
									mData.add(result.getJSONObject(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							init();
						}
					} catch (Exception e) {
						// A cached value that cannot be parsed clears the apps_cache entry and
						// calls apps() again, which re-checks the cache conditions.
						Log.e("TAG Cache Error", e.getMessage(), e);
						Meta.get("apps_cache").clear();
						apps();
					}
				}
			}.execute(new String[] {});

		} else {
			new AsyncTask<String, Integer, JSONArray>() {
				@Override
				protected JSONArray doInBackground(String... params) {
					// doInBackground runs off the UI thread, so the loading view is shown through
					// runOnUiThread.
					Setting.this.runOnUiThread(new Runnable() { 
                        @Override 
                        public void run() { 
                        	view_loading.setVisibility(View.VISIBLE);
                        } 
                    }); 
					JSONArray results = null;
					try {
						// A JSONException leaves results null, which onPostExecute treats like an
						// empty reply: mData and the cache stay as they were.
						results = DiangeApi.recommendApp();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return results;
				}

				@Override
				protected void onPostExecute(JSONArray result) {
					if (null != result && result.length() != 0) {
						// A new list replaces mData, so a second load started on a return to this
						// screen does not append the same apps again.
						mData = new ArrayList<JSONObject>();
						for (int i = 0; i < result.length(); i++) {
							try {
								mData.add(result.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Stores the raw array and the current time; these are the two values the
						// cache test in apps() reads.
						Meta.get("apps_cache").s("setting", result.toString());
						Meta.get("apps_cache").s(
								"setting_update_time",
								String.valueOf(System.currentTimeMillis()));
						init();
					}

					// The loading view is hidden whether or not any apps arrived.
					Setting.this.runOnUiThread(new Runnable() { 
	                        @Override 
	                        public void run() { 
	                        	view_loading.setVisibility(View.GONE);
	                        } 
	                    });  
				}
			}.execute(new String[] {});

		}

	}

	@Override
	public void onClick(View v) {
		// The qqLogin case is reached only while logged out: init() sets this activity as that
		// row's listener, and showUserInfo() removes it on login.
		switch (v.getId()) {
		case R.id.qqLogin:
			MyEnv.get().qqLogin(this, new MyEnv.LoginCallback() {
				@Override
				public void callback() {
					showUserInfo();
				}

                @Override
                public void fail() {

                }

			});
			break;

		case R.id.feedback:
			MobclickAgent.onEvent(this, "clickLayoutFeedback");
			startActivity(new Intent(this.getApplication(), Feedback.class));
			break;

		case R.id.about:
			MobclickAgent.onEvent(this, "clickLayoutAbout");
			startActivity(new Intent(this.getApplication(), About.class));
			break;
		case R.id.software_updata:
			MobclickAgent.onEvent(this, "clickLayoutUpdate");
			Toast.makeText(this, "正在检查更新...", Toast.LENGTH_SHORT).show();
			// Results come back through the listener below, which maps each status to a dialog or
			// a toast.
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					
					// 0 opens the update dialog; 1 says there is no update; 2 says there is no
					// wifi and updates run only on wifi; 3 reports a timeout; other codes do
					// nothing.
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(Setting.this, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(Setting.this, "没有更新", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2: // none wifi
						Toast.makeText(Setting.this, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(Setting.this, "超时", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
				}
			});
			break;
		case R.id.so_records:
			startActivity(new Intent(getApplication(), Record.class));
			MobclickAgent.onEvent(this, "clickRecord");
			break;
		case R.id.like_songs:
			startActivity(new Intent(getApplication(), LikeSong.class));
			MobclickAgent.onEvent(this, "clickLike");
			break;
		}
	}

	private void init() {
		// Looked up here because apps() uses view_loading, and onResume calls init() before
		// apps().
		view_loading = findViewById(R.id.view_loading);
		LinearLayout more_app = (LinearLayout) findViewById(R.id.more_app);
		// The more-apps and follow rows get no listener and are made non-clickable.
		more_app.setClickable(false);
		LinearLayout qq_Login = (LinearLayout) findViewById(R.id.qqLogin);
		qq_Login.setOnClickListener(this);
		LinearLayout so_records = (LinearLayout) findViewById(R.id.so_records);
		so_records.setOnClickListener(this);
		LinearLayout like_songs = (LinearLayout) findViewById(R.id.like_songs);
		like_songs.setOnClickListener(this);
		LinearLayout focuson = (LinearLayout) findViewById(R.id.focuson);
		focuson.setClickable(false);
		LinearLayout feedback = (LinearLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		LinearLayout about = (LinearLayout) findViewById(R.id.about);
		about.setOnClickListener(this);
		LinearLayout software_updata = (LinearLayout) findViewById(R.id.software_updata);
		software_updata.setOnClickListener(this);

		// Only the logged-in state is redrawn here; the logged-out row keeps this activity's
		// onClick from the line above.
		if (MyEnv.get().isQQLoginFlag()) {
			showUserInfo();
		}

		init_app_imagebuttons();
		init_arrows();
	}

	void showUserInfo() {
		// It is called from login and logout callbacks. runOnUiThread runs the block at once on
		// the UI thread and posts it otherwise.
		Setting.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout qq_Login = (LinearLayout) findViewById(R.id.qqLogin);
				TextView qq_login_text = (TextView) findViewById(R.id.qqLoginText);
				TextView qq_logout = (TextView) findViewById(R.id.qqLogout);
				ImageView qq_login_arrow = (ImageView) findViewById(R.id.arrow_2);
				if (MyEnv.get().isQQLoginFlag()) {
					// When logged in, the row is disabled and only the logout link reacts.
					qq_Login.setOnClickListener(null);
					qq_Login.setEnabled(false);
					String uname = MyEnv.get().getUname();
					// The display name falls back to the username when it is null or empty.
					if (uname == null || "".equals(uname))
						uname = MyEnv.get().getUsername();
					qq_login_text.setText("QQ帐号（" + uname + "）");
					qq_login_arrow.setVisibility(View.INVISIBLE);
					qq_logout.setVisibility(View.VISIBLE);
					qq_logout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							MyAlertDialog mAlertDialog = new MyAlertDialog(Setting.this);
							mAlertDialog.show();
							mAlertDialog.setTitle(R.string.qq_logout_confirm_title);
							mAlertDialog.setText(R.string.qq_logout_confirm);
							mAlertDialog.setPositiveButton(R.string.dialog_btn_sure_txt, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(MyEnv.get().getContext(), "qqLogout", MyEnv.get().getUid());
									// Clearing the flag and calling showUserInfo() again redraws
									// the row in its logged-out form.
									MyEnv.get().setQQLoginFlag(false);
									showUserInfo();
								}
							});
							mAlertDialog.setNegativeButton(R.string.dialog_btn_cancel_txt, null);
						}
					});
					
				} else {
					// When logged out, the row gets its own login listener, replacing any earlier
					// one; a successful login redraws through showUserInfo().
					qq_Login.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							MyEnv.get().qqLogin(Setting.this, new MyEnv.LoginCallback() {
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
					qq_login_text.setText(Setting.this.getString(R.string.qq_login));
					qq_logout.setVisibility(View.INVISIBLE);
					qq_login_arrow.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	void init_app_imagebuttons() {
		// Without data there is nothing to fill; the buttons keep their layout state.
		if (null == this.mData || this.mData.size() == 0)
			return;
		for (int i = 0; i < mData.size(); i++) {
			try {
				// A fifth or later entry runs past the four-id arrays. The exception is caught and
				// logged, so at most four apps show. An entry missing url, icon or name is skipped
				// the same way.
				ImageButton app_image = (ImageButton) findViewById(app_images[i]);
				TextView app_text = (TextView) findViewById(app_texts[i]);
				final String url = mData.get(i).getString("url");
				final String icon = mData.get(i).getString("icon");
				final String name = mData.get(i).getString("name");

				init_app_image(app_image, url, icon);
				init_app_text(app_text, name);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	void init_app_image(ImageButton app_button, final String url,
			final String iconUrl) {
		// Forces a square button of setting_app_width on each side.
		ViewGroup.LayoutParams lp = app_button.getLayoutParams();
		lp.height = setting_app_width;
		lp.width = setting_app_width;
		app_button.setLayoutParams(lp);

		if (null == this.mData || this.mData.size() == 0)
			return;
		// With no icon URL, the button stays invisible but still gets its click listener.
		if (null != iconUrl && !iconUrl.toString().equals("")) {
			app_button.setTag(iconUrl);
			// Returns a cached bitmap at once or null. In the null case the button stays invisible
			// until imageLoaded delivers a non-null image.
			Bitmap cachedImage = AsyncImageLoader.get().loadBitmapNoResize(
					iconUrl.toString(), new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap image, String imageUrl) {
							if (null != image) {
								app_button.setVisibility(ImageButton.VISIBLE);
								app_button.setImageBitmap(image);
							}
						}
					});
			if (null == cachedImage) {
				app_button.setVisibility(ImageButton.INVISIBLE);
			} else {
				app_button.setImageBitmap(cachedImage);
				app_button.setVisibility(ImageButton.VISIBLE);
			}
		} else {
			app_button.setVisibility(ImageButton.INVISIBLE);
		}

		app_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the app's URL with ACTION_VIEW, letting the system choose the handler.
				if (url != null) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
	}

	void init_app_text(TextView app_text, String name) {
		app_text.setText(name);
	}

	void init_arrows() {
		for (int id : arrows) {
			ImageView arrow = (ImageView) findViewById(id);
			// Height is width ÷ 0.65; a point width of 13 gives a 13 × 20 arrow.
			Env.get().setViewLength(arrow, (int) Env.get().getPointWidth(),
					(int) (Env.get().getPointWidth() / 0.65f));
			// Matches showUserInfo(): the QQ row arrow is hidden while logged in.
			if (id == R.id.arrow_2 && MyEnv.get().isQQLoginFlag()) {
				arrow.setVisibility(View.INVISIBLE);
			} else {
				arrow.setVisibility(View.VISIBLE);
			}
		}
	}

}
