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
import com.sytetec.wxdiange.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the songs of a tag in rows of item_song from JSONObjects with "cover", "name" and
 * "artist_name".
 */
public class SongListAdapter extends BaseAdapter {

	private Context mContext;
	private List<JSONObject> items;
	AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

	public SongListAdapter(Context context, List<JSONObject> items) {
		mContext = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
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
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_title.setVisibility(View.VISIBLE);
			vh.tv_name.setVisibility(View.VISIBLE);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		JSONObject data = items.get(position);
		try {
			vh.tv_title.setText(data.getString("name"));
			vh.tv_name.setText(data.getString("artist_name"));
			String cover = data.getString("cover");
			final ImageView iv_album = vh.iv_album;
			// The tag holds the cover this row wants now, so a late image for a reused row is
			// dropped.
			iv_album.setTag(cover);
			iv_album.setImageResource(R.drawable.song_cover_default);
			AsyncImageLoader.get().loadBitmapNoResize(cover,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap image, String imageUrl) {
							if (image != null && imageUrl.equals(iv_album.getTag().toString())) {
								iv_album.setImageBitmap(image);
								alphaAnimation.setDuration(1000l);
								iv_album.setAnimation(alphaAnimation);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_album;
		TextView tv_title, tv_name;
	}
}
