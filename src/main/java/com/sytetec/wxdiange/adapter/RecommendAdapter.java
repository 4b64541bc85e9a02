/*
 * Binds JSON recommendation items to card rows showing creation time, title, description, a
 * delivery count, a cover and a new or hot sign. New cards are inflated once and their image views
 * are scaled through Env with DrawableSize values; recycled cards reuse the ViewHolder in their
 * tag. Each bind reads fields from the item and its nested data object. It also starts an
 * asynchronous cover load whose result is applied only while the cover's tag still matches its
 * url.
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

public class RecommendAdapter extends BaseAdapter{
	Context mContext;
	List<JSONObject> items;
	
	public RecommendAdapter(Context context, List<JSONObject> items) {
		this.mContext = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSON item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;

		// A recycled view is reused only when its tag holds a holder; otherwise a new card is
		// inflated and scaled once.
		if(convertView != null && convertView.getTag() != null){
			vh = (ViewHolder) convertView.getTag();
		}else{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_card, null);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
			vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			vh.iv_sign = (ImageView) convertView.findViewById(R.id.iv_sign);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
			vh.iv_arrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
			vh.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			Env.get().setViewScaleLength(vh.iv_album, DrawableSize.card_recommend_album_width,
					DrawableSize.card_recommend_album_height);
			Env.get().setViewScaleLength(vh.iv_arrow, DrawableSize.icon_arrow_width, DrawableSize.icon_arrow_height);
			Env.get().setViewScaleLength(vh.iv_sign, DrawableSize.icon_label_width, DrawableSize.icon_label_height);
			Env.get().setViewMargin(vh.iv_sign, Env.get().getScaleLength(DrawableSize.icon_sign_margin_left),
					Env.get().getScaleLength(DrawableSize.icon_sign_margin_top));
			convertView.setTag(vh);
		}
		
		// items.get runs outside the try, so a position past the list end throws instead of being
		// logged.
		final JSONObject data = items.get(position);
		try {
			vh.tv_label.setText(R.string.read_recomend);
			// create_time is passed through TimeUtil.getMatchTime before display.
			String time = data.getString("create_time");
			time = TimeUtil.getMatchTime(time);
			vh.tv_time.setText(time);	
			vh.tv_title.setText(data.getString("title"));
			
			String des  = data.getString("description");
			// Android's JSONObject.getString returns the text "null" for a JSON null, so that text
			// is treated like an empty description and clears the field.
			if(des != null && !"".equals(des) && !"null".equals(des)){
				vh.tv_description.setText(des);
			}else{
				vh.tv_description.setText("");
			}
			
			final ImageView iv_cover = vh.iv_album;
			// Reads data.song.delivery_times and formats it into the delivery_times string
			// resource; a missing key here ends the bind before the cover and sign are set.
			vh.tv_count.setText(String.format(mContext.getString(R.string.delivery_times), data.getJSONObject("data").getJSONObject("song").getInt("delivery_times")));
			String cover = data.getString("icon");
			if (cover != null && !cover.equals("")) {
				iv_cover.setTag(cover);
				// Hidden until the matching bitmap arrives; a null bitmap leaves it hidden.
				iv_cover.setVisibility(View.INVISIBLE);
				AsyncImageLoader.get().loadBitmapNoResize(cover, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap image, String imageUrl) {
						if (imageUrl.equals(iv_cover.getTag())) {
							if(image != null){
								iv_cover.setVisibility(View.VISIBLE);
								iv_cover.setImageBitmap(image);
							}
						}
					}
				});
				
			}else{
				// A null tag makes pending loads for the card's old url fail the equals check.
				iv_cover.setTag(null);
				iv_cover.setVisibility(View.VISIBLE);
				iv_cover.setImageResource(R.drawable.icon_holder);
			}
		
			// A tag of 2 shows label_new, 1 shows label_hot, and any other value hides the sign.
			int tag = data.getJSONObject("data").getInt("tag");
			if(tag == 2){
				vh.iv_sign.setVisibility(View.VISIBLE);
				vh.iv_sign.setImageResource(R.drawable.label_new);
			}else if(tag ==1){
				
				vh.iv_sign.setVisibility(View.VISIBLE);
				vh.iv_sign.setImageResource(R.drawable.label_hot);
			}else{
				vh.iv_sign.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	public final class ViewHolder{
		TextView tv_description;
		TextView tv_time;
		ImageView iv_album;
		TextView tv_count;
        TextView tv_title;
        ImageView iv_sign;
        ImageView iv_arrow;
        TextView tv_label;
	}
}
