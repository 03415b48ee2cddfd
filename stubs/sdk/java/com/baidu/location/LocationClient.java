// Stands in for the location SDK's client: on start() it reports the phone's last known fix (GPS, else network)
// once, on the main thread, named after the nearest place of com.dortalin.stubs.sdk.Place; without a fix it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.dortalin.stubs.sdk.Place;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (fix == null) return;
		BDLocation location = new BDLocation();
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		Place place = Place.nearest((int) (fix.getLatitude() * 1e6), (int) (fix.getLongitude() * 1e6));
		location.setCity(place.city);
		location.setAddrStr(place.address);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (started)
				for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
		});
	}

	public void stop() {
		started = false;
	}
}
