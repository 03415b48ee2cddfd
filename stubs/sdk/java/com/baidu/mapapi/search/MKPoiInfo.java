// Stands in for the map SDK's place entry.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String address;
	public GeoPoint pt;
}
