/*
 * Fetches a fresh upload token from the app's API, then posts the file in a hand-built multipart
 * body whose bytes are streamed from disk in 4 KB chunks; any I/O or JSON failure ends in false
 * rather than an exception.
 */
package com.sytetec.wxdiange.utils;

import com.sytetec.util.HttpUtil;
import com.sytetec.wxdiange.common.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {

	private static final String UPLOAD_URL = "http://up.qiniu.com/";

	/**
	 * Uploads the file to Qiniu under key, with an upload token from C.UPTOKEN_API, as
	 * multipart/form-data with the fields token, key and file. Runs on the caller's thread.
	 * 
	 * @return whether Qiniu accepted the file
	 */
	public static boolean uploadImageToQiniu(String localFilePath, String key) {
		try {
			String token = new JSONObject(HttpUtil.doGet(C.UPTOKEN_API, null, null, false, false))
					.getString("uptoken");
			// The timestamp makes the boundary unlikely to occur inside the file bytes.
			String boundary = "----wxdg" + System.currentTimeMillis();
			HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			String head = "--" + boundary + "\r\n";
			// The file part's headers end with a blank line, so the raw bytes written next become
			// the part body; key also serves as that part's filename.
			out.write((head + "Content-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n"
					+ head + "Content-Disposition: form-data; name=\"key\"\r\n\r\n" + key + "\r\n"
					+ head + "Content-Disposition: form-data; name=\"file\"; filename=\"" + key + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(new File(localFilePath));
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The leading CRLF ends the file body, and the trailing "--" marks the last part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// The request completes when the response code is read after the output is closed.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
