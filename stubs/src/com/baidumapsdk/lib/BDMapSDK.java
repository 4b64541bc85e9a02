// Stand-in for the app author's wrapper over the Baidu location SDK. The device's location is not
// here: requestLocation delivers, later on the main looper and to the listener set then, a fix of
// type 161 from the system properties stub.location.latitude, stub.location.longitude,
// stub.location.city and stub.location.province (default: Shanghai).
package com.baidumapsdk.lib;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class BDMapSDK {

	private static BDMapSDK instance;
	private BDLocation mLocation;
	private BDLocationListener mListener;

	public static BDMapSDK getInstance() {
		if (instance == null) {
			instance = new BDMapSDK();
		}
		return instance;
	}

	public void requestLocation() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = new BDLocation();
				location.setLocType(161);
				location.setLatitude(Double.parseDouble(System.getProperty("stub.location.latitude", "31.2304")));
				location.setLongitude(Double.parseDouble(System.getProperty("stub.location.longitude", "121.4737")));
				location.setCity(System.getProperty("stub.location.city", "上海市"));
				location.setProvince(System.getProperty("stub.location.province", "上海市"));
				mLocation = location;
				if (mListener != null) {
					mListener.onReceiveLocation(location);
				}
			}
		});
	}

	public BDLocation getmLocation() {
		return mLocation;
	}

	public void setLocListener(BDLocationListener listener) {
		mListener = listener;
	}
}
