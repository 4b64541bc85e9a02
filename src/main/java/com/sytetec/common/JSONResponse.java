/*
 * JSONResponse reads an HTTP response once, in its constructor, and keeps the status code, all
 * headers, the first ETag and the full body as text. Gzip bodies are unpacked first. Only on
 * status 200 is the body parsed, as a JSON array or object depending on its first character. Any
 * read or parse failure is logged and leaves the remaining fields at their defaults.
 */
package com.sytetec.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONResponse {
	
	public JSONResponse(HttpResponse response) {
		// A null response leaves the status code 0, so isOk is false.
		if (response != null) {
			StringBuffer result = new StringBuffer();
			responseCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					InputStream is = entity.getContent();
					// Decompresses when the Content-Encoding header value contains "gzip"
					// anywhere.
					if (entity.getContentEncoding() != null
							&& entity.getContentEncoding().getValue()
									.contains("gzip")) {
						is = new GZIPInputStream(is);
					}
					BufferedReader in = new BufferedReader(
							new InputStreamReader(is));
					String line = "";
					Header[] matchHeaders = response.getAllHeaders();
					for (Header h : matchHeaders) {
						headers.add(new BasicNameValuePair(h.getName(), h
								.getValue()));
					}
					Header[] etags = response.getHeaders("ETag");
					if (etags != null && etags.length > 0) {
						etag = etags[0].getValue();
					}
					// readLine drops line breaks, so lines are joined with no separator; this is
					// harmless to JSON but changes multi-line text.
					while ((line = in.readLine()) != null) {
						result.append(line);
					}
					in.close();
					content = result.toString();
					if (responseCode == 200) {
						// Only the first character decides the type; a body with leading
						// whitespace or any other start is parsed as neither.
						if (content.startsWith("[")) {
							isJSONArray = true;
							jsonArray = new JSONArray(content);
						} else if (content.startsWith("{")) {
							isJSONObject = true;
							jsonObject = new JSONObject(content);
						}
					}
				} catch (Exception e) {
					Log.e("HttpResponse", e.getMessage(), e);
				}
			}
		}
	}

	private int responseCode;

	public int getResponseCode() {
		return responseCode;
	}

	private String content;

	public String getContent() {
		// Never returns null; a missing or unread body yields the empty string.
		if (content == null) {
			content = "";
		}
		return content;
	}

	private List<NameValuePair> headers = new ArrayList<NameValuePair>();

	public List<NameValuePair> getHeaders() {
		return headers;
	}
	
	public boolean isOk() {
		return responseCode == 200;
	}

	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}

	private String etag;

	public String getEtag() {
		return etag;
	}
	
	private boolean isJSONObject;
	
	public boolean isJSONObject() {
		return isJSONObject;
	}
	
	private boolean isJSONArray;
	
	public boolean isJSONArray() {
		return isJSONArray;
	}
	
	private JSONObject jsonObject;
	
	public JSONObject getJsonObject() {
		return jsonObject;
	}
	
	private JSONArray jsonArray;
	
	public JSONArray getJsonArray() {
		return jsonArray;
	}
}
