// Shared part of the map SDK stand-in's walking and driving answers.
package com.baidu.mapapi.search;

class RouteResult {
	MKPlanNode start;
	MKRoutePlan plan;
	MKRouteAddrResult addrResult;

	public MKRoutePlan getPlan(int index) {
		return plan;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKRouteAddrResult getAddrResult() {
		return addrResult;
	}
}
