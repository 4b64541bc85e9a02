/*
 * Binds a list of JSON song posts to rows of the item_song layout for a list view. getView
 * inflates a row once, keeps its views in a ViewHolder stored as the row's tag, and on every call
 * refills title, distance, sender name and time from the item at that position. The cover first
 * shows a default drawable and is then replaced by a bitmap from AsyncImageLoader. The cover url
 * is kept as the image view's tag, so a late result for a recycled row is dropped.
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
import com.sytetec.util.Util;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.utils.TimeUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SongAdapter extends BaseAdapter {

	private Context mContext;
	private List<JSONObject> items;
	/**
	 * One fade-in animation shared by every row; its duration is set again in each image callback
	 * before it is attached.
	 */
	AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

	public SongAdapter(Context context, List<JSONObject> items) {
		mContext = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the JSON item, so data must be read from the list
		// passed to the constructor.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_song, null);
			vh.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
			// Visibilities are set only when a row is first inflated; recycled rows keep them as
			// they are.
			vh.tv_title.setVisibility(View.VISIBLE);
			vh.tv_distance.setVisibility(View.VISIBLE);
			vh.tv_name.setVisibility(View.VISIBLE);
			vh.tv_time.setVisibility(View.VISIBLE);
			vh.iv_left.setVisibility(View.VISIBLE);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		JSONObject data = items.get(position);
		try {
			JSONObject jSong = data.getJSONObject("song");
			JSONObject jSender = data.getJSONObject("sender");
			String cover = data.getString("cover");
			vh.iv_album.setTag(cover);
			vh.tv_title.setText(new StringBuffer()
					.append(jSong.getString("name")).append("-")
					.append(jSong.getString("artist_name")).toString());
			vh.tv_distance
					.setText(Util.parseDistance(data.getInt("distance")));
			vh.tv_name.setText(jSender.getString("first_name"));
			vh.tv_time
					.setText(TimeUtil.getMatchTime(data.getString("create_time")));
			final ImageView iv_album = vh.iv_album;
			iv_album.setImageResource(R.drawable.song_cover_default);
			AsyncImageLoader.get().loadBitmapNoResize(cover,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap image, String imageUrl) {
							// Compared with the tag because the row may have been rebound to
							// another cover before loading ends; the tag is set just before
							// loading starts, so it is not null here.
							if (imageUrl.equals(iv_album.getTag().toString())) {
								iv_album.setImageBitmap(image);
								alphaAnimation.setDuration(1000l);
								iv_album.setAnimation(alphaAnimation);
							}
						}
					});
		} catch (JSONException e) {
			// A missing or mistyped key stops binding at that point, so later fields keep the
			// values of whatever row this view showed before.
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_album;
		TextView tv_title, tv_distance, tv_name, tv_time;
		ImageView iv_left;
	}
}
