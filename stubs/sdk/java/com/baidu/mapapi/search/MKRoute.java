// Stands in for the map SDK's route: here a straight line from start to end.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {
	private final GeoPoint start, end;

	MKRoute(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}
}
