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

/**
 * Lists system notices in rows of item_notice from JSONObjects with "icon", "content" and
 * "create_time".
 */
public class NoticeAdapter extends BaseAdapter {
	private List<JSONObject> mData;
	private Context context;

	public NoticeAdapter(Context context, List<JSONObject> mData) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_notice, null);
			vh = new ViewHolder();
			vh.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			Env.get().setViewScaleLength(vh.iv_avatar,
					DrawableSize.item_notice_avatar_width,
					DrawableSize.item_notice_avatar_height);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		JSONObject jo = mData.get(position);
		try {
			vh.tv_content.setText(jo.getString("content"));
			vh.tv_time.setText(TimeUtil.getMatchTime(jo.getString("create_time")));
			String image = jo.getString("icon");
			final ImageView iv_avatar = vh.iv_avatar;
			// The placeholder is set first, so a recycled row does not keep the previous icon.
			iv_avatar.setImageResource(R.drawable.song_cover_default);
			iv_avatar.setTag(image);
			if (!"".equals(image) && !"null".equals(image)) {
				AsyncImageLoader.get().loadBitmapNoResize(image,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								if (imageBitmap != null
										&& imageUrl.equals(iv_avatar.getTag().toString())) {
									iv_avatar.setImageBitmap(imageBitmap);
								}
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_avatar;
		public TextView tv_content;
		public TextView tv_time;
	}
}
