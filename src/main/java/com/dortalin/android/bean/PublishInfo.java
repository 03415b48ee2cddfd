/*
 * Collects the fields sent when publishing or editing a line: start and end city, point and
 * address, a date type with a date, an "HH:mm" time, the user's type and a free mark. Only plain
 * setters and getters, so nothing checks that a date is present when the date type needs one or
 * that the time matches its pattern.
 */
package com.dortalin.android.bean;

/**
 * 发布/修改线路参数; time "HH:mm"
 */
public class PublishInfo {
	/**
	 * Int flag, so an unset value reads as 0.
	 */
	private int lineLongDisFlag;
	private String city;
	private String startPoint;
	private String endCity;
	private String endPoint;
	/**
	 * An int here but a String in RouteInfo, so a value read back from a route must be parsed
	 * before it is set.
	 */
	private int dateType;
	private String date;
	/**
	 * Text in "HH:mm" form, the same pattern DateTimePickerDialog writes for its time type.
	 */
	private String time;
	private int userType;
	private String mark;
	private String userId;
	private String startAdress;
	private String endAdress;
	private String lineId;

	public int getLineLongDisFlag() { return lineLongDisFlag; }
	public void setLineLongDisFlag(int lineLongDisFlag) { this.lineLongDisFlag = lineLongDisFlag; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getStartPoint() { return startPoint; }
	public void setStartPoint(String startPoint) { this.startPoint = startPoint; }
	public String getEndCity() { return endCity; }
	public void setEndCity(String endCity) { this.endCity = endCity; }
	public String getEndPoint() { return endPoint; }
	public void setEndPoint(String endPoint) { this.endPoint = endPoint; }
	public int getDateType() { return dateType; }
	public void setDateType(int dateType) { this.dateType = dateType; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public int getUserType() { return userType; }
	public void setUserType(int userType) { this.userType = userType; }
	public String getMark() { return mark; }
	public void setMark(String mark) { this.mark = mark; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getStartAdress() { return startAdress; }
	public void setStartAdress(String startAdress) { this.startAdress = startAdress; }
	public String getEndAdress() { return endAdress; }
	public void setEndAdress(String endAdress) { this.endAdress = endAdress; }
	public String getLineId() { return lineId; }
	public void setLineId(String lineId) { this.lineId = lineId; }
}
