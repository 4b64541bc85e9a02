/*
 * Process-wide static caches. Bitmaps are kept in memory as soft references, and etags and sub
 * flags live only in memory. Image names are kept in memory and mirrored to .tmp files, and JSON
 * is stored only on disk. Files sit in Env's temp folder as prefix_key.tmp with '-' written as
 * '#', and init() reloads the imageName files into memory by reversing that naming. clearCache()
 * deletes the files and replaces every map. Only the two bitmap methods are synchronized.
 */
package com.sytetec.common;

import android.graphics.Bitmap;
import android.util.Log;

import com.sytetec.util.FileUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class Cache {
	public static  String TAG="Cache";
	/**
	 * SoftReference lets the garbage collector reclaim bitmaps under memory pressure, after which
	 * get() returns null and the image must be loaded again.
	 */
	private static Map<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	private static Map<Integer, String> etagCache = new HashMap<Integer, String>();
	private static Map<Integer, String> imageNameCache = new HashMap<Integer, String>();
	static Map<String, Boolean> subCache = new HashMap<String, Boolean>();
	private static long lastActionUpdateTime=0;
	public static void init(){
		if (Env.get().hasSDCard()) {
			File[] fs = com.sytetec.util.FileUtil.getAllFiles(Env.get()
					.getTempFolder());

			if (fs == null || fs.length <= 0)
				return;
			Log.d(TAG, "initialize cache data, has " + fs.length
					+ " cache file.");
			
			for (File f : fs) {
				// Reverses the file naming, e.g. "imageName_#42.tmp" becomes "imageName_-42" and
				// the key -42. A non-numeric key part throws NumberFormatException out of init().
				String filename = f.getName().replace("#", "-")
						.replace(".tmp", "");
				if (filename.startsWith("imageName")) {
					String[] names = filename.split("_");
					if (names.length == 2 && names[1] != null) {
						imageNameCache.put(Integer.parseInt(names[1]),
								com.sytetec.util.FileUtil.readFile(f));
					}
				}
			}
		}
	}

	public static synchronized Bitmap getImageCacheValue(Integer key) {
		Bitmap bitmap = null;
		try {
			SoftReference<Bitmap> value = imageCache.get(key);
			if (value != null && value.get() != null) {
				bitmap = value.get();
			}
		} catch (Exception e) {
			// If the lookup throws, the entry is replaced with null so the next lookup misses.
			imageCache.put(key, null);
		}
		return bitmap;
	}

	public static synchronized void putImageCache(Integer key, Bitmap value) {
		imageCache.put(key, new SoftReference<Bitmap>(value));
	}

	/**
	 * Reads from disk on every call. Any exception is swallowed and gives null.
	 */
	public static  String getJsonCacheValue(Integer key) {
		String value = null;
		try {
			value = readCacheFromFile("json", key);
		} catch (Exception e) {
		}
		return value;
	}

	public static  void putJsonCache(Integer key, String value) {
		saveCacheToFile("json", key + "", value);
	}

	/**
	 * Etags are held only in memory and are lost when the process ends.
	 */
	public static  String getEtagCacheValue(Integer key) {
		return etagCache.get(key);
	}

	public static  void putEtagCache(Integer key, String value) {
		etagCache.put(key, value);
	}

	public static  String getImageNameCacheValue(Integer key) {
		String value = null;
		try {
			value = imageNameCache.get(key);
		} catch (Exception e) {
			imageNameCache.put(key, null);
		}
		return value;
	}

	/**
	 * The file is written only for a non-null value on an SD card, because saveCacheToFile skips
	 * nulls.
	 */
	public static  void putImageNameCache(Integer key, String value) {
		imageNameCache.put(key, value);
		saveCacheToFile("imageName", key + "", value);
	}

	public static  Boolean getSubCacheValue(String key) {
		try {
			return subCache.get(key);
		} catch (Exception e) {
			subCache.put(key, null);
		}
		return null;
	}

	public static  void putSubCache(String key, Boolean value) {
		subCache.put(key, value);
	}

	private static  void saveCacheToFile(String prefix, String key, String value) {
		if (Env.get().hasSDCard() && key != null && value != null) {
			String fileName = prefix + "_" + key + ".tmp";
			// Negative hashCode keys would put '-' in the name, e.g. key -42 gives "json_-42.tmp",
			// saved as "json_#42.tmp".
			if (fileName.indexOf("-") > -1) {
				fileName = fileName.replace("-", "#");
			}
			File temp = new File(Env.get().getTempFolder());
			if (!temp.exists()) {
				temp.mkdirs();
			}
			// cache tmp文件，为空删除本地文件
			if (value == null) {
				File tmp = new File(Env.get().getTempFolder() + "/"
						+ fileName);
				tmp.deleteOnExit();
			} else {
				com.sytetec.util.FileUtil.writeFile(Env.get()
						.getTempFolder()
						+ "/" + fileName, value.getBytes());
			}
		}
	}

	private static  String readCacheFromFile(String prefix, Integer key) {
		// Builds the name exactly as saveCacheToFile does, so keys round-trip between them.
		String fileName = prefix + "_" + key + ".tmp";
		if (fileName.indexOf("-") > -1) {
			fileName = fileName.replace("-", "#");
		}
		File temp = new File(Env.get().getTempFolder() + "/"
				+ fileName);
		return temp.exists()?
				com.sytetec.util.FileUtil.readFile(temp):null;
	}

	// 清理缓存
	public static  void clearCache() {
		// Without an SD card nothing is cleared, including the in-memory maps.
		if (Env.get().hasSDCard()) {
			File f = new File(Env.get().getTempFolder());
			File[] tmps = f.listFiles();
			if (tmps != null) {
				Log.d(TAG, "Clear Cache files: " + tmps.length);
				for (File tmp : tmps) {
					// Only plain files are deleted, and subfolders are left in place.
					if (tmp.isFile())
						tmp.delete();
				}
			}
			imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
			etagCache = new HashMap<Integer, String>();
			imageNameCache = new HashMap<Integer, String>();
			subCache = new HashMap<String, Boolean>();
			lastActionUpdateTime=0;
			System.gc();

		}
	}
}
