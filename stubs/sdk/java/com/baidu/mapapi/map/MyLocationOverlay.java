// Stands in for the map SDK's "my location" layer.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Collections;
import java.util.List;

/**
 * Shows the set location as one plain dot, and nothing before setData.
 */
public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	protected boolean dispatchTap() {
		return false;
	}

	@Override
	List<GeoPoint> points() {
		return data == null ? Collections.emptyList()
				: Collections.singletonList(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)));
	}
}
