/*
 * Shows template thumbnails in a three-column grid, loaded from the server a page at a time, and
 * returns the chosen template's id to the calling activity as its result. onResume loads the first
 * page while the list is empty, and goOnline appends later pages to onlineData, which backs both
 * the adapter and the click handler through getData. The scroll listener pauses the shared image
 * loader while the grid moves. It asks for the next page only after two idle stops at the same
 * bottom spot. A template that is not local is saved and its cover loaded before the activity
 * finishes with its id.
 */
package com.sytetec.wxdiange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.Template;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateSelector extends Activity {

	GridView gridview;

	List<Template> onlineData = new ArrayList<Template>();
	int currentTab = 2;

	/**
	 * Last page asked of the server; starts at 1, rises before each further fetch and drops back
	 * when that fetch returns null.
	 */
	int page = 1;
	/**
	 * Set once the server returns an empty page; after that the scroll listener stops asking for
	 * pages.
	 */
	boolean isEnd = false;
	/**
	 * Position and screen Y of the bottom cell at the previous idle stop, kept between stops so a
	 * second drag can be told from the first; 0 means nothing is recorded.
	 */
	int lastVisiblePosition = 0;
	int lastVisiblePositionY = 0;
	/**
	 * Id of the template already in use: it marks that cell in the grid and is sent with each page
	 * request.
	 */
	int currentTemplate;
	/**
	 * Width of one grid cell in pixels, set at the end of onCreate from the screen width.
	 */
	int gridItemWidth;
	/**
	 * One fade-in shared by every cell whose image arrives late; each use sets its duration to
	 * 1000 ms again.
	 */
	AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and the title layout can be set
		// only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.template_selector);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		this.initializeTitleButton();

		gridview = (GridView) findViewById(R.id.template_grid);
		gridview.setAdapter(new MyAdapter(this));
		gridview.setCacheColorHint(Color.TRANSPARENT);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View curView,
					int position, long arg3) {
				// Local templates return at once; others are first saved and their images fetched.
				final Template tmp = getData().get(position);
				if (tmp.isLocal()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("templateId", "" + tmp.getId());
					MobclickAgent.onEvent(TemplateSelector.this,
							"didSelectTemplate", map);
					// The caller reads the chosen id from the template_id extra.
					Intent intent = new Intent();
					intent.putExtra("template_id", tmp.getId());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Util.showLoading(TemplateSelector.this, "正在下载...");

						}
					});
					tmp.save();
					// This thumbnail callback does nothing; only the cover load below decides when
					// the activity finishes.
					AsyncImageLoader.get().loadBitmapNoResize(
							tmp.getThumbnail(), new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Bitmap image,
										String imageUrl) {
								}
							});
					// The result is set and the activity closed only when the cover callback runs,
					// so the loading dialog stays up until then.
					AsyncImageLoader.get().loadBitmapNoResize(tmp.getCover(),
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Bitmap image,
										String imageUrl) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("templateId", "" + tmp.getId());
									MobclickAgent.onEvent(TemplateSelector.this,
											"didSelectTemplate", map);
									Intent intent = new Intent();
									intent.putExtra("template_id", tmp.getId());
									setResult(RESULT_OK, intent);
									finish();
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Util.hideLoading();

										}
									});

								}
							});
				}
			}
		});
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is locked while the finger drags or the grid flings, and unlocked
				// at each idle stop.
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					AsyncImageLoader.get().lock();
					break;
				case SCROLL_STATE_IDLE:
					AsyncImageLoader.get().unlock();

					// Paging needs two idle stops on the last item at the same place. For example,
					// a first stop with the last cell at position 11 and y 900 records (11, 900)
					// and shows a toast; a second stop at position 11 and y 900 loads the next
					// page.
					if (!isEnd
							&& view.getLastVisiblePosition() == view.getCount() - 1) {

						View v = view.getChildAt(view.getChildCount() - 1);

						int[] location = new int[2];
						v.getLocationOnScreen(location);
						int y = location[1];

						if (view.getLastVisiblePosition() != lastVisiblePosition
								&& lastVisiblePositionY != y) {
							Toast.makeText(view.getContext(), "再次拖动即可翻页",
									Toast.LENGTH_SHORT).show();
							lastVisiblePosition = view
									.getLastVisiblePosition();
							lastVisiblePositionY = y;
							// Leaving the switch here keeps the recorded position for the next
							// stop instead of clearing it below.
							break;
						} else if (view.getLastVisiblePosition() == lastVisiblePosition
								&& lastVisiblePositionY == y) {
							Log.d("Scroll", "Refresh grid data ===" + page);
							page++;
							goOnline(page);
						}
					}
					// Every other outcome, a page load included, clears the record, so the next
					// bottom stop starts the two-step again.
					lastVisiblePosition = 0;
					lastVisiblePositionY = 0;
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					AsyncImageLoader.get().lock();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Read before the first fetch in onResume, because goOnline sends it with each request.
		this.currentTemplate = getIntent().getIntExtra("currentTemplate", 0);
		// For a 720-pixel screen: (720 - 20) / 3.0 = 233.3, cast to 233.
		gridItemWidth = (int) (Math.round(Env.get().getScreenWidth() - 20) / 3.0f);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		((TextView) this.findViewById(R.id.title)).setText("主题选择");
		// Only a visit with an empty list loads a page; coming back to the activity keeps what is
		// already loaded.
		if (onlineData.size() == 0) {
			goOnline(page);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Both the adapter and the click handler read this list, so a position from either maps to the
	 * same template.
	 */
	private List<Template> getData() {
		return onlineData;
	}

	/**
	 * Adapter over onlineData; every item id is 0, so templates are found by position, not by id.
	 */
	private class MyAdapter extends BaseAdapter {
		int curtag_offset;
		private Context context;
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return getData().size();
		}

		public Object getItem(int arg0) {
			return getData().get(arg0);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			// A recycled cell reuses its holder instead of looking up the icon again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.template_item, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			if (position < getData().size()) {
				Template tmp = getData().get(position);

				if (tmp.getThumbnail() != null) {

					Env.get().setViewLength(holder.icon, gridItemWidth,
							(int) (gridItemWidth * C.template_rate));
					// Default templates keep a drawable resource id as text in the thumbnail
					// field, and it is parsed here.
					if (tmp.isDefault()) {
						holder.icon.setTag(tmp.getThumbnail());
						holder.icon.setImageResource(Integer.parseInt(tmp
								.getThumbnail()));
					} else {
						// The icon is hidden until its image loads. The URL tag lets the callback
						// find this view only while it still shows the same template, because a
						// recycled cell gets a new tag.
						holder.icon.setVisibility(View.INVISIBLE);
						holder.icon.setTag(tmp.getThumbnail());
						AsyncImageLoader.get().loadBitmapNoResize(
								tmp.getThumbnail(), new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(Bitmap image,
											String imageUrl) {
										ImageView imageViewByTag = (ImageView) gridview
												.findViewWithTag(imageUrl);
										if (imageViewByTag != null
												&& image != null) {
											imageViewByTag
													.setVisibility(View.VISIBLE);
											imageViewByTag
													.setVisibility(View.VISIBLE);

											imageViewByTag
													.setImageBitmap(image);
											alphaAnimation.setDuration(1000);
											imageViewByTag
													.setAnimation(alphaAnimation);

										}
									}
								});
					}
				}
				// Computed once per adapter: about one cell's height, used to place the
				// current-template marker near the bottom of the cell.
				if (curtag_offset == 0)
					curtag_offset = (int) (Math
							.round(Env.get().getScreenWidth() - 20) / 3 * C.template_rate);
				ImageView curtag = (ImageView) convertView.findViewById(R.id.current_tag);
				if (tmp.getId() == currentTemplate) {

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) curtag
							.getLayoutParams();
					// The marker's side is 7.18% of the screen width, e.g. 720 × 0.0718 = 51.7,
					// rounded to 52. The top margin puts its bottom 5 px above the offset, and the
					// right margin is 5 px.
					lp.width = Math.round(Env.get().getScreenWidth() * 0.0718f);
					lp.height = lp.width;
					lp.setMargins(0,
							curtag_offset - lp.width - 5, 5, 0);
					curtag.setLayoutParams(lp);
					curtag.setVisibility(View.VISIBLE);
				} else {
					// A recycled cell must hide the marker, or it would show on a template that is
					// not the current one.
					curtag.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;

		}
	}

	public final class ViewHolder {
		public ImageView icon;

	}

	/**
	 * Appends one page to onlineData. An empty array sets isEnd. A null result changes neither the
	 * list nor isEnd, and gives a next page back to the page counter. An entry that fails to parse
	 * is skipped.
	 */
	private void goOnline(int page) {
		// doInBackground runs off the main thread, so showing the loading dialog is posted to the
		// UI thread.
		new AsyncTask<Integer, Integer, JSONArray>() {

			protected JSONArray doInBackground(Integer... params) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Util.showLoading(TemplateSelector.this);

					}
				});

				JSONArray array = null;

				try {
					// A JSONException leaves array null, which onPostExecute treats as a failed
					// page.
					array = DiangeApi.template(params[0], currentTemplate);
				} catch (JSONException e1) {

					e1.printStackTrace();
				}
				return array;
			}

			protected void onPostExecute(JSONArray result) {
				// Entries are appended in server order, and the grid is refreshed once per page.
				if (result != null) {
					if (result.length() != 0) {
						for (int i = 0; i < result.length(); i++) {
							try {
								JSONObject o = result.getJSONObject(i);
								// The second argument prefixes the server id with internet. A
								// missing key throws and skips only that entry.
								Template tmp = new Template(o.getInt("id"),
										"internet" + o.getInt("id"),
										o.getString("thumbnail"),
										o.getString("cover"),
										o.getInt("image_width"));
								onlineData.add(tmp);
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
						((MyAdapter) gridview.getAdapter()).notifyDataSetChanged();
					} else {
						// 已全部加载
						isEnd = true;
					}
				} else if (page > 1) {
					// A failed next page is given back, so the next drag asks for it again.
					TemplateSelector.this.page--;
				}

				// The dialog is hidden after every outcome, null and empty pages included.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Util.hideLoading();

					}
				});

			}

		}.execute(page);
	}

	/**
	 * The back button in the custom title closes the activity without setting a result.
	 */
	private void initializeTitleButton() {
		UIUtils.enableTitleButton(findViewById(R.id.back),
				R.drawable.back_down, R.drawable.back_up,
				new TitleTouchListener() {

					@Override
					public void run() {
						finish();
					}
				});
	}

}
