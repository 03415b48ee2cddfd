/*
 * Asks the Baidu location client for one fix, stops the client on the first non-null result and
 * hands that result to the callback.
 */
package com.dortalin.android.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 单次定位：构造即开始定位，结果回调一次后停止
 */
public class MyLocation {

	private LocationClient mLocationClient;

	public MyLocation(Context context, final LocationInterface callback) {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null || mLocationClient == null)
					return;
				mLocationClient.stop();
				// Clearing the field makes the check above drop any result that still arrives
				// after stopping, so the callback fires at most once.
				mLocationClient = null;
				callback.getLocation(location);
			}
		});
		mLocationClient.start();
	}
}
