/*
 * Binds JSON song entries to rows showing a cover, the song name and the artist name. getView
 * fills each row from the list given to the constructor. Cover bitmaps come from AsyncImageLoader
 * and are delivered by searching the ListView for the row's tag, so the adapter needs the same
 * ListView it serves. A single fade-in animation object is shared by every row.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeSongAdapter extends BaseAdapter {
	
	private Context mContext;
	private ListView mListView;
	public List<JSONObject> mData = new ArrayList<JSONObject>();
    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	
	public LikeSongAdapter(Context context, List<JSONObject> objects,
			ListView list) {
		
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
		// Falls back to 0 when the entry has no readable id.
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
		
		// Only a null convertView inflates a new row; any recycled view is expected to carry a
		// ViewHolder tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_song, null);
			viewHolder.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_title.setVisibility(View.VISIBLE);
			viewHolder.tv_name.setVisibility(View.VISIBLE);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A position past the list end returns the recycled row unchanged.
		if(position < mData.size()){
			
			try {
				Object url = mData.get(position).get("cover");
				if (url != null && !url.toString().equals("")) {
					// 设置url
					viewHolder.iv_album.setTag("" + url + position);
					Bitmap b = AsyncImageLoader.get().loadBitmapNoResize(url.toString(), new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap image, String imageUrl) {

							// The row is found by rebuilding the same tag; if it has been rebound
							// to another url or position, the lookup returns null and the bitmap
							// is dropped.
							ImageView iv_album = (ImageView) mListView.findViewWithTag(imageUrl + position);
							if (iv_album != null && image != null) {

								iv_album.setImageBitmap(image);
								
								alphaAnimation.setDuration(1000);
								iv_album.setAnimation(alphaAnimation);
							}
						}
					});

					// A bitmap returned at once is shown directly; otherwise the default cover
					// fills in until the callback finds the row.
					if (b == null) {
						viewHolder.iv_album.setImageResource(R.drawable.song_cover_default);
					} else {
						viewHolder.iv_album.setImageBitmap(b);
					}
				}else{
					// Clearing the tag stops a pending callback from finding this row under its
					// earlier url and position.
					viewHolder.iv_album.setTag(null);
					viewHolder.iv_album.setImageResource(R.drawable.song_cover_default);
				}
				
				String title = mData.get(position).getString("name");
				String artist_name = mData.get(position).getString("artist_name");
				viewHolder.tv_title.setText(title);
				viewHolder.tv_name.setText(artist_name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	class ViewHolder {
		
		ImageView iv_album;
		TextView tv_title;
		TextView tv_name;
		
	}

}
