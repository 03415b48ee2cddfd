// Stands in for the map SDK's "my location" data.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
}
