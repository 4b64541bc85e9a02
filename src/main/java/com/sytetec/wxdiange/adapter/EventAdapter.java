/*
 * Renders event cards from JSON entries, each with a time, title, description, join count, cover
 * image and optional sign. Views are found and sized through Env scaling once per inflated row and
 * kept in a ViewHolder tag. Each getView call then rebinds all fields from the entry at that
 * position. The cover loads asynchronously and appears only if the ImageView's tag still carries
 * the requested URL.
 */
package com.sytetec.wxdiange.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.sytetec.wxdiange.utils.TimeUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAdapter extends BaseAdapter {
	Context mContext;
	List<JSONObject> items;

	public EventAdapter(Context context, List<JSONObject> items) {
		this.mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entry, so callers that need the JSON must
		// read items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		// A row is reused only if it carries a holder tag; otherwise a new item_card is inflated
		// and sized.
		if (convertView != null && convertView.getTag() != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_card,
					null);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
			vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			vh.iv_sign = (ImageView) convertView.findViewById(R.id.iv_sign);

			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_description = (TextView) convertView
					.findViewById(R.id.tv_description);
			vh.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			vh.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			// 设置大小
			Env.get().setViewScaleLength(vh.iv_album,
					DrawableSize.card_event_album_width,
					DrawableSize.card_event_album_height);
			Env.get().setViewScaleLength(vh.iv_arrow,
					DrawableSize.icon_arrow_width, DrawableSize.icon_arrow_height);
			Env.get().setViewScaleLength(vh.iv_sign,
					DrawableSize.icon_label_width, DrawableSize.icon_label_height);
			Env.get().setViewMargin(vh.iv_sign,
					Env.get().getScaleLength(DrawableSize.icon_sign_margin_left),
					Env.get().getScaleLength(DrawableSize.icon_sign_margin_top));
			convertView.setTag(vh);
		}
		// 设置数据；
		JSONObject data = items.get(position);
		try {
			// Every card gets the same label string resource.
			vh.tv_label.setText(R.string.read_activity);
			vh.tv_time.setText(TimeUtil.getMatchTime(data
					.getString("create_time")));
			vh.tv_title.setText(data.getString("title"));

			// Empty text and the literal string "null" both blank the description, so no text from
			// the row's previous use remains.
			final String description = data.getString("description");
			if (description == null || description.equals("")
					|| description.equals("null"))
				vh.tv_description.setText("");
			else
				vh.tv_description.setText(description);

			// Reads the nested data.joins count; a missing object or key throws and skips every
			// binding below it for this row.
			int joins = data.getJSONObject("data").getInt("joins");
			vh.tv_count.setText(String.format(
					mContext.getString(R.string.event_times), joins));

			final ImageView iv_album = vh.iv_album;
			Object real_cover = data.getString("icon");
			if (real_cover != null && !real_cover.toString().equals("")) {
				// The cover stays hidden until a callback with this same URL arrives, so a
				// recycled row does not show the previous event's cover.
				iv_album.setTag(real_cover);
				iv_album.setVisibility(View.INVISIBLE);
				AsyncImageLoader.get().loadBitmapNoResize(
						real_cover.toString(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap,
											String imageUrl) {
						if (imageUrl.equals(iv_album.getTag())
								&& imageBitmap != null) {
							iv_album.setVisibility(View.VISIBLE);
							iv_album.setImageBitmap(imageBitmap);
						}
					}
				});
			} else {
				// With no icon, the tag is cleared so any pending load fails the check, and the
				// placeholder drawable is shown.
				iv_album.setTag(null);
				iv_album.setVisibility(View.VISIBLE);
				iv_album.setImageResource(R.drawable.icon_holder);
			}
			// Only type 1 shows the event label sign; any other type removes the sign from the
			// layout.
			if (data.getInt("type") == 1) {
				vh.iv_sign.setVisibility(View.VISIBLE);
				vh.iv_sign.setImageResource(R.drawable.icon_label_event);
			} else
				vh.iv_sign.setVisibility(View.GONE);
		} catch (JSONException e) {
			// After a JSON error, any field not yet set keeps the value from the row's previous
			// use.
			e.printStackTrace();
		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_album;
		TextView tv_count;
		ImageView iv_sign;
		TextView tv_title;
		TextView tv_description;
		ImageView iv_arrow;
		TextView tv_time;
		TextView tv_label;
	}
}
