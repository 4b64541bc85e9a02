/*
 * Shows a list of JSON entries as rows of an icon, a name and an arrow, with the number of rows
 * capped by a public field that callers can raise. Each getView call reuses the ViewHolder stored
 * in the row's tag, fills it from the entry at that position, and starts an asynchronous icon
 * load. The load's callback paints the row only if the ImageView's tag still holds the same URL.
 */
package com.sytetec.wxdiange.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.common.DrawableSize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSongAdapter extends BaseAdapter {

	private Context mContext;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Upper limit on the rows that getCount reports; entries past it stay hidden even when items
	 * holds more.
	 */
	public int count = 20;
	/**
	 * One fade-in animation shared by every row whose icon arrives through the loader callback.
	 */
	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	
	public ChooseSongAdapter(Context mContext, List<JSONObject> items) {
		this.mContext = mContext;
		this.items = items;
	}

	@Override
	public int getCount() {
		// Returns the smaller of count and the list size: with count 20, 35 items give 20 rows and
		// 7 items give 7.
		return count>=items.size()?(items==null?0:items.size()):count;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Falls back to 0 when the entry has no numeric "id".
		long item_id = 0;		
		try {
			item_id = items.get(position).getLong("id");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView != null && convertView.getTag() != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_tag, null);
			vh.icon = (ImageView) convertView.findViewById(R.id.icon);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			vh.arrow=(ImageView)convertView.findViewById(R.id.arrowicon);
			convertView.setTag(vh);
		}

		// Guards against a position past the end of items, for example after the list shrank below
		// a raised count.
		if (position < items.size()) {
			try {
				final Object icon_url = items.get(position).get("image");
				Env.get().setViewScaleLength(vh.icon, DrawableSize.icon_tag_normal_width_height,
						DrawableSize.icon_tag_normal_width_height);
				if (icon_url != null&&!icon_url.toString().equals("")) {
	                final ImageView icon = vh.icon;
					// The tag marks which URL this row now wants, so the callback ignores a late
					// result meant for the row's earlier use.
					icon.setTag(icon_url);
					Bitmap bitmap = AsyncImageLoader.get().loadBitmapNoResize(
							icon_url.toString(), new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Bitmap imageBitmap,
										String imgUrl) {
									if (icon != null&&imageBitmap!=null&&imgUrl.equals(icon.getTag())) {
										icon.setVisibility(View.VISIBLE);
										icon.setImageBitmap(imageBitmap);
										alphaAnimation.setDuration(1000);
										icon.setAnimation(alphaAnimation);
									}
								}
							});
					// A non-null return is painted at once; null hides the icon until the callback
					// delivers it.
					if (bitmap == null) {
						vh.icon.setVisibility(View.INVISIBLE);
					}else{
						vh.icon.setImageBitmap(bitmap);
						vh.icon.setVisibility(View.VISIBLE);
					}
				}else{
					// Clearing the tag makes any pending load for this recycled row fail the
					// callback's tag check.
					vh.icon.setTag(null);
					vh.icon.setVisibility(View.INVISIBLE);
				}
				final String title = items.get(position).getString("name");
				vh.title.setText(title);
				// The top padding is a raw pixel value and is not scaled through Env.
				vh.title.setPadding(0, 12, 0, 0);
				Env.get().setViewScaleLength(vh.arrow, DrawableSize.icon_list_arrow_width,
						DrawableSize.icon_list_arrow_height);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView icon;
		public TextView title;
		public ImageView arrow;
	}

}
