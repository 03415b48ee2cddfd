// Stands in for the map SDK's overlay base: a layer of points the map view shows as dots.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Collections;
import java.util.List;

public class Overlay {
	List<GeoPoint> points() {
		return Collections.emptyList();
	}
}
