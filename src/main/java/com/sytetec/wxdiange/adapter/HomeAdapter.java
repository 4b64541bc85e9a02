/*
 * Builds the home list from three JSON lists. The rows are an optional banner, a horizontal
 * navigation bar of function items, rows that each pair two recommendation cards, and a trailing
 * "more" bar. getCount and getView share one position scheme that shifts by one when a banner
 * exists, and pair rows map back to items by doubling their offset. The adapter also handles
 * clicks on navigation items and the more button, routing them to MyEnv or the Recommend screen.
 * It records the navigation bar's horizontal scroll so each rebuilt bar can restore it, and
 * clearing an item's unread count triggers a delayed refresh.
 */
package com.sytetec.wxdiange.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.DrawableSize;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.ui.Delivery;
import com.sytetec.wxdiange.ui.Recommend;
import com.sytetec.wxdiange.widget.NavigationItem;
import com.sytetec.wxdiange.widget.Navigationbar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends BaseAdapter implements View.OnClickListener,
        Navigationbar.OnScrollChangeListener {

    Context mContext;
    List<JSONObject> items;
    List<JSONObject> functionItems;
    List<JSONObject> bannerItems;
    /**
     * Last horizontal scroll offset of the navigation bar, written by onScrollChanged and
     * reapplied whenever the bar is rebuilt.
     */
    int left = 0;

    public HomeAdapter(Context context, List<JSONObject> items,
                       List<JSONObject> functionItems, List<JSONObject> bannerItems) {
        super();
        this.mContext = context;
        this.items = items;
        this.functionItems = functionItems;
        this.bannerItems = bannerItems;
    }

    @Override
    public void onClick(View v) {
        // Both the more bar built by getMorebar and the ibtn_more button inside the navigation row
        // carry this id, so either one opens Recommend.
        switch (v.getId()) {
            case R.id.ibtn_more:
                MobclickAgent.onEvent(mContext, "clickBtnRecommendMore");
                mContext.startActivity(new Intent(mContext, Recommend.class));
                break;
            default:
                break;
        }

        // Navigation items carry a tag, either the choose-song constant or their JSON object;
        // views with no tag skip this part.
        if (v.getTag() != null) {
            try {
                int id = 0;
                String url = "";
                boolean has_unread = false;
                int unread = 0;
                if (C.NAVIGATION_CHOOSE_SONG.equals(v.getTag())) {
                    url = C.NAVIGATION_CHOOSE_SONG;
                    id = 0;
                } else {
                    // The tag is the navigation JSONObject set in setNavigationbar; its text form
                    // is parsed back to read id, url and has_unread.
                    final JSONObject navigation = new JSONObject(v.getTag()
                            .toString());
                    id = navigation.getInt("id");
                    url = navigation.getString("url");
                    has_unread = (navigation.getInt("has_unread") == 1);
                    // Reads the stored unread count before resetting it to zero, so the refresh
                    // below runs only when there was something to clear.
                    unread = MyEnv.get().getUnread(id);
                    MyEnv.get().setUnread(id, 0);
                }
                MyEnv.get().funtionEvent(mContext, url, id);
                // With has_unread 1 and, say, 3 stored unread, the count is cleared and the list
                // is redrawn one second later, so the rebuilt bar reads the cleared count of 0
                // from MyEnv.
                if (has_unread) {
                    if (unread > 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HomeAdapter.this.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                }
            } catch (Exception e) {
                // Any parse or lookup error is printed, and the click does nothing further.
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Called by the Navigationbar as it scrolls; only the horizontal offset is kept.
		left = l;
	}

	@Override
	public int getCount() {
		// One row for the navigation bar, one per pair of items, one for the more bar when items
		// exist and one for the banner when banners exist: 5 items and a banner give 1 + 3 + 1 + 1
		// = 6.
		int count = 1;
		// Float division lets ceil round an odd count up: 5 items give 3 pair rows, the last with
		// only a left card.
		count += Math.ceil(items.size() / 2f);
		count += items.size() <= 0 ? 0 : 1;
		count += bannerItems.size() <= 0 ? 0 : 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only the first banner entry is shown; any further banner entries are not read.
		if (position == 0 && bannerItems.size() > 0) {
			view = getBanner(bannerItems.get(0));
		} else if (position == 0 || (bannerItems.size() > 0 && position == 1)) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_navigationbar, null);
			final Navigationbar mNavigationbar = (Navigationbar) view
					.findViewById(R.id.navigationbar);
			setNavigationbar(mNavigationbar);
			view.findViewById(R.id.ibtn_more).setOnClickListener(this);
		} else if (position == getCount() - 1) {
			view = getMorebar();
		} else {
			ViewHolderPair vhp = null;
			// Only a view tagged with a ViewHolderPair is reused here; the banner, navigation and
			// more rows are always built fresh.
			if (convertView != null && convertView.getTag() != null
					&& convertView.getTag() instanceof ViewHolderPair) {
				vhp = (ViewHolderPair) convertView.getTag();
			} else {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_home_pair, null);
				vhp = new ViewHolderPair();
				vhp.view_left = view.findViewById(R.id.layout_left);
				vhp.view_right = view.findViewById(R.id.layout_right);
				vhp.left = new ViewHolderRecommend();
				vhp.right = new ViewHolderRecommend();
				vhp.left.setView(vhp.view_left);
				vhp.right.setView(vhp.view_right);
			}
			// Position minus the navigation row, and minus the banner row if there is one: with a
			// banner, position 3 gives offset 1 and shows items 2 and 3.
			int offset = position - 1 - (bannerItems.size() <= 0 ? 0 : 1);
			JSONObject data = items.get(offset * 2);
			vhp.left.init(data);
			// An odd item count leaves the right half of the final row hidden.
			if ((offset * 2 + 1) < items.size()) {
				vhp.view_right.setVisibility(View.VISIBLE);
				data = items.get(offset * 2 + 1);
				vhp.right.init(data);
			} else {
				vhp.view_right.setVisibility(View.GONE);
			}
		}

		return view;
	}

	private ImageView getBanner(JSONObject object) {
		final ImageView iv = new ImageView(mContext);
		// AbsListView params are used because the ImageView is returned straight to the list as a
		// row: full screen width and a scaled banner height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				Env.get().getScreenWidth(), Env.get().getScaleLength(DrawableSize.banner_height));
		iv.setPadding(0, 0, 0, 0);
		iv.setLayoutParams(params);
		iv.setImageResource(R.drawable.icon_holder);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			String image = object.getString("image");
			final String url = object.getString("url");
			// The callback paints whatever bitmap arrives with no tag check; each call here
			// creates its own ImageView.
			AsyncImageLoader.get().loadBitmapNoResize(image,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
												String imageUrl) {
							iv.setImageBitmap(imageBitmap);
						}
					});
			iv.setTag(url);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "clickBtnBanner");
					// Banner clicks go through the same MyEnv handler as navigation items, with -3
					// as the id.
					MyEnv.get().funtionEvent(mContext, url, -3);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return iv;
	}

    private void setNavigationbar(final Navigationbar mNavigationbar) {
        // The saved offset is applied in a posted Runnable, which runs after this method returns
        // and the items below have been added.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mNavigationbar.scrollTo(left, mNavigationbar.getScrollY());
            }
        });
        mNavigationbar.setOnScrollChangeListener(this);
        
        // The fixed choose-song entry comes first, with a local icon and a larger size than the
        // function items.
        final NavigationItem mItem = new NavigationItem(
                R.layout.item_navigation,
                Env.get().getScaleLength(DrawableSize.btn_navigationbar_width),
                Env.get().getScaleLength(DrawableSize.btn_navigationbar_height), mContext
                .getString(R.string.navigation_choose_song),
                mContext.getString(R.string.navigation_color_default));
        mItem.setIcon(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.icon_choose_song_sign),
                Env.get().getScaleLength(DrawableSize.btn_navigationbar_sign_width),
                Env.get().getScaleLength(DrawableSize.btn_navigationbar_sign_height));
        // This string tag lets onClick tell the choose-song entry apart from items tagged with
        // JSON.
        mItem.setTag(C.NAVIGATION_CHOOSE_SONG);
        mItem.setOnClickListener(this);
        mNavigationbar.addItem(mItem);
        // One navigation item is added per function entry, in list order, after the choose-song
        // entry.
        for (JSONObject navigation : functionItems) {
            try {
                int id = navigation.getInt("id");
                boolean has_unread = (navigation.getInt("has_unread") == 1);
                String title = navigation.getString("title");
                String background = navigation.getString("background");
                // An entry lacking url, or any other key read here, throws and is left out of the
                // bar.
                navigation.getString("url");
                String icon = navigation.getString("icon");
                final NavigationItem item = new NavigationItem(
                        R.layout.item_navigation,
                        Env.get().getScaleLength(DrawableSize.btn_navigationbar_small_width),
                        Env.get().getScaleLength(DrawableSize.btn_navigationbar_small_height),
                        title, background);
                item.setHasUnread(has_unread);
                // The unread count comes from MyEnv rather than from the JSON, so a count cleared
                // in onClick shows as 0 after the refresh.
                item.setUnread(MyEnv.get().getUnread(id));
                // The icon size is set now without a bitmap; the callback hands over the loaded
                // bitmap later.
                item.setIcon(null,
                        Env.get().getScaleLength(DrawableSize.btn_navigationbar_sign_width),
                        Env.get().getScaleLength(DrawableSize.btn_navigationbar_sign_height));
                // The JSONObject itself is the tag, and onClick parses its string form back.
                item.setTag(navigation);
                item.setOnClickListener(this);
                AsyncImageLoader.get().loadBitmapNoResize(icon,
                        new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageBitmap,
                                                    String imageUrl) {
                                item.setIcon(imageBitmap);
                            }
                        });
                mNavigationbar.addItem(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private ImageView getMorebar() {
        ImageView iv = new ImageView(mContext);
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(Env.get()
				.getScreenWidth(), Env.get().getScaleLength(DrawableSize.morebar_height));
		iv.setPadding(0, 0, 0, 0);
		iv.setLayoutParams(params);
		iv.setImageResource(R.drawable.morebar_background);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// Giving the more bar the ibtn_more id routes its clicks to the Recommend case in onClick.
		iv.setId(R.id.ibtn_more);
		iv.setOnClickListener(this);
		return iv;
	}

    /**
     * Holds the two halves of a pair row and the card holder bound to each half.
     */
    public class ViewHolderPair {
        public View view_left;
        public View view_right;
        ViewHolderRecommend left;
        ViewHolderRecommend right;
    }

    /**
     * Finds and sizes the views of one recommendation card; init then fills them from a JSON
     * entry.
     */
    public class ViewHolderRecommend {
        public ImageView iv_cover;
        public View layout_cover;
        public ImageView iv_sign;
        public TextView tv_title;
        public TextView tv_name;

        public void setView(View view) {
            layout_cover = view.findViewById(R.id.layout_cover);
            iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            iv_sign = (ImageView) view.findViewById(R.id.iv_sign);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            setViewMeasure();
        }

        private void setViewMeasure() {
            // Each card's cover area is a square half the screen width, so two cards fill one row.
            Env.get().setViewSquareLength(layout_cover,
                    Env.get().getScreenWidth() / 2);
            Env.get().setViewScalePadding(layout_cover, DrawableSize.iv_recommend_cover_padding);
            Env.get().setViewSquareLength(iv_cover,
                    Env.get().getScreenWidth() / 2);
            Env.get().setViewScaleLength(iv_sign, DrawableSize.icon_recommend_sign_width,
                    DrawableSize.icon_recommend_sign_height);
            Env.get().setViewMargin(iv_sign, Env.get().getScaleLength(DrawableSize.icon_recommend_sign_left),
                    Env.get().getScaleLength(DrawableSize.icon_recommend_sign_top));
        }

        /**
         * Rebinds every field, including the click listener, because the holder may serve
         * different entries over time.
         */
        public void init(final JSONObject data) {
            try {
                tv_title.setText(data.getString("title"));
                // The placeholder is set before the load so a reused card does not show the
                // previous cover while it waits.
                iv_cover.setImageResource(R.drawable.icon_holder);
                tv_name.setText(String.format(
                        mContext.getString(R.string.delivery_times), data
                                .getJSONObject("data").getJSONObject("song")
                                .getInt("delivery_times")));

                Object real_cover = data.getString("icon");
                if (real_cover != null && !real_cover.toString().equals("")) {
                    // The tag lets the callback skip a bitmap meant for an entry this card no
                    // longer shows.
                    iv_cover.setTag(real_cover);
                    AsyncImageLoader.get().loadBitmapNoResize(
                            real_cover.toString(), new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap imageBitmap,
                                                        String imageUrl) {
                                    if (imageUrl.equals(iv_cover.getTag())
                                            && imageBitmap != null) {
                                        iv_cover.setImageBitmap(imageBitmap);
                                    }
                                }
                            });
                }
                int tag = data.getJSONObject("data").getInt("tag");
                // Tag 2 shows the new label, tag 1 the hot label, and any other value removes the
                // sign.
                if (tag == 2) {
                    iv_sign.setVisibility(View.VISIBLE);
                    iv_sign.setImageResource(R.drawable.label_new);
                } else if (tag == 1) {
                    iv_sign.setVisibility(View.VISIBLE);
                    iv_sign.setImageResource(R.drawable.label_hot);
                } else {
                    iv_sign.setVisibility(View.GONE);
                }
                // Clicking the card opens Delivery with the entry's JSON text as "packet" and
                // custom set to false.
                iv_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            MobclickAgent.onEvent(mContext,
                                    "clickItemRecommend");
                            Intent intent = new Intent(mContext, Delivery.class);
                            intent.putExtra("packet", data.toString());
                            intent.putExtra("custom", false);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            // Failures while starting Delivery are logged instead of escaping the
                            // click handler.
                            Log.e("Home item click", e.getMessage(), e);
                        }
                    }
                });
            } catch (JSONException e) {
                // A JSON error stops binding at the failing key, so later fields keep the values
                // from the card's earlier entry.
                e.printStackTrace();
            }
        }

    }

}
