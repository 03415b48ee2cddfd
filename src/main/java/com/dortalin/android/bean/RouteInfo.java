/*
 * Read-only line record from the server, carrying the publishing user and a list of recommended
 * lines of the same type, so a route can nest other routes.
 */
package com.dortalin.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 线路; dateType "1" 工作日, "2" 周末, "3" 临时 (date), "4" 每天
 */
public class RouteInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String lineID;
	private String city;
	private String startPoint;
	private String startAdress;
	private String endCity;
	private String endPoint;
	private String endAdress;
	/**
	 * A text code per the class note; only "3" goes with the date field, the other codes repeat on
	 * a weekly or daily pattern.
	 */
	private String dateType;
	private String date;
	private String time;
	private String mark;
	private UserVo userVo;
	private List<RouteInfo> recommendRoutes;

	public String getLineID() { return lineID; }
	public String getCity() { return city; }
	public String getStartPoint() { return startPoint; }
	public String getStartAdress() { return startAdress; }
	public String getEndCity() { return endCity; }
	public String getEndPoint() { return endPoint; }
	public String getEndAdress() { return endAdress; }
	public String getDateType() { return dateType; }
	public String getDate() { return date; }
	public String getTime() { return time; }
	public String getMark() { return mark; }
	public UserVo getUserVo() { return userVo; }
	/**
	 * The only setter here, so the publisher can be attached or replaced after parsing.
	 */
	public void setUserVo(UserVo userVo) { this.userVo = userVo; }
	public List<RouteInfo> getRecommendRoutes() { return recommendRoutes; }
}
