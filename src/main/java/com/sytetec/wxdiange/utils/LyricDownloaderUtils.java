/*
 * Fetches a file over HTTP into a folder on external storage, skipping the network when the target
 * file is already there; the integer result tells the caller which of the three outcomes happened.
 */
package com.sytetec.wxdiange.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LyricDownloaderUtils {

	/**
	 * The players read the file back from "mnt/sdcard/" + dirPath + fileName.
	 */
	private static final String SDCARD = "mnt/sdcard/";

	/**
	 * Downloads url to SDCARD + dirPath + fileName. Runs on the caller's (worker) thread.
	 * 
	 * @return -1 on failure, 0 when downloaded, 1 when the file already exists
	 */
	public int downFile(String url, String dirPath, String fileName) {
		File dir = new File(SDCARD + dirPath);
		File file = new File(dir, fileName);
		if (file.exists()) {
			return 1;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 reply returns before any folder or file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			// The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
			// throws and the catch returns -1.
			dir.mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The finally block still closes both streams after this return.
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			// A partial file would count as present next time.
			file.delete();
			return -1;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
