/*
 * One search-history record, which the class note says is kept as Gson JSON under the "history"
 * preferences key; Gson fills these fields by name.
 */
package com.dortalin.android.bean;

/**
 * 搜索历史 (Gson JSON in SharedPreferences "history")
 */
public class HistoryData {
	private String name;
	/**
	 * Boxed Long, so a record saved without a time reads back as null rather than 0.
	 */
	private Long time;
	private String point;
	private String cityName;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Long getTime() { return time; }
	public void setTime(Long time) { this.time = time; }
	public String getPoint() { return point; }
	public void setPoint(String point) { this.point = point; }
	public String getCityName() { return cityName; }
	public void setCityName(String cityName) { this.cityName = cityName; }
}
