/*
 * Lists program topics from the server a page at a time, and plays a topic's songs when its row is
 * tapped. onResume loads the first page while mData is empty. Each idle stop on the last row loads
 * the next page until one comes back empty. Tapping a row fetches that topic's playbill in the
 * background, keeps its non-empty sound entries and hands them to PlayerService. Rows are built
 * straight from the raw JSON objects in mData, which the adapter, the click handler and topic()
 * all share.
 */
package com.sytetec.wxdiange;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.BaseActivity;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.service.PlayerService;
import com.sytetec.wxdiange.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic extends BaseActivity {

	ListView listView;
	MediaPlayer player;
	/**
	 * Raw topic objects in server order; each row reads id, title, first_line.cover and
	 * user.first_name from them.
	 */
	public List<JSONObject> mData = new ArrayList<JSONObject>();
	boolean mBusy = false;
	/**
	 * Page last asked of the server, starting at 1; topic() reads this field directly.
	 */
	int page = 1;
	boolean isEnd = false;

	AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tag);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		this.setPlayerBarEnabled(true);
		MobclickAgent.onError(this);
		initializeTitleButton();

		listView = (ListView) findViewById(R.id.songList);
		listView.setAdapter(new MyAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row's position goes in as the task parameter and is turned into a topic id
				// off the main thread.
				new AsyncTask<Integer, Integer, JSONArray>() {

					protected JSONArray doInBackground(Integer... params) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Util.showLoading(Topic.this);

							}
						});

						JSONArray array = null;

						try {
							// Any failure, a missing id included, is logged and leaves array null.
							int topic_id = mData.get(params[0]).getInt("id");
							array = DiangeApi.playbill(topic_id);
						} catch (Exception e) {
							Log.e("Playbill", e.getMessage(), e);
						}
						return array;
					}

					protected void onPostExecute(JSONArray plays) {
						try {
							ArrayList<CharSequence> songlist = new ArrayList<CharSequence>();
							// A null playbill throws here; the catch logs it, nothing plays, and
							// the dialog is still hidden below.
							for (int i = 0; i < plays.length(); i++) {
								String sound = plays.getJSONObject(i).getString(
										"sound");
								// Entries without a sound are left out, so the player gets only
								// items it can play.
								if (!TextUtils.isEmpty(sound)) {
									songlist.add(sound);
								}
							}
							startPlay(songlist);
						} catch (Exception e) {
							Log.e("Topic play", e.getMessage(), e);
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Util.hideLoading();

							}
						});
					}

				}.execute(position);

			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Unlike the template grid, one idle stop on the last row is enough to load the
				// next page.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					Log.d("Scroll", "Refresh list data ");
					if (!isEnd) {
						page++;
						topic();
					}
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The first page loads only while the list is empty, so coming back here keeps pages
		// already loaded.
		if (mData.size() == 0) {
			topic();
		}
		((TextView) this.findViewById(R.id.title)).setText("点歌台节目");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// When MyEnv reports isStartupByWX, this activity is added to MyEnv's list on each pause.
		if (MyEnv.get().isStartupByWX()) {
			MyEnv.get().addActivity(this);
		}
	}

	/**
	 * The intent carries the list under songs, with MSG set to 1; startService delivers it to the
	 * service whether or not it is already running.
	 */
	private void startPlay(ArrayList<CharSequence> songlist) {
		Intent intent = new Intent();
		intent.putExtra("MSG", 1);
		intent.putCharSequenceArrayListExtra("songs", songlist);
		intent.setClass(this, PlayerService.class);
		startService(intent);
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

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
		 * Returns the topic's id, or 0 when the object has none.
		 */
		public long getItemId(int arg0) {
			long l = 0;
			try {
				l = mData.get(arg0).getLong("id");
			} catch (JSONException e) {
			}
			return l;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.desc = (TextView) convertView
						.findViewById(R.id.description);

				holder.arrow = (ImageView) convertView
						.findViewById(R.id.arrowicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All fields are read inside one try, so a missing key stops there and leaves the
			// recycled row's earlier values in the views after that point.
			if (position < mData.size()) {
				try {
					String iconUrl = mData.get(position).getJSONObject(
							"first_line").getString("cover");
					// A cached bitmap is shown at once; otherwise the icon stays hidden until the
					// callback finds it by its URL tag.
					if (!TextUtils.isEmpty(iconUrl)) {
						Env.get().setViewSquareLength(holder.icon,
								(int) Env.get().getIconWidth());
						holder.icon.setTag(iconUrl);
						Bitmap cachedImage = AsyncImageLoader.get()
								.loadBitmapNoResize(iconUrl.toString(),
										new AsyncImageLoader.ImageCallback() {

											@Override
											public void imageLoaded(
													Bitmap image,
													String imageUrl) {
												ImageView imageViewByTag = (ImageView) listView
														.findViewWithTag(imageUrl);
												if (imageViewByTag != null
														&& image != null) {
													imageViewByTag
															.setVisibility(View.VISIBLE);
													imageViewByTag
															.setImageBitmap(image);
													alphaAnimation
															.setDuration(1000);
													imageViewByTag
															.setAnimation(alphaAnimation);
												}
											}
										});

						if (cachedImage == null) {
							holder.icon.setVisibility(View.INVISIBLE);
						} else {
							holder.icon.setVisibility(View.VISIBLE);
							holder.icon.setImageBitmap(cachedImage);
						}
					} else {
						holder.icon.setVisibility(View.INVISIBLE);
					}
					String title = mData.get(position).getString("title");

					holder.title.setText(title);
					holder.title.setPadding(0, 12, 0, 0);
					holder.desc.setText(mData.get(position)
							.getJSONObject("user").getString("first_name"));
					// Arrow height is width / 0.65, e.g. a point width of 26 gives 40.
					Env.get().setViewLength(
							holder.arrow,
							(int) Env.get().getPointWidth(),
							(int) (Env.get().getPointWidth() / 0.65f));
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

	private void topic() {
		new AsyncTask<String, Integer, JSONArray>() {

			protected JSONArray doInBackground(String... params) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Util.showLoading(Topic.this);

					}
				});

				JSONArray array = null;

				try {
					// Uses the page field, which the scroll listener has already raised.
					array = DiangeApi.topic(page);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				return array;

			}

			// An empty page marks the end. A null result leaves isEnd unset and gives a next page
			// back, so a later idle stop at the bottom fetches that page again.
			protected void onPostExecute(JSONArray result) {
				if (result != null) {
					if (result.length() != 0) {
						for (int i = 0; i < result.length(); i++) {
							try {
								mData.add(result.getJSONObject(i));
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
						((MyAdapter) listView.getAdapter()).notifyDataSetChanged();
					} else {
						// 已全部加载
						isEnd = true;
					}
				} else if (page > 1) {
					// A failed next page is given back, so the next stop at the bottom asks for it
					// again.
					page--;
				}
				// The dialog is hidden after every outcome.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Util.hideLoading();

					}
				});

			}

		}.execute();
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
		// Search closes this list before opening Search, so going back from Search does not return
		// here.
		UIUtils.enableTitleButton(findViewById(R.id.search),
				R.drawable.search_down, R.drawable.search_up,
				new TitleTouchListener() {

					@Override
					public void run() {
						finish();
						startActivity(new Intent(getApplication(), Search.class));
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back only finishes the activity, like the back button in the title.
		this.finish();
	}
}
