/*
 * Loads bitmaps for URLs on a pool of three worker threads and delivers each result to a callback
 * through a Handler. loadBitmap first looks in Cache under the URL's hashCode. On a hit it returns
 * the bitmap and also posts it to the callback. On a miss it returns null and runs a task that
 * decodes the image from a local file, or from Util.getBitmapFromUrl, then caches it and posts it
 * back. Between lock() and unlock(), new tasks wait in a queue instead of running, and unlock()
 * submits them in order.
 */
package com.sytetec.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Handler;
import android.util.Log;

import com.sytetec.util.Util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncImageLoader {
	private static AsyncImageLoader instance;
	private static String TAG=AsyncImageLoader.class.getName();
	private ExecutorService executorService=Executors.newFixedThreadPool(3);
	/**
	 * Handler() binds to the Looper of the thread that first calls get(), so that thread must have
	 * a Looper; every callback runs on it.
	 */
	private final Handler handler=new Handler();
	private BlockingQueue<Runnable> taskQueue=new LinkedBlockingQueue<Runnable>();
	private boolean lock=false;
	
	private AsyncImageLoader(){}
	
	public static AsyncImageLoader get(){
		if(instance==null)instance=new AsyncImageLoader();
		return instance;
	}
    public Bitmap loadBitmapNoResize(final String imageUrl, final ImageCallback callback){
    	return loadBitmap(imageUrl, callback, false);
    }
	 
    public Bitmap loadBitmap(final String imageUrl, final ImageCallback callback){
    	return loadBitmap(imageUrl, callback, true);
    }
	/**
	 * Cache entries are keyed by imageUrl.hashCode(), not by the full URL, so lookups and stores
	 * match on the hash alone.
	 */
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback callback, final boolean isResize) {
		Bitmap image = Cache.getImageCacheValue(imageUrl.hashCode());
		if (image != null) {
			final Bitmap cachedImage = image;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.imageLoaded(cachedImage, imageUrl);
					}
				}
			});
		}else {
			Runnable task=new Runnable() {
				@Override
				public void run() {
					try {
						final Bitmap bitmap = loadImageFromUrl(imageUrl, isResize);
						// A null result is not cached, so a later call for the same URL tries
						// again, but the callback still receives the null.
						if (bitmap != null){
							Cache.putImageCache(imageUrl.hashCode(), bitmap);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.imageLoaded(bitmap, imageUrl);
								}
							}
						});
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};
			// While locked, tasks are only queued, so none of their callbacks fire until unlock().
			if(lock){
				taskQueue.add(task);
			}else{
				executorService.submit(task);
			}

		}
		return image;
	}
	/**
	 * Decoding order: sampled decode of the local file, then a full decode of the same file, then
	 * Util.getBitmapFromUrl. Without an SD card only the last is tried.
	 */
	public Bitmap loadImageFromUrl(String imageUrl,boolean isResize) {
		try {
			Bitmap bitmap=null;
			if (Env.get().hasSDCard()) {
				Options opt = new Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				Options optTemp=new Options();
				// With inJustDecodeBounds the first decode only fills outWidth and outHeight and
				// allocates no pixels.
				optTemp.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(
						Util.getFileFromUrl(imageUrl), optTemp);
				if (optTemp.outWidth > Env.get().getScreenWidth()
						&& Env.get().getScreenWidth() > 0) {
					// Integer division, e.g. outWidth 1440 on a 480-wide screen gives inSampleSize
					// 3, which BitmapFactory may round down to a power of two.
					opt.inSampleSize = optTemp.outWidth / Env.get().getScreenWidth();
				}
				bitmap=BitmapFactory.decodeFile(
						Util.getFileFromUrl(imageUrl), opt);
				if(bitmap==null){
					// A failed sampled decode clears the in-memory name entry; with a null value
					// nothing is written to disk.
					Cache.putImageNameCache(imageUrl.hashCode(), null);
					bitmap=BitmapFactory.decodeFile(
							Util.getFileFromUrl(imageUrl));
				}
				if(bitmap==null){
					bitmap=Util.getBitmapFromUrl(imageUrl);
				}
			}else{
				bitmap=Util.getBitmapFromUrl(imageUrl);
			}
			// Resizing uses getIconWidth() for both sides, so the target box is square.
			if(isResize){
				bitmap=Util.resizeBitmap(bitmap, Env.get().getIconWidth(),
						Env.get().getIconWidth());
			}
			return bitmap;
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
	public void lock(){
		lock=true;
	}
	public void unlock(){
		// The flag is cleared before the queue is drained, so calls made during the drain are
		// submitted directly.
		lock=false;
		this.doTask();
	}
	private void doTask(){
		// take() follows a size check, so it does not wait on an empty queue here.
		while(taskQueue.size()>0){
			try {
				executorService.submit(taskQueue.take());
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage(),e);
			}
		}
	}
	public static interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
