/*
 * Serializable wrapper holding a single RouteInfo under routeVo, for one route's detail.
 */
package com.dortalin.android.bean;

import java.io.Serializable;

public class MyRouteDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	private RouteInfo routeVo;

	public RouteInfo getRouteVo() {
		return routeVo;
	}

	public void setRouteVo(RouteInfo routeVo) {
		this.routeVo = routeVo;
	}
	
	
}
