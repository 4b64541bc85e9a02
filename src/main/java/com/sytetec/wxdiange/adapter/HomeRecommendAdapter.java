/*
 * Binds a list of JSON recommendation items to grid cells that show a square cover, a title and an
 * optional corner label. getView reuses a cell's ViewHolder when the recycled view carries one,
 * and sizes new cells once through Env from the screen width and DrawableSize values. It then
 * fills the text, starts an asynchronous cover load and picks the label from the item's type and
 * nested tag. Items are read from the list given to the constructor, which the adapter keeps by
 * reference.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecommendAdapter extends BaseAdapter{
	
	Context mContext;
	List<JSONObject> items;
	
	
	public HomeRecommendAdapter(Context context, List<JSONObject> items){
		this.mContext = context;
		this.items = items;
		
	}	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the JSON object, so a caller that needs the item
		// must index the list it passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;

		// A recycled view is reused only when it carries a holder in its tag; otherwise a fresh
		// cell is inflated and measured.
		if(convertView != null && convertView.getTag() != null){
			vh = (ViewHolder) convertView.getTag();
		}else{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_recommend, null);
			vh.layout_cover = convertView.findViewById(R.id.layout_cover);
			vh.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			vh.iv_sign = (ImageView) convertView.findViewById(R.id.iv_sign);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// Sizing runs only for new cells, so recycled cells keep the square set here, passed
			// half the screen width; a 1080-pixel-wide screen gives 540.
			Env.get().setViewSquareLength(vh.layout_cover, Env.get().getScreenWidth() / 2);
			Env.get().setViewScalePadding(vh.layout_cover, DrawableSize.iv_recommend_cover_padding);
			Env.get().setViewSquareLength(vh.iv_cover, Env.get().getScreenWidth() / 2);			
			Env.get().setViewScaleLength(vh.iv_sign, DrawableSize.icon_recommend_sign_width,
					DrawableSize.icon_recommend_sign_height);
			Env.get().setViewMargin(vh.iv_sign, Env.get().getScaleLength(DrawableSize.icon_recommend_sign_left),
					Env.get().getScaleLength(DrawableSize.icon_recommend_sign_top));
			convertView.setTag(vh);
		}

		// A missing key throws JSONException, which is only logged; fields set before the failing
		// read keep their new values, and the rest keep what the recycled cell showed.
		try {
			final JSONObject data = items.get(position);
			vh.tv_title.setText(data.getString("title"));
			vh.tv_name.setText(data.getString("title"));

			final ImageView iv_cover = vh.iv_cover;
			String cover = data.getString("icon");
			int type = data.getInt("type");
			if (cover != null && !cover.equals("")) {
				// 设置url
				iv_cover.setTag(cover);
				// The cover stays hidden until its bitmap arrives, so a recycled cell does not
				// show the previous item's image meanwhile.
				iv_cover.setVisibility(View.INVISIBLE);
				AsyncImageLoader.get().loadBitmapNoResize(cover, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap image, String imageUrl) {
						// The tag holds the url of the latest bind; if the cell was rebound to
						// another url before this load finished, the result is ignored. A null
						// bitmap leaves the cover invisible.
						if (imageUrl.equals(iv_cover.getTag())) {
							if(image != null){
								iv_cover.setVisibility(View.VISIBLE);
								iv_cover.setImageBitmap(image);
							}
						}
					}
				});
			}else{
				// Clearing the tag makes any pending callback for the cell's earlier url fail the
				// equals check.
				iv_cover.setTag(null);
				iv_cover.setVisibility(View.VISIBLE);
				iv_cover.setImageResource(R.drawable.icon_holder);
			}
			// Type 1 shows the label_huodong drawable; type 2 reads data.tag, where 2 gives
			// label_new, 1 gives label_hot and any other value hides the sign; any other type also
			// hides it.
			if(type == 1){
				vh.iv_sign.setVisibility(View.VISIBLE);	
				vh.iv_sign.setImageResource(R.drawable.label_huodong);
			}else if(type == 2 ){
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
			}else{
				vh.iv_sign.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Caches the cell's child views so findViewById runs only once per inflated cell.
	 */
	public final class ViewHolder{
		public View layout_cover;
		public ImageView iv_cover;
		public ImageView iv_sign;
		public TextView tv_name;
        public TextView tv_title;
	}

}
