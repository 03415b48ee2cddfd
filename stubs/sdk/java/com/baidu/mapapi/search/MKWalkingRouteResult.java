// Stands in for the map SDK's walking route answer.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult extends RouteResult {
}
