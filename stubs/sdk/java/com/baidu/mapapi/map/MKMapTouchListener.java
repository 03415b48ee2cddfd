// Stands in for the map SDK's touch listener.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {
	void onMapClick(GeoPoint point);

	void onMapDoubleClick(GeoPoint point);

	void onMapLongClick(GeoPoint point);
}
