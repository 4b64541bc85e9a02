/*
 * Persists one bitmap as a lossless image file under the environment's temporary directory.
 */
package com.sytetec.wxdiange.utils;

import android.graphics.Bitmap;

import com.sytetec.common.Env;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Writes the bitmap as PNG to Env.getTempFolder() + fileName + ".png", replacing any earlier
	 * file.
	 */
	public static void saveMyBitmap(Bitmap bitmap, String fileName) throws IOException {
		FileOutputStream fos = new FileOutputStream(Env.get().getTempFolder() + fileName + ".png");
		try {
			// PNG is lossless, so the quality value 100 has no effect; the stream is closed in
			// finally even if compression throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
