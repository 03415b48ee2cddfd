/*
 * Serializable wrapper holding a list of RouteInfo under myRouteVo; the list is null until set.
 */
package com.dortalin.android.bean;

import java.io.Serializable;
import java.util.List;

public class MyRouteList implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<RouteInfo> myRouteVo;

	public List<RouteInfo> getMyRouteVo() {
		return myRouteVo;
	}

	public void setMyRouteVo(List<RouteInfo> myRouteVo) {
		this.myRouteVo = myRouteVo;
	}
	
	
}
