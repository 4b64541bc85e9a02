/*
 * Binds JSON navigation entries to setting rows, each with an icon on a rounded colored
 * background, a title and an unread badge. getView parses the background from an "r,g,b" string
 * and loads the icon asynchronously. It shows the badge only when the entry flags unread and MyEnv
 * reports a positive unread count for its id. getItem hands out the entry's url string instead of
 * the JSON object.
 */
package com.sytetec.wxdiange.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.common.DrawableSize;
import com.sytetec.wxdiange.common.MyEnv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAdapter extends BaseAdapter {

	private Context mContext;
	private List<JSONObject> mItems = new ArrayList<JSONObject>();

	public SettingAdapter(Context context, List<JSONObject> items) {
		super();
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Yields null when the entry has no url key; the exception is logged.
		String item = null;
		try {
			item = mItems.get(position).getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// The icon and the badge are scaled once per inflated row through Env with the same
		// DrawableSize dimensions.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_setting_navigation, null);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_navigation);
			viewHolder.iv_icon_new = (ImageView) convertView.findViewById(R.id.iv_navigation_new);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_navigation);
			Env.get().setViewScaleLength(viewHolder.iv_icon, DrawableSize.icon_setting_function_width,
					DrawableSize.icon_setting_function_height);
			Env.get().setViewScaleLength(viewHolder.iv_icon_new, DrawableSize.icon_setting_function_width,
					DrawableSize.icon_setting_function_height);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (position < mItems.size()) {

			JSONObject navigation = mItems.get(position);

			try {
				int id = navigation.getInt("id");
				// Only a has_unread of 1 counts as unread; a missing key throws and skips the rest
				// of the bind.
				boolean hasUnread = navigation.getInt("has_unread") == 1 ? true : false;
				String title = navigation.getString("title");
				
				String color = navigation.getString("background");
				String iconUrl = navigation.getString("icon");
				int colorInt = 0;
				// Any parse failure leaves colorInt at 0, a fully transparent color; "12,34,56"
				// gives Color.rgb(12,34,56), while "12,34" throws an index error and stays 0.
				try {
					// background is "r,g,b"; fall back to a default green when absent
					if(color == null || color.equals("") || color.equals("null")){
						colorInt = Color.rgb(137, 203, 7);
					}else{
						String[] colorStr = color.split(",");
						colorInt = Color.rgb(Integer.parseInt(colorStr[0]),
								Integer.parseInt(colorStr[1]), Integer.parseInt(colorStr[2]));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				final ImageView iconTmp = viewHolder.iv_icon;
				// Clearing the bitmap and setting the tag before loading stops a recycled row from
				// showing or receiving the previous entry's icon.
				iconTmp.setImageBitmap(null);
				iconTmp.setTag(iconUrl);
				if (iconUrl != null && !iconUrl.equals("")) {
					// The loaded bitmap goes onto the captured icon view only while its tag still
					// holds this url.
					AsyncImageLoader.get().loadBitmapNoResize(iconUrl, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap image, String imageUrl) {
							if (imageUrl.equals(iconTmp.getTag()))
								iconTmp.setImageBitmap(image);
						}
					});
				}
				// A new GradientDrawable is built on each bind, filling the icon background with
				// the parsed color and 2-pixel rounded corners.
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(colorInt);
				gd.setCornerRadius(2.0f);
				viewHolder.iv_icon.setBackgroundDrawable(gd);
				viewHolder.tv_title.setText(title);


				// INVISIBLE rather than GONE keeps the badge's space in the layout.
				if (hasUnread && MyEnv.get().getUnread(id) > 0) {
					viewHolder.iv_icon_new.setVisibility(View.VISIBLE);
				} else {
					viewHolder.iv_icon_new.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_icon;
		private ImageView iv_icon_new;
		private TextView tv_title;
	}
}
