/*
 * Sends GET and POST requests through Apache HttpClient and returns the response body as a String.
 * Every request goes through doRequest, which retries on exceptions and stores the "sessionid"
 * cookie in Env. syncCookie copies that cookie into the WebView CookieManager, so it only has an
 * effect after a request has stored one. The caching doGet keys a body cache and an ETag cache by
 * the URL's hashCode, sends the stored ETag as If-None-Match when asked, and falls back to the
 * cached body when the request fails or returns 304.
 */
package com.sytetec.util;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sytetec.common.C;
import com.sytetec.common.Cache;
import com.sytetec.common.Env;
import com.sytetec.common.JSONResponse;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class HttpUtil {
	public static String TAG = "HttpUtil";
	
	/**
	 * 遵循HTTP协议的ＰＯＳＴ请求
	 * @param url
	 * @param postParameters
	 * @return
	 */
	public static String doPost(String url, List<NameValuePair> postParameters, List<NameValuePair> params) {
		// Each entry of params becomes a request header, postParameters become a UTF-8 form body,
		// and a null response from doRequest yields an empty string.
		Log.d("Util.doPost", "Start to access URL : " + url);
	    HttpPost request = new HttpPost(url);
		if (params != null) {
			for (NameValuePair param : params) {
				request.addHeader(param.getName(), param.getValue());
			}
		}
	    JSONResponse jsonResponse = null;

	    try {
	        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
	        request.setEntity(formEntity);
	        jsonResponse = doRequest(request, url, false);
	        if (jsonResponse == null) {
				return "";
			}
	    }catch (UnsupportedEncodingException e) {
	    	Log.e(TAG, e.getMessage(), e);
	    }
	    return jsonResponse.getContent();
	}	
	
	/**
	 * JSON数据的POST请求
	 * @param url
	 * @param postParameters
	 * @return
	 */
	public static String doPost(String url, JSONObject postParameters, List<NameValuePair> params) {
		Log.d("Util.doPost", "Post JSON URL : " + url);
	    HttpPost request = new HttpPost(url);
		if (params != null) {
			for (NameValuePair param : params) {
				request.addHeader(param.getName(), param.getValue());
			}
		}
		// addHeader appends rather than replaces, so a caller header with either name is sent
		// alongside these.
		request.addHeader("Accept", "application/json");
		request.addHeader("Content-Type", "application/json");
	    JSONResponse jsonResponse = null;
		try {
			StringEntity formEntity = new StringEntity(postParameters.toString(), "UTF-8");
			request.setEntity(formEntity);
			jsonResponse = doRequest(request, url, false);
			if (jsonResponse == null) {
				return "";
			}
		}catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	    return jsonResponse.getContent();
	}		
	
	public static String doGet(String url, List<NameValuePair> param) {
		// No query parameters are appended; the list only supplies headers.
		return doGet(url, null, param);
	}
	
    /**
     * 遵循HTTP协议的ＧＥＴ请求
     * @param url
     * @param postParameters
     * @return
     */
	public static String doGet(String url, List<NameValuePair> postParameters, List<NameValuePair> param) {
		Log.d("Util.doGet", "Start to access URL : " + url);
		// Caches the response but sends no If-None-Match header.
		return doGet(url, postParameters, param, true, false);
    }
	
	/**
	 * GET request that falls back to the cached response when the request fails
	 * or the server answers 304 with an ETag check.
	 */
	public static String doGet(String url, List<NameValuePair> postParameters, List<NameValuePair> param, boolean isCache, boolean isEtag) {
		if (postParameters != null) {
			for (NameValuePair p : postParameters) {
				String name = p.getName();
				String value = URLEncoder.encode(p.getValue());
				
				if(url.indexOf("?")>-1){
					url += "&" + name + "=" + value;
				}else{
					url += "?" + name + "=" + value;
				}
			}		
		}	
		
        HttpGet httpGet = new HttpGet();
        JSONResponse jsonResponse = null;
        try {
	        httpGet.setURI(new URI(url));
	        httpGet.addHeader("Accept-Encoding", "gzip");
			if (param != null) {
				for (NameValuePair p : param) {
					httpGet.addHeader(new BasicHeader(p.getName(), p.getValue()));
				}
			}
	        jsonResponse = doRequest(httpGet, url, isEtag);

	        if (jsonResponse == null) {
	        	// The key is the hash of the final URL including the query, so different
	        	// parameters are cached separately; with no response at all, the cached body or an
	        	// empty string is returned.
	        	String ret = Cache.getJsonCacheValue(url.hashCode());
	        	if (ret != null) {
					return ret;
				}else{
					return "";
				}
			}else if(isEtag && jsonResponse.getResponseCode() == 304){
	          	if (Cache.getJsonCacheValue(url.hashCode()) != null) {
	          		return Cache.getJsonCacheValue(url.hashCode());
				}else{
					// A 304 with nothing cached has no body to return, so the request is repeated
					// without any If-None-Match header and its body stored.
					httpGet.removeHeaders("If-None-Match");
					jsonResponse = doRequest(httpGet, url, false);
					if (jsonResponse == null) {
						return "";
					}
					Cache.putJsonCache(url.hashCode(), jsonResponse.getContent());
					return jsonResponse.getContent();
				}
	        }
	      
	        // The ETag is recorded whenever present, but the body is cached only when the response
	        // reports OK, so an error body never replaces a cached one.
	        if (isCache) {
	        	if (jsonResponse.getEtag() != null) {
	        		Cache.putEtagCache(url.hashCode(), jsonResponse.getEtag());
				}
	        	if (jsonResponse.isOk()) {
	        		Cache.putJsonCache(url.hashCode(), jsonResponse.getContent());
				}
	        }
        } catch (URISyntaxException e) {
        	Log.e(TAG, e.getMessage(), e);
        }
        if (jsonResponse == null) {
        	return "";
        }
        return jsonResponse.getContent();
	}

	/**
	 * Executes the request, retrying up to C.RECONNECTION_TIMES times, and keeps the "sessionid" cookie.
	 * @param request
	 * @param url
	 * @param isEtag
	 * @return
	 */
	public static JSONResponse doRequest(HttpUriRequest request,String url,boolean isEtag) {
		// A new client per call starts with an empty cookie store, so only cookies set during this
		// call are searched, and a "sessionid" one is handed to Env.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		JSONResponse jsonResponse = null;
		int retry = 0;
		// Any exception counts as a failed attempt, while a response with any status code ends the
		// loop, so HTTP errors are not retried; after C.RECONNECTION_TIMES failures null is
		// returned.
		while (retry < C.RECONNECTION_TIMES) {
			try {
				if (isEtag) {
					String etag = Cache.getEtagCacheValue(url.hashCode());
					if (etag == null) {
						etag = "0";
					}
					request.addHeader("If-None-Match", etag);
				}
				HttpResponse response = httpclient.execute(request);
				jsonResponse = new JSONResponse(response);
				
				List<Cookie> cookies = httpclient.getCookieStore().getCookies();
				
				for(Cookie c : cookies){
					if(c.getName().equals("sessionid")){
						Env.get().setSessionid(c);
						break;
					}
				}
				break;
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(),ex);
				retry++;
			}
		}
		if (jsonResponse != null) {
			Log.d("Http response", "Code:" + jsonResponse.getResponseCode() + " content : " + jsonResponse.getContent());
		}
		return jsonResponse;
	}
	
	/**
	 * 同步Cookie
	 * @param context
	 */
	public static void syncCookie(Context context){
		try {
			Cookie sessionid = Env.get().getSessionid();
			// createInstance must run before CookieSyncManager.getInstance below; the cookie is
			// set as " name=value;" for its own domain, and any failure is silently ignored.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			if (sessionid != null && cookieManager != null && sessionid.getDomain() != null) {
				String strCookie = " " + sessionid.getName() + "=" + sessionid.getValue() + ";";
				cookieManager.setCookie(sessionid.getDomain(), strCookie);
				CookieSyncManager.getInstance().sync();
			}
		}catch(Exception ex){
			
		}
		
	}
}
