/*
 * Shows a pull-to-refresh grid of recommended items, with two fixed button cells in front of the
 * fetched entries. On resume, an empty `mData` is filled by `recommend(page)` from one of three
 * sources: an in-memory SparseArray, a JSON string persisted in `Meta` "tag_cache", or an
 * AsyncTask that calls `DiangeApi.recommend`. The fields `mData`, `page`, `isEnd` and `isRefresh`
 * are shared by those loaders, the pull listeners and the adapter. Tapping an item opens
 * `MyWebView` for type 1 and `Delivery` otherwise, after first fetching template images when the
 * template is not local. The activity also stores the push client id, offers update checks from
 * the menu and exits on a second back press.
 */
package com.sytetec.wxdiange;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.AsyncImageLoader.ImageCallback;
import com.sytetec.common.Env;
import com.sytetec.common.Meta;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.GetuiSDK.GetuiListener;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.BaseActivity;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.common.Template;
import com.sytetec.wxdiange.listener.OnLockLoadImageScrollListener;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that `onClick` can serve the two button cells that `getView`
 * builds at positions 0 and 1.
 */
public class Recommend extends BaseActivity implements OnClickListener {

	/**
	 * Static reference to the grid inside the pull-to-refresh wrapper, set in `onCreate`; image
	 * callbacks search it by tag to find the view to update.
	 */
	public static GridView gridView;
	int layout_width;
	/**
	 * 类型 1跳到WebView 2其他
	 */
	int type;
	/**
	 * Holds `data.tag` of the last type-2 item bound in `getView`: 2 shows the "new" label, 1 the
	 * "hot" label.
	 */
	int tag;
	/**
	 * recommend cache tag
	 */
	int recom;
	/**
	 * recommend gridview item的padding
	 */
	int recommend_item_width;
	/**
	 * recommend 推荐歌曲的 name字体和左侧对齐长度
	 */
	int recommend_name_hight;
	/**
	 * recommend gridview 的 item图片实际显示width
	 */
	int gridItemWidth;

	private PullToRefreshGridView mPullRefreshGridView;

	List<Template> recommend = new ArrayList<Template>();

	/**
	 * Backing list for the adapter, offset by two cells. Once put into `recommend_cache`, the
	 * cache holds this same list object, so later clears and appends to `mData` change the cached
	 * entry too.
	 */
	public List<JSONObject> mData = new ArrayList<JSONObject>();

	public SparseArray<List<JSONObject>> recommend_cache = new SparseArray<List<JSONObject>>();

	int lastVisiblePosition = 0;
	int lastVisiblePositionY = 0;

	/**
	 * 点击两次退出的时间
	 */
	long last_backpress = 0;
	/**
	 * scroll_state 当前滚动状态
	 */
	int scroll_state = OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Next page to request from the API. It starts at 1, grows by one after each non-empty load
	 * and is reset to 2 after a pull-down refresh.
	 */
	int page = 1;
	/**
	 * Set when the API returns an empty array; pull-up loads then only close the spinner until a
	 * pull-down refresh clears it.
	 */
	boolean isEnd = false;
	/**
	 * Tells `onPostExecute` whether to replace `mData` (pull-down refresh) or append to it
	 * (paging).
	 */
	boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 个推
		GetuiSDK.getInstance().initialize(this);
		GetuiSDK.getInstance().setGetuiListener(mGetuiListener);
		// Android requires `requestWindowFeature` before `setContentView`; `setFeatureInt`
		// afterwards installs the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.recommend_selector);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		setPlayerBarEnabled(true);

		UmengUpdateAgent.update(this);

