// Stands in for the map SDK's place search answer: the places found in the city, or else the other cities that have some.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	final ArrayList<MKPoiInfo> pois = new ArrayList<>();
	final ArrayList<CityInfo> cities = new ArrayList<>();

	public static class CityInfo {
		public String city;
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public int getCityListNum() {
		return cities.size();
	}

	public CityInfo getCityListInfo(int index) {
		return cities.get(index);
	}
}
