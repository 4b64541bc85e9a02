/*
 * Lays out feedback messages as a two-sided chat: entries whose meta object has a "pcid" key use
 * the left layout, and all others use the right. getItemViewType and getView apply the same test,
 * and getViewTypeCount reports two types, so the list hands back only recycled rows of the
 * matching layout. Each row shows the formatted time, the content and the sender's avatar. The
 * avatar loads asynchronously, and the ImageView's tag decides whether a loaded image is still
 * wanted.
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

public class FeedBackAdapter extends BaseAdapter {
	private List<JSONObject> mData;
	private Context context;
	/**
	 * View type for messages with meta.pcid, drawn with item_feedback_left.
	 */
	private static final int COM_MSG = 0;
	/**
	 * View type for all other messages, including those whose meta cannot be read.
	 */
	private static final int TO_MSG = 1;

	public FeedBackAdapter(Context context, List<JSONObject> mData) {
		this.context = context;
		this.mData = mData;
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
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		JSONObject jo = mData.get(position);
		try{
			if(jo.getJSONObject("meta").has("pcid")){
				return COM_MSG;
			}
			else{
				return TO_MSG;
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when meta is missing or is not an object, so such entries fall on the right
		// side.
		return TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject jo = mData.get(position);
		boolean isComMsg = false;
		try{
			// Must match the test in getItemViewType, or a left layout could be recycled for a
			// right-hand message.
			if(jo.getJSONObject("meta").has("pcid")){
				isComMsg = true;
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		ViewHolder vh;
		// The holder tag is always set when a row is inflated here, so a non-null convertView
		// carries a ViewHolder.
		if (convertView == null) {
			if (isComMsg)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_feedback_left, null);
			else
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_feedback_right, null);

			vh = new ViewHolder();
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			// Records which of the two layouts this holder was built from.
			vh.isComMsg = isComMsg;
			Env.get().setViewScaleLength(vh.iv_avatar,
					DrawableSize.iv_feedback_avatar, DrawableSize.iv_feedback_avatar);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
        // Positions past the end of the list get the row back unfilled.
        if (position < mData.size()) {
			try {
				String time = TimeUtil.getMatchTime(jo.getString("create_time"));
				vh.tv_time.setText(time);
				
				String content = jo.getString("content");
				vh.tv_content.setText(content);

				String image = jo.getJSONObject("sender").getString(
						"avatar");
				// An avatar that is empty or the text "null" shows the placeholder, and its tag
				// turns away a late load for the previous sender.
				if ((image != null) && (!"".equals(image))
						&& (!"null".equals(image))) {
					final ImageView iv_avatar = vh.iv_avatar;
					// The placeholder covers the recycled row until the new avatar arrives.
					iv_avatar.setImageResource(R.drawable.song_cover_default);
					iv_avatar.setTag(image);
					AsyncImageLoader.get().loadBitmapNoResize(
							image, new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Bitmap imageBitmap,
										String imageUrl) {
									// Only a bitmap whose URL matches the current tag is painted;
									// that tag is the avatar string set just above.
									if (imageUrl.equals(iv_avatar
											.getTag().toString())) {
										iv_avatar.setImageBitmap(imageBitmap);
									}
								}
							});
				} else {
					vh.iv_avatar.setImageResource(R.drawable.song_cover_default);
					vh.iv_avatar.setTag(image);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	

	static class ViewHolder {
		public boolean isComMsg = true;
		public ImageView iv_avatar;
		public TextView tv_time;
		public TextView tv_content;
	}
}
