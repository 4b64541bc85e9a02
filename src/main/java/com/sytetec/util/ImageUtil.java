/*
 * Bitmap helpers that cut a bitmap to a fixed size, round-trip it through JPEG compression, or
 * save it as a JPEG in Env's temp folder.
 */
package com.sytetec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sytetec.common.Env;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	/**
	 * Asks Util.resizeBitmap for a size whose shorter side equals the target, keeping the aspect
	 * ratio, then keeps the top-left width by height region. For a 200x400 source and a 100x100
	 * target, rate is 2, the request is 100x200, and the top 100 rows are kept. Both the source
	 * and the intermediate bitmap are recycled, so callers must not use srcBitmap afterwards.
	 */
	public static Bitmap cutBitmap(Bitmap srcBitmap,int width,int height){
		Bitmap ret = null;
		int bw = 0;
		int bh = 0;
		if (srcBitmap != null) {
			bw = srcBitmap.getWidth();
			bh = srcBitmap.getHeight();
			Bitmap retb;
			if (bw < bh) {
				float rate = (float)bh / bw;
				retb = Util.resizeBitmap(srcBitmap, width, width*rate);
			}else{
				float rate = (float)bw / bh;
				retb = Util.resizeBitmap(srcBitmap, height*rate, height);
			}			
			ret = Bitmap.createBitmap(retb, 0, 0, width, height, null, false);   
			srcBitmap.recycle();
			retb.recycle();
		}
		return ret;
	}
	
	private Bitmap cropBitmap(Bitmap srcBitmap,int width,int height){
		Bitmap ret = null;
		int bw = 0;
		int bh = 0;
		float pecent = 0.0f;
		if (srcBitmap != null) {
			bw = srcBitmap.getWidth();
			bh = srcBitmap.getHeight();
			pecent = (float)bw / bh;
		}
		return ret;
	}
	
    /**
     * format is used as the JPEG quality, 0 to 100; the result is a newly decoded bitmap, or bm
     * itself if anything throws.
     */
    public static Bitmap compress(Bitmap bm, int format) {
    	ByteArrayOutputStream baos = null;
        Bitmap bitmap = bm;
		try {
			baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, format, baos);
			byte[] buf = baos.toByteArray();
			baos.flush();
			bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}
        return bitmap;
    }
    
    public static String saveToFile(Bitmap bitmap,String fileName){
    	// The path is returned even when writing failed.
    	File bitmapFile = new File(Env.get().getTempFolder() + "/" + fileName);
    	try {
			FileOutputStream fos = new FileOutputStream(bitmapFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapFile.getPath();
    }
}
