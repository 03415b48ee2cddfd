// Stands in for the map SDK's route plan.
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final MKRoute[] routes;

	MKRoutePlan(MKRoute... routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}
