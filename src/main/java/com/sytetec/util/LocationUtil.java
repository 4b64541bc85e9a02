/*
 * Reads the device's coordinates from the last known GPS or network fix and turns them into a
 * province and city through a lookup URL taken from a MobclickAgent config parameter. syncLocation
 * runs that lookup, which does network I/O, on a background thread and stores the result in Env.
 * getLocationInfo formats the same coordinates as a query string.
 */
package com.sytetec.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.sytetec.common.Env;
import com.sytetec.common.JSONResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class LocationUtil {
	public static void syncLocation(final Context context){
		new Thread(){
			public void run(){
				Map<String, String> locMap = LocationUtil.getLocation(context);
				// Env is updated only when both keys exist, since getLocation may have put the
				// province before a missing city field threw.
				if(locMap.get("province")!=null && locMap.get("city")!=null){
					Env.get().setProvince(locMap.get("province"));	
					Env.get().setCity(locMap.get("city"));
				}
			}
		}.start();
	}
	
	public static Map<String, String> getLocation(Context context){
		Map<String, String> loc = new HashMap<String, String>();
		String locationUrl = MobclickAgent.getConfigParams(context, "location_url");
		// Without a configured URL, no location fix is read and no request is made.
		if(locationUrl==null || "".equals(locationUrl)){
			return loc;
		}
		Map<String, Double> coorMap = getCoordinate(context);
		double lat = coorMap.get("latitude");
		double lon = coorMap.get("longitude");
		// The template marks where the coordinates go with #longitude# and #latitude#; with no
		// fix, both are 0.0.
		locationUrl = locationUrl.replace("#longitude#", ""+lon);
		locationUrl = locationUrl.replace("#latitude#", ""+lat);
		try {
			// Any exception, such as a null response from doRequest or a missing JSON field, is
			// caught and leaves only the entries already put.
			JSONResponse resp = HttpUtil.doRequest(new HttpGet(locationUrl), locationUrl, false);
			if(resp.isOk()){
				JSONObject jo = resp.getJsonObject();
				if(jo.getString("status").equals("OK")){
					JSONObject addressComponent = jo.getJSONObject("result").getJSONObject("addressComponent");
					loc.put("province", addressComponent.getString("province"));
					loc.put("city", addressComponent.getString("city"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loc;
	}
	public static String getLocationInfo(Context context){
		Map<String, Double> coorMap = getCoordinate(context);
		double lat = coorMap.get("latitude");
		double lon = coorMap.get("longitude");
		
		// For latitude 31.2 and longitude 121.5 this gives "latitude=31.2&longitude=121.5".
		return "latitude="+lat+"&longitude="+lon;
	}
	public static Map<String, Double> getCoordinate(Context context){
		Map<String, Double> coordinate = new HashMap<String, Double>();
		double longitude = 0D;
		double latitude = 0D;
		// Coordinates stay 0 when the chosen provider has no last known fix, and any Throwable,
		// such as one from a missing location permission, is logged and also yields 0,0.
		try {
	        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	            String provider = LocationManager.GPS_PROVIDER;
	            Location location = locationManager.getLastKnownLocation(provider);
	            if (location != null){          	
	            	latitude = location.getLatitude();
	            	longitude = location.getLongitude();
	            }
	        }else{
	        	// The listener only logs its first network fix and then unregisters itself; the
	        	// coordinates returned here come from getLastKnownLocation instead.
	        	LocationListener locationListener = new LocationListener() {	
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {}
					@Override
					public void onProviderEnabled(String provider) {}
					@Override
					public void onProviderDisabled(String provider) {}
					@Override
					public void onLocationChanged(Location location) {
						locationManager.removeUpdates(this);
						if (location != null) { 
				            Log.e("Location", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
				        }
					}
				};
				
				// 请求网络定位更新
	        	locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 1000, 0,locationListener, Looper.getMainLooper());
	        	Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        	if (location != null){          	
	            	latitude = location.getLatitude();
	            	longitude = location.getLongitude(); 
	            }	        	
	        }
	        Log.i("Location: ", latitude+","+longitude);
		} catch (Throwable e) {
			Log.e("LocationUtil", e.getMessage(), e);
		}
		coordinate.put("latitude", latitude);
		coordinate.put("longitude", longitude);
		return coordinate;
	}
}
