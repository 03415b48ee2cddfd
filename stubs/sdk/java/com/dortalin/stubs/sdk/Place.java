// Place list behind the map and location SDK stand-ins (their searches and fixes answer from it).
package com.dortalin.stubs.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Every fix or reverse geocode built from this list names one of its 26 places, however far away
 * the point lies. nearest uses flat distances with longitude scaled by the cosine of latitude, and
 * find matches plain substrings, unlike the SDK's geocoding and search.
 */
public final class Place {
	public final String name, address, city;
	public final int latE6, lonE6;

	private Place(String name, String address, String city, double lat, double lon) {
		this.name = name;
		this.address = address;
		this.city = city;
		this.latE6 = (int) (lat * 1e6);
		this.lonE6 = (int) (lon * 1e6);
	}

	public static final Place[] ALL = {
		new Place("人民广场", "上海市黄浦区人民大道", "上海市", 31.230416, 121.473701),
		new Place("外滩", "上海市黄浦区中山东一路", "上海市", 31.240018, 121.490137),
		new Place("陆家嘴", "上海市浦东新区陆家嘴环路", "上海市", 31.239703, 121.499763),
		new Place("上海火车站", "上海市静安区秣陵路303号", "上海市", 31.249362, 121.455708),
		new Place("虹桥火车站", "上海市闵行区申贵路1500号", "上海市", 31.194500, 121.320300),
		new Place("徐家汇", "上海市徐汇区漕溪北路", "上海市", 31.195100, 121.437500),
		new Place("天安门", "北京市东城区东长安街", "北京市", 39.908722, 116.397499),
		new Place("北京站", "北京市东城区毛家湾胡同甲13号", "北京市", 39.902900, 116.427100),
		new Place("北京西站", "北京市丰台区莲花池东路118号", "北京市", 39.894900, 116.322000),
		new Place("中关村", "北京市海淀区中关村大街", "北京市", 39.983400, 116.316000),
		new Place("三里屯", "北京市朝阳区三里屯路", "北京市", 39.936500, 116.455100),
		new Place("广州塔", "广州市海珠区阅江西路222号", "广州市", 23.106600, 113.324500),
		new Place("广州火车站", "广州市越秀区环市西路159号", "广州市", 23.149300, 113.257700),
		new Place("广州南站", "广州市番禺区石壁街道", "广州市", 22.988900, 113.269300),
		new Place("天河体育中心", "广州市天河区天河路299号", "广州市", 23.137500, 113.324500),
		new Place("北京路步行街", "广州市越秀区北京路", "广州市", 23.125600, 113.269700),
		new Place("深圳北站", "深圳市龙华区致远中路", "深圳市", 22.609400, 114.029000),
		new Place("罗湖口岸", "深圳市罗湖区建设路", "深圳市", 22.532000, 114.113100),
		new Place("世界之窗", "深圳市南山区深南大道9037号", "深圳市", 22.534700, 113.973200),
		new Place("华强北", "深圳市福田区华强北路", "深圳市", 22.543000, 114.085600),
		new Place("深圳湾公园", "深圳市南山区滨海大道", "深圳市", 22.517000, 113.951000),
		new Place("西湖", "杭州市西湖区龙井路1号", "杭州市", 30.246000, 120.145000),
		new Place("杭州东站", "杭州市上城区天城路1号", "杭州市", 30.290500, 120.212800),
		new Place("武林广场", "杭州市拱墅区武林广场", "杭州市", 30.274300, 120.163700),
		new Place("灵隐寺", "杭州市西湖区法云弄1号", "杭州市", 30.240800, 120.096300),
		new Place("钱江新城", "杭州市上城区富春路", "杭州市", 30.245900, 120.210000),
	};

	/** Places whose name or address contains text, in city (any city when city is null). */
	public static List<Place> find(String city, String text) {
		List<Place> found = new ArrayList<>();
		for (Place p : ALL)
			if ((city == null || p.city.equals(city)) && (p.name.contains(text) || p.address.contains(text)))
				found.add(p);
		return found;
	}

	public static Place nearest(int latE6, int lonE6) {
		Place best = ALL[0];
		for (Place p : ALL)
			if (dist(p, latE6, lonE6) < dist(best, latE6, lonE6))
				best = p;
		return best;
	}

	private static double dist(Place p, int latE6, int lonE6) {
		return Math.hypot(p.latE6 - latE6, (p.lonE6 - lonE6) * Math.cos(latE6 / 1e6 * Math.PI / 180));
	}
}
