/*
 * Read-only record of one nearby user, filled by Gson from the server's JSON, with that user's
 * current route and route list attached.
 */
package com.dortalin.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 附近的人; pointX 经度, pointY 纬度, distance 显示文字
 */
public class NearUserInfo implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String userNickName;
	private int userType;
	private String phoneNum;
	private String portraitSrc;
	/**
	 * Distance is display text, not a number, so it can be shown as is but not compared or sorted
	 * numerically.
	 */
	private String distance;
	private String pointX;
	private String pointY;
	private RouteInfo routeVo;
	private List<RouteInfo> appRouteVos;

	public String getUserNickName() { return userNickName; }
	public int getUserType() { return userType; }
	public String getPhoneNum() { return phoneNum; }
	public String getPortraitSrc() { return portraitSrc; }
	public String getDistance() { return distance; }
	public String getPointX() { return pointX; }
	public String getPointY() { return pointY; }
	public RouteInfo getRouteVo() { return routeVo; }
	public List<RouteInfo> getAppRouteVos() { return appRouteVos; }
}
