// Stands in for the map SDK's route end: a place name (searched in the given city) or a point.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
