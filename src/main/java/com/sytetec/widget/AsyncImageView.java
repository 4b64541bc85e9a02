/*
 * An ImageView that shows a default image until a bitmap for its url arrives from
 * AsyncImageLoader. setUrl and setPaused both lead into reload, which shows the loader's immediate
 * return if it has one and the default image otherwise. The callback swaps in the fetched bitmap
 * later. The callback and default images are scaled by Util.resizeBitmap to the size given in
 * setSize, so that size should be set before loading.
 */
package com.sytetec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.util.Util;

public class AsyncImageView extends ImageView {
    boolean isLoaded = false;
    int defaultBitmap = com.sytetec.common.R.drawable.empty;
    String url;
    float width, height;
    boolean pause = false;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDefaultImage();
    }

    
    public void setUrl(String url) {
        // Only a changed url triggers anything; passing the same url again is ignored.
        if (this.url == null || !this.url.equals(url)) {
            this.url = url;
            // While paused, the new url is stored but not loaded until setPaused(false).
            if(!pause){
            	reload();
            }
        }
    }

    public void setPaused(boolean pause){
    	this.pause=pause;
    	// Resuming reloads even when the url has not changed since pausing.
    	if(!pause){
    		reload();
    	}
    }
    
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void reload() {
        // A null or empty url falls back to the default image without calling the loader.
        if (url == null || url.equals("")) {
            loadDefaultImage();
        } else {
            this.setTag(url);
            Bitmap cacheImage = AsyncImageLoader.get().loadBitmapNoResize(url,
                    new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            // only update the view if it is still visible and still shows this url
                            if (isShown() && imageUrl.equals(url))
                                AsyncImageView.this.setImageBitmap(Util
                                        .resizeBitmap(bitmap,
                                                AsyncImageView.this.width,
                                                AsyncImageView.this.height));
                        }
                    });
            // A null return means the bitmap is not available yet, so the default shows until the
            // callback fires.
            if (cacheImage == null) {
                loadDefaultImage();
            } else {
                // This bitmap is set as returned, without the setSize scaling used elsewhere.
                setImageBitmap(cacheImage);
            }
        }
    }

    public void loadDefaultImage() {
        setDefaultImageResource(defaultBitmap);
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
        setImageBitmap(Util.resizeBitmap(bitmap, width, height));
    }

    public void setDefaultImageDrawable(Drawable drawable) {
        setImageBitmap(Util.resizeBitmap(drawable, width, height));
    }

    public void setDefaultImageResource(int rid) {
        setImageBitmap(Util.resizeBitmap(rid, width, height));
    }
}
