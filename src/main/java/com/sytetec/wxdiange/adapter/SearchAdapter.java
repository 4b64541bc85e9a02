/*
 * Binds JSON search hits to rows showing a song name and an artist, both URL-decoded as UTF-8. A
 * hit whose song_id is "-1" is shown as the no-result message, with the artist line hidden.
 */
package com.sytetec.wxdiange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytetec.util.Util;
import com.sytetec.wxdiange.R;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class SearchAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<JSONObject> items;

	public SearchAdapter (Context context, List<JSONObject> objects) {

		this.mContext = context;
		this.items = objects;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		
		if(convertView != null && convertView.getTag() != null){
			vh = (ViewHolder) convertView.getTag();
		}else{
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, null);
            vh.title = (TextView)convertView.findViewById(R.id.item_sarch_title);
            vh.desc = (TextView) convertView.findViewById(R.id.item_search_description);
            convertView.setTag(vh);
		}

		if(position < items.size()){
			try {
				// A song_id of "-1" marks a placeholder entry; the description is made INVISIBLE,
				// so the row keeps its height.
				if(items.get(position).getString("song_id").equals("-1")){
					vh.title.setText(R.string.search_no_result);
                    vh.desc.setVisibility(View.INVISIBLE);
				}else{
					// Names arrive URL-encoded, so "a+b" decodes to "a b"; a decode or key failure
					// is caught and logged, leaving the row's earlier text.
					String title = URLDecoder.decode(items.get(position).getString("song_name"),"UTF-8");
					String desc = URLDecoder.decode(items.get(position).getString("artist_name"), "UTF-8");
					// The title passes through Util.cutString with a limit of 15; the artist is
					// shown in full.
					vh.title.setText(Util.cutString(title, 15));
                    vh.desc.setText(desc);
                    // Visibility is restored because a recycled row may have shown the
                    // placeholder.
                    vh.desc.setVisibility(View.VISIBLE);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		return convertView;
	}
	
	public final class ViewHolder{
        public TextView title;
        public TextView desc;
    }
}
