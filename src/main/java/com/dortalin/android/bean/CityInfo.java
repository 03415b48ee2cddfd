/*
 * Holds one city entry: a display name plus a pinyin key that, per the class note, also marks the
 * located-city and hot-city entries.
 */
package com.dortalin.android.bean;

/**
 * 城市; pinyi "-" 定位城市, "" 热门城市
 */
public class CityInfo {
	private String name;
	private String pinyi;

	public CityInfo() {
	}

	public CityInfo(String name, String pinyi) {
		this.name = name;
		this.pinyi = pinyi;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPinyi() { return pinyi; }
	public void setPinyi(String pinyi) { this.pinyi = pinyi; }
}
