// Stands in for the map SDK's search service: answers from the place list in com.dortalin.stubs.sdk.Place,
// on the main thread after the call returns; the calls return 0 (sent).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalin.stubs.sdk.Place;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class MKSearch {
	static final int AMBIGUOUS = 4;
	static final int NOT_FOUND = 100;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void destory() {
		listener = null;
	}

	private int answer(Consumer<MKSearchListener> call) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) call.accept(listener);
		});
		return 0;
	}

	private static GeoPoint point(Place p) {
		return new GeoPoint(p.latE6, p.lonE6);
	}

	private static MKPoiInfo poi(Place p) {
		MKPoiInfo info = new MKPoiInfo();
		info.address = p.address;
		info.pt = point(p);
		return info;
	}

	private static MKAddrInfo addr(int type, GeoPoint pt, Place p) {
		MKAddrInfo info = new MKAddrInfo();
		info.type = type;
		info.geoPt = pt;
		info.strAddr = p.address;
		info.addressComponents.city = p.city;
		return info;
	}

	/** The first place in city whose address (not name: names are for the POI search) contains address; else NOT_FOUND. */
	public int geocode(String address, String city) {
		List<Place> found = Place.find(city, address);
		found.removeIf(p -> !p.address.contains(address));
		MKAddrInfo res = found.isEmpty() ? null : addr(MKAddrInfo.MK_GEOCODE, point(found.get(0)), found.get(0));
		return answer(l -> l.onGetAddrResult(res, res == null ? NOT_FOUND : 0));
	}

	/** The address and city of the place nearest to pt. */
	public int reverseGeocode(GeoPoint pt) {
		MKAddrInfo res = addr(MKAddrInfo.MK_REVERSEGEOCODE, pt, Place.nearest(pt.getLatitudeE6(), pt.getLongitudeE6()));
		return answer(l -> l.onGetAddrResult(res, 0));
	}

	/** The places in city matching key; when it has none, the other cities that have some. */
	public int poiSearchInCity(String city, String key) {
		MKPoiResult res = new MKPoiResult();
		Set<String> others = new LinkedHashSet<>();
		for (Place p : Place.find(null, key)) {
			if (p.city.equals(city)) res.pois.add(poi(p));
			else others.add(p.city);
		}
		if (res.pois.isEmpty()) {
			for (String other : others) {
				MKPoiResult.CityInfo info = new MKPoiResult.CityInfo();
				info.city = other;
				res.cities.add(info);
			}
		}
		boolean none = res.pois.isEmpty() && others.isEmpty();
		return answer(l -> l.onGetPoiResult(none ? null : res, 0, none ? NOT_FOUND : 0));
	}

	/** Names of the places in city that start with key. */
	public int suggestionSearch(String key, String city) {
		MKSuggestionResult res = new MKSuggestionResult();
		for (Place p : Place.ALL) {
			if (p.city.equals(city) && p.name.startsWith(key)) {
				MKSuggestionInfo info = new MKSuggestionInfo();
				info.key = p.name;
				info.city = p.city;
				info.district = "";
				res.suggestions.add(info);
			}
		}
		return answer(l -> l.onGetSuggestionResult(res, 0));
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKWalkingRouteResult res = new MKWalkingRouteResult();
		int error = plan(res, startCity, start, endCity, end);
		return answer(l -> l.onGetWalkingRouteResult(res, error));
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKDrivingRouteResult res = new MKDrivingRouteResult();
		int error = plan(res, startCity, start, endCity, end);
		return answer(l -> l.onGetDrivingRouteResult(res, error));
	}

	/** A straight route between the two ends; AMBIGUOUS with both candidate lists when a name matches several places. */
	private static int plan(RouteResult res, String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		ArrayList<MKPoiInfo> st = candidates(startCity, start), en = candidates(endCity, end);
		if (st.isEmpty() || en.isEmpty()) return NOT_FOUND;
		if (st.size() > 1 || en.size() > 1) {
			res.addrResult = new MKRouteAddrResult();
			res.addrResult.mStartPoiList = st;
			res.addrResult.mEndPoiList = en;
			return AMBIGUOUS;
		}
		res.start = new MKPlanNode();
		res.start.pt = st.get(0).pt;
		res.plan = new MKRoutePlan(new MKRoute(st.get(0).pt, en.get(0).pt));
		return 0;
	}

	private static ArrayList<MKPoiInfo> candidates(String city, MKPlanNode node) {
		ArrayList<MKPoiInfo> list = new ArrayList<>();
		if (node.pt != null) {
			MKPoiInfo info = new MKPoiInfo();
			info.pt = node.pt;
			list.add(info);
		} else {
			for (Place p : Place.find(city, node.name)) list.add(poi(p));
		}
		return list;
	}
}
