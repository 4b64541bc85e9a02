/*
 * Binds a list of JSON templates to grid cells of the item_template layout, each showing a
 * thumbnail, a marker for the current template and a new badge. Cells are inflated and sized once,
 * with their views kept in a ViewHolder as the tag. Every bind hides the thumbnail and marker,
 * sets the badge from is_new, and asks AsyncImageLoader for the thumbnail. The thumbnail url is
 * stored as the image tag, and only a callback whose url still matches reveals the image. When the
 * id equals the current id given to the constructor, that callback also reveals the marker.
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

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.Env;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.common.C;
import com.sytetec.wxdiange.common.DrawableSize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateAdapter extends BaseAdapter {
	private Context mContext;
	private List<JSONObject> items;
	/**
	 * Id of the template to mark; compared with each item's id when its thumbnail arrives.
	 */
	private int current;
	AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

	public TemplateAdapter(Context context, List<JSONObject> items, int currentId) {
		mContext = context;
		this.items = items;
		current = currentId;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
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
					R.layout.item_template, null);
			vh.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			vh.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			vh.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);
			// three thumbnails per row, height scaled from the width
			Env.get().setViewLength(
					vh.iv_image,
					(Env.get().getScreenWidth() - 20) / 3,
					(int) ((Env.get().getScreenWidth() - 20) / 3 * C.template_rate));
			Env.get().setViewSquareScaleLength(vh.iv_tag, DrawableSize.iv_tag_current_width);
			Env.get().setViewSquareScaleLength(vh.iv_new, DrawableSize.iv_label_new_width);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ImageView iv_image = vh.iv_image;
		ImageView iv_tag = vh.iv_tag;
		JSONObject template = items.get(position);
		// Both stay hidden until a matching bitmap arrives, so a reused cell never shows the
		// previous thumbnail or marker; with an empty thumbnail url they stay hidden.
		vh.iv_image.setVisibility(View.GONE);
		vh.iv_tag.setVisibility(View.GONE);
		try {
			// Final so the callback below can still compare it with current after getView has
			// returned.
			final int id=template.getInt("id");
			boolean isNew = template.getBoolean("is_new");
			if (isNew) {
				vh.iv_new.setVisibility(View.VISIBLE);
			} else {
				vh.iv_new.setVisibility(View.GONE);
			}
			String thumbnail = template.getString("thumbnail");
			iv_image.setTag(thumbnail);
			if (thumbnail != null && !thumbnail.equals("")) {
				AsyncImageLoader.get().loadBitmapNoResize(thumbnail,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap image, String imageUrl) {
								// A null bitmap, or one for a url the cell no longer shows, leaves
								// both image and tag as they are.
								if (iv_image != null && image != null && imageUrl.equals(iv_image.getTag())) {
									iv_image.setVisibility(View.VISIBLE);
									iv_image.setImageBitmap(image);
									alphaAnimation.setDuration(1000l);
									iv_image.setAnimation(alphaAnimation);
									// With a current id of 5, only the cell whose id is 5 shows
									// the marker, and only once its image has loaded.
									if(id==current) iv_tag.setVisibility(View.VISIBLE);
									else iv_tag.setVisibility(View.GONE);
								}
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView iv_image;
		public ImageView iv_tag;
		public ImageView iv_new;
	}
}