		initializeTitleButton();
		MobclickAgent.onError(this);
		MobclickAgent.onEvent(this, "Recommend");

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.recommend_grid);
		// A pull-down always fetches page 1 fresh through `recommend()`. A pull-up asks for the
		// next page unless `isEnd` is set.
		mPullRefreshGridView
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						recommend();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (!isEnd) {
							Log.d("Scroll", "Refresh grid data ===" + page);
							recommend(page);
						} else {
							// The indicator must be closed by hand even when nothing is loaded, or
							// it stays visible.
							mPullRefreshGridView.onRefreshComplete();
						}
					}
				});
		gridView = mPullRefreshGridView.getRefreshableView();
		// The adapter reads the activity's `mData` field on every call, so swapping the list
		// reference (as the cache path does) is picked up on the next notify.
		gridView.setAdapter(new MyAdapter(this));
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View curView,
					int position, long arg3) {
				try {
					// Grid positions 0 and 1 are the button cells, so item N of `mData` sits at
					// position N+2. An index below zero throws and ends in the catch at the
					// bottom.
					JSONObject jo = mData.get(position - 2);
					MobclickAgent.onEvent(Recommend.this,
							"clickItemRecommend", jo.toString());
					// Stored in the shared `type` field that `getView` also writes.
					type = jo.getInt("type");
					if (type == 1) {
						Intent intent = new Intent(getApplicationContext(),
								MyWebView.class);
						intent.putExtra("event", jo.toString());
						startActivity(intent);
					} else {
						Intent intent = new Intent(getApplicationContext(),
								Delivery.class);
						// Expects `data.song` with id, identity, name, artist_name, album_name,
						// cover and url, plus `data.template` and `data.message`. Any missing key
						// throws JSONException, the catch below logs it, and nothing starts.
						JSONObject song = jo.getJSONObject("data")
								.getJSONObject("song");
						intent.putExtra("sid", song.getString("id"));
						intent.putExtra("identity", song.getString("identity"));
						intent.putExtra("name", song.getString("name"));
						intent.putExtra("artist_name",
								song.getString("artist_name"));
						intent.putExtra("album_name",
								song.getString("album_name"));
						intent.putExtra("cover", song.getString("cover"));
						intent.putExtra("url", song.getString("url"));
						intent.putExtra("identifier", "true");
						intent.putExtra("template_id", jo.getJSONObject("data")
								.getJSONObject("template").getString("id"));

						intent.putExtra("message",
								jo.getJSONObject("data").getString("message"));
						JSONObject template = jo.getJSONObject("data")
								.getJSONObject("template");

						// The no-arg Template stays in use if parsing the template fields fails.
						Template tmp = new Template();
						try {
							// The name joins "internet" and the id, so template id 12 gives
							// "internet12".
							tmp = new Template(
									template.getInt("id"),
									"internet" + template.getInt("id"),
									template.getString("thumbnail"),
									template.getString("cover"),
									template.getInt("image_width"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Local templates open at once. Otherwise the template is saved, its
						// images are fetched, and Delivery starts from the cover callback, or at
						// once when there is no cover, after which the loading dialog is hidden.
						if (tmp.isLocal()) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("templateId", (tmp.getId()) + "");
							MobclickAgent.onEvent(Recommend.this,
									"didSelectTemplate", map);
							setResult(RESULT_OK, intent);
							startActivity(intent);
						} else {
							// A loading dialog covers the wait while the template's images are
							// fetched.
							runOnUiThread(new Runnable() {
								public void run() {
									Util.showLoading(Recommend.this, "正在下载...");
								}
							});
							tmp.save();
							if (tmp.getThumbnail() != null
									&& !tmp.getThumbnail().toString()
											.equals("")) {
								// The thumbnail is requested with an empty callback, so nothing
								// waits on it.
								AsyncImageLoader.get()
										.loadBitmapNoResize(
												tmp.getThumbnail(),
												new ImageCallback() {
													public void imageLoaded(
															Bitmap image,
															String imageUrl) {
													}
												});
							}
							if (tmp.getCover() != null
									&& !tmp.getCover().toString().equals("")) {
								// `Delivery` starts only when the cover callback fires. The dialog
								// is then hidden through `runOnUiThread`, because the loader
								// decides which thread runs the callback.
								AsyncImageLoader.get().loadBitmapNoResize(
										tmp.getCover(), new ImageCallback() {
											public void imageLoaded(
													Bitmap image, String imageUrl) {
												startActivity(intent);
												runOnUiThread(new Runnable() {
													public void run() {
														Util.hideLoading();
													}
												});
											}
										});
							} else {
								// With no cover URL there is nothing to wait for, so `Delivery`
								// starts at once.
								startActivity(intent);
								Util.hideLoading();
							}
						}
					}
				} catch (Exception e) {
					Log.e("Search", e.getMessage(), e);
				}
			}
		});
		gridView.setOnScrollListener(new OnLockLoadImageScrollListener());

	}

	/**
	 * Handles the two button cells: one opens `Main`, the other opens `Nearby`. Each logs an
	 * analytics event first.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_choose_song:
			MobclickAgent.onEvent(this, "clickBtnChooseSong");
			startActivity(new Intent(getApplication(), Main.class));
			break;
		case R.id.ibtn_nearby:
			MobclickAgent.onEvent(this, "clickNearby");
			startActivity(new Intent(getApplication(), Nearby.class));
			break;
		default:
			break;
		}
	}

	private void initializeTitleButton() {

		UIUtils.enableTitleButton(findViewById(R.id.heart), R.drawable.heart_down, R.drawable.heart_up,
				new TitleTouchListener() {
					public void run() {
						Recommend.this.startActivity(new Intent(getApplication(), Setting.class));
					}
				});

	}

	/**
	 * The order values place "检查新版本" (order 1) above exit (order 2). Their ids are `Menu.FIRST`
	 * and `Menu.FIRST + 1`.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, Menu.FIRST, 2, R.string.exit);
		menu.add(Menu.FIRST, Menu.FIRST + 1, 1, "检查新版本");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			// `finish` closes this screen and `System.exit(0)` then ends the whole process.
			finish();
			System.exit(0);
		}
		if (item.getItemId() == Menu.FIRST + 1) {
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// Status 0 opens the update dialog, 1 reports no update, 2 reports no Wi-Fi,
					// and 3 reports a timeout. Any other status is ignored.
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(Recommend.this, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(Recommend.this, "没有更新", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2: // none wifi
						Toast.makeText(Recommend.this, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(Recommend.this, "超时", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			});
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Sizes are scaled from screen width. At 640 px: padding = round(640 × 0.015625) = 10,
		// name inset = round(640 × 0.0234375) = 15, and gridItemWidth = round((640 − 40) / 2.0) =
		// 300.
		recommend_item_width = Math.round(Env.get().getScreenWidth() * 0.015625f);
		recommend_name_hight = Math.round(Env.get().getScreenWidth() * 0.0234375f);
		gridItemWidth = Math.round((Env.get().getScreenWidth() - Math.round(recommend_item_width * 4)) / 2.0f);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.app_name));
		// Loads only when the list is empty, so returning to this screen keeps the current list
		// and scroll.
		if (mData.size() == 0) {
			recommend(page);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (MyEnv.get().isStartupByWX()) {
			MyEnv.get().addActivity(this);
		}
	}

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms finishes the activity. For example, presses at t and
		// t+1500 exit, but at t+2500 the toast shows again and the timestamp is reset.
		if (last_backpress > 0 && System.currentTimeMillis() - last_backpress < 2000) {
			finish();
		} else {
			Toast.makeText(this, "再按一下退出", Toast.LENGTH_SHORT).show();
			last_backpress = System.currentTimeMillis();
		}
	}

	/**
	 * Pull-down path: skips both caches and fetches page 1 from the network. `isRefresh` makes the
	 * result replace the list, and clearing `isEnd` re-enables paging.
	 */
	public void recommend() {
		isEnd = false;
		isRefresh = true;
		new GetRecommendDataFromOnline().execute(1);
	}

	/**
	 * The `page` parameter shadows the field. For page 1 it tries the in-memory cache first, then
	 * the persisted "recom" string. Every other page, or page 1 with no cache, goes to the
	 * network.
	 */
	private void recommend(int page) {
		isRefresh = false;
		if (recommend_cache.get(recom) != null && page == 1) {
			Log.d("Tag Data", "==From Cache==");
			runOnUiThread(new Runnable() {
				public void run() {
					Util.showLoading(Recommend.this);
				}
			});
			// Points `mData` at the cached list object itself rather than a copy, so the cached
			// list and `mData` are one list.
			mData = recommend_cache.get(recom);
			((MyAdapter) gridView.getAdapter()).notifyDataSetChanged();
			runOnUiThread(new Runnable() {
				public void run() {
					Util.hideLoading();
				}
			});
			mPullRefreshGridView.onRefreshComplete();
		} else if (page == 1 && Meta.get("tag_cache") != null && Meta.get("tag_cache").g("recom") != null) {
			getRecommendDataFromCache();
		} else {
			new GetRecommendDataFromOnline().execute(page);
		}
	}

	/**
	 * The parse is posted through a Handler on the calling thread's looper, so it runs on a later
	 * pass of that loop rather than inside `recommend`.
	 */
	private void getRecommendDataFromCache() {
		new Handler().post(new Runnable() {
			public void run() {
				try {
					String tagStr = Meta.get("tag_cache").g("recom");
					JSONArray result = new JSONArray(tagStr);
					if (result != null) {
						// After the cached first page is shown, `page` advances so the next
						// pull-up asks the API for the following page.
						page++;
						mData.clear();
						for (int i = 0; i < result.length(); i++) {
							try {
								mData.add(result.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						recommend_cache.put(recom, mData);
						((MyAdapter) gridView.getAdapter()).notifyDataSetChanged();
					}
					// An empty cached array is not shown as a final result; a network load is
					// started instead.
					if (mData.size() == 0) {
						new GetRecommendDataFromOnline().execute(page);
					}
				} catch (Exception e) {
					Log.e("TAG Cache Error", e.getMessage(), e);
					Meta.get("tag_cache").clear();
					new GetRecommendDataFromOnline().execute(page);
				}
				mPullRefreshGridView.onRefreshComplete();
			}
		});
	}

	/**
	 * `doInBackground` calls the API off the UI thread; `onPostExecute` merges the result into
	 * `mData` on the UI thread.
	 */
	class GetRecommendDataFromOnline extends AsyncTask<Integer, Integer, JSONArray> {

		@Override
		protected JSONArray doInBackground(Integer... params) {
			Log.d("Tag Data", "==From API==");
			JSONArray array = null;
			try {
				// On JSONException the task returns null, so `onPostExecute` changes nothing
				// except closing the refresh indicator.
				array = DiangeApi.recommend(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return array;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (result != null) {
				if (result.length() != 0) {
					// On refresh the list is replaced and `page` becomes 2. On append `page` goes
					// up by one; for example, after loading page 3 it becomes 4.
					if (Recommend.this.isRefresh) {
						mData.clear();
						page = 2;
					} else {
						page++;
					}
					for (int i = 0; i < result.length(); i++) {
						try {
							mData.add(result.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// `page == 2` means the first page was just loaded, either by refresh or by
					// the first fetch. Only then are the memory cache, the persisted JSON and the
					// "recom_update_time" timestamp written.
					if (page == 2) {
						recommend_cache.put(recom, mData);
						Meta.get("tag_cache").s("recom", mData.toString());
						Meta.get("tag_cache").s("recom_update_time", System.currentTimeMillis() + "");
					}
					((MyAdapter) gridView.getAdapter()).notifyDataSetChanged();
				} else {
					// An empty page marks the end, so pull-ups stop calling the API.
					isEnd = true;
				}
			}
			mPullRefreshGridView.onRefreshComplete();
		}

	}

	/**
	 * Adds two fixed cells before the data: positions 0 and 1 are buttons, and position p ≥ 2
	 * shows `mData[p − 2]`. That is why `getCount` is the data size plus two.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size() + 2;
		}

		@Override
		public Object getItem(int arg0) {
			return mData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Button cells are inflated anew each time and carry no tag, so the check at 508 never
			// reuses them as item views.
			if (position == 0) {
				convertView = mInflater.inflate(R.layout.view_ibtn_choose_song, null);
				ImageButton ibtn_choose_song = (ImageButton) convertView.findViewById(R.id.ibtn_choose_song);
				ibtn_choose_song.setOnClickListener(Recommend.this);
			} else if (position == 1) {
				convertView = mInflater.inflate(R.layout.view_ibtn_nearby, null);
				ImageButton ibtn_nearby = (ImageButton) convertView.findViewById(R.id.ibtn_nearby);
				ibtn_nearby.setOnClickListener(Recommend.this);
			} else {
				ViewHolder holder;
				// Only a view carrying a ViewHolder tag is reused; any other view is inflated
				// fresh.
				if (convertView == null || convertView.getTag() == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.recommend_item, null);
					holder.icon = (ImageView) convertView.findViewById(R.id.recommend_icon);
					holder.head = (ImageView) convertView.findViewById(R.id.recommend_icon_head);
					holder.title = (TextView) convertView.findViewById(R.id.recommend_name);
					holder.image = (ImageView) convertView.findViewById(R.id.recommend_image);
					holder.fenge = (ImageView) convertView.findViewById(R.id.recommend_fenge);
					holder.textbg = (ImageView) convertView.findViewById(R.id.recommend_textbg);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				int i = position - 2;
				try {
					// `JSONObject.get` throws when "icon" is absent. The catch below then skips
					// the rest of this first binding block.
					Object iconUrl = mData.get(i).get("icon");
					// Writes the shared `type` field, which the second try block below reads.
					type = mData.get(i).getInt("type");

					// The cell is a square of gridItemWidth plus twice the padding. With the 640
					// px figures, that is 300 + 20 = 320, leaving a 300 px image inside the 10 px
					// padding.
					Env.get().setViewSquareLength(holder.icon, gridItemWidth + recommend_item_width * 2);
					holder.icon.setPadding(recommend_item_width, recommend_item_width, recommend_item_width, recommend_item_width);
                    if (iconUrl != null && !iconUrl.toString().equals("")) {
						// Tagging the view with its URL lets the callback find it again with
						// `findViewWithTag`. If the view was rebound to another URL in the
						// meantime, the lookup misses and the late bitmap is dropped.
						holder.icon.setTag(iconUrl);
						Bitmap cachedImage = AsyncImageLoader.get().loadBitmapNoResize(iconUrl.toString(), new ImageCallback() {
							public void imageLoaded(Bitmap image, String imageUrl) {
								ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
								if (imageViewByTag != null && image != null) {
									imageViewByTag.setVisibility(View.VISIBLE);
									imageViewByTag.setImageBitmap(image);
									// The one shared `alphaAnimation` fades from 0 to 1 over 1000
									// ms for every loaded icon.
									alphaAnimation.setDuration(1000);
									imageViewByTag.setAnimation(alphaAnimation);
								}
							}
						});
						// A non-null return is shown at once. Otherwise the icon stays invisible
						// until the callback makes it visible and fades it in.
						if (cachedImage == null) {
							holder.icon.setVisibility(View.INVISIBLE);
						} else {
							holder.icon.setImageBitmap(cachedImage);
							holder.icon.setVisibility(View.VISIBLE);
						}
					} else {
						holder.icon.setVisibility(View.INVISIBLE);
					}
					String title = mData.get(i).getString("title");
					holder.title.setText(title);
					holder.title.setPadding(recommend_name_hight, 0, 0, recommend_name_hight);
					holder.fenge.setImageResource(R.drawable.empty);
					holder.head.setImageResource(R.drawable.empty);
					holder.textbg.setPadding(recommend_item_width, 0, recommend_item_width, recommend_item_width);

					// Type 1 items get the activity label. Other types hide it here, and type 2
					// may set it again below.
					if (type == 1) {
						holder.image.setVisibility(View.VISIBLE);
						holder.image.setImageResource(R.drawable.label_huodong);
					} else {
						holder.image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A separate try keeps a missing `data.tag` from undoing the binding above. `type`
				// is the shared field, so if the first block failed before reading it, it still
				// holds an earlier item's value.
				try {
					if (type == 2) {
						tag = mData.get(i).getJSONObject("data").getInt("tag");
						if (tag == 2) {
							holder.image.setVisibility(View.VISIBLE);
							holder.image.setImageResource(R.drawable.label_new);
						} else if (tag == 1) {
							holder.image.setVisibility(View.VISIBLE);
							holder.image.setImageResource(R.drawable.label_hot);
						} else {
							holder.image.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					Log.e("Recommend", e.getMessage(), e);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the child views found for a recycled item view, so `getView` does not repeat
	 * `findViewById`.
	 */
	public final class ViewHolder {
		public ImageView icon;
		public ImageView head;
		public TextView title;
		public ImageView image;
		public ImageView fenge;
		public ImageView textbg;
	}

	/**
	 * One animation instance shared by every icon that finishes loading.
	 */
	AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

	/**
	 * 个推的 初始化推送服务
	 */
	private GetuiListener mGetuiListener = new GetuiListener() {
		@Override
		public void resClientid(String clientid) {
			if (clientid != null) {
				MyEnv.get().setClientid(clientid);
				if (MyEnv.get().getUid() != null) {
					MyEnv.get().register(clientid);
				}
			}
		}

		@Override
		public void processMessage(String Message) {
		};
	};

}
