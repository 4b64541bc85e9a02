/*
 * Binds JSON play-record entries to rows showing a cover, "name-artist" text, a play count and a
 * formatted creation time. Rows are inflated from the song row layout with three text views made
 * visible, cached in a ViewHolder, and filled in getView. Covers load through AsyncImageLoader and
 * reach their row by a ListView lookup on a url-plus-position tag, so the adapter must be given
 * the ListView it serves.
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
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAdapter extends BaseAdapter {
	
	private Context mContext;
	private ListView mListView;
	public List<JSONObject> mData = new ArrayList<JSONObject>();
	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	
	public RecordAdapter(Context context, List<JSONObject> objects, ListView list){
		
		this.mContext = context;
		this.mData = objects;
		this.mListView = list;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when the entry lacks a readable id.
		long id = 0;
		try {
			id = mData.get(position).getLong("id");
		} catch (JSONException e) {
		}
		
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_song, null);
			viewHolder.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// These three text views of the song row layout are made visible once, at inflation.
			viewHolder.tv_title.setVisibility(View.VISIBLE);
			viewHolder.tv_times.setVisibility(View.VISIBLE);
			viewHolder.tv_time.setVisibility(View.VISIBLE);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(position < mData.size()){
			try {
				Object url = mData.get(position).get("cover");
				if (url != null && !url.toString().equals("")) {
					// 设置url
					viewHolder.iv_album.setTag("" + url + position);
					Bitmap b = AsyncImageLoader.get().loadBitmapNoResize(url.toString(), new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap image, String imageUrl) {

							ImageView iv_album = (ImageView) mListView.findViewWithTag(imageUrl + position);
							if (iv_album != null && image != null) {
								iv_album.setImageBitmap(image);
								
								// The same animation object is set to 1000 ms and attached to each
								// row that receives a bitmap.
								alphaAnimation.setDuration(1000);
								iv_album.setAnimation(alphaAnimation);
							}
						}
					});

					if (b != null) {
						viewHolder.iv_album.setImageBitmap(b);
					} else {
						viewHolder.iv_album.setImageResource(R.drawable.song_cover_default);
					}
				}
				// Song name and artist come from the nested song object; with name X and artist Y
				// the title reads X-Y.
				String title = mData.get(position).getJSONObject("song").getString("name");
				String artist_name = mData.get(position).getJSONObject("song").getString("artist_name");
				String times = mData.get(position).getString("play_times");
				String time = mData.get(position).getString("create_time");
				StringBuffer sb = new StringBuffer();
				sb.append(title).append("-").append(artist_name);
				viewHolder.tv_title.setText(sb);
				// play_times is read as a string and inserted into the play_times string resource.
				viewHolder.tv_times.setText(String.format(mContext.getString(R.string.play_times), times));
				viewHolder.tv_time.setText(TimeUtil.getMatchTime(time));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	class ViewHolder {
		
		ImageView iv_album;
		TextView tv_title;
		TextView tv_times;
		TextView tv_time;
		
	}
	
}
