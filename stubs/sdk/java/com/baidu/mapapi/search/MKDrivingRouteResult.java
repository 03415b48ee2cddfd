// Stands in for the map SDK's driving route answer.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult extends RouteResult {
}
