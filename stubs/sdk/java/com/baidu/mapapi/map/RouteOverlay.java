// Stands in for the map SDK's route layer: keeps one route and shows its two ends.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Arrays;
import java.util.List;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public int getLatSpanE6() {
		return Math.abs(route.getStart().getLatitudeE6() - route.getEnd().getLatitudeE6());
	}

	public int getLonSpanE6() {
		return Math.abs(route.getStart().getLongitudeE6() - route.getEnd().getLongitudeE6());
	}

	@Override
	List<GeoPoint> points() {
		return Arrays.asList(route.getStart(), route.getEnd());
	}
}
