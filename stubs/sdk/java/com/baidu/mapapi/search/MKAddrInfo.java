// Stands in for the map SDK's geocode / reverse geocode answer.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public static final int MK_GEOCODE = 0;
	public static final int MK_REVERSEGEOCODE = 1;

	public int type;
	public GeoPoint geoPt;
	public String strAddr;
	public Components addressComponents = new Components();

	public static class Components {
		public String city;
	}
}
