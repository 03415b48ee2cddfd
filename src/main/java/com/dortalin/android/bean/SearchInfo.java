/*
 * Holds the filters and page number for a line search; per the class note 0 in each int filter
 * means "all", so an instance left at its defaults searches without any filter.
 */
package com.dortalin.android.bean;

import java.io.Serializable;

/**
 * 搜索条件; dateType 0 全部 1 工作日 2 周末 3 指定日期; time 0 全部 1 上午 2 下午; userType 0 全部
 */
public class SearchInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int lineLongDisFlag;
	private String city;
	private String startPoint;
	private String endCity;
	private String endPoint;
	private int dateType;
	/**
	 * Per the class note a date goes with dateType 3, a set day.
	 */
	private String date;
	/**
	 * Unlike PublishInfo this is an int bucket (0 all, 1 morning, 2 afternoon per the class note),
	 * not an "HH:mm" string.
	 */
	private int time;
	private int userType;
	/**
	 * Set for each page requested; an instance left at its default asks for page 0.
	 */
	private int pageNum;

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
	public int getTime() { return time; }
	public void setTime(int time) { this.time = time; }
	public int getUserType() { return userType; }
	public void setUserType(int userType) { this.userType = userType; }
	public int getPageNum() { return pageNum; }
	public void setPageNum(int pageNum) { this.pageNum = pageNum; }
}
