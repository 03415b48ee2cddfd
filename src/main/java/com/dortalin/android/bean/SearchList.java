/*
 * One page of search results: the matching routes plus the page number they belong to.
 */
package com.dortalin.android.bean;

import java.io.Serializable;
import java.util.List;

public class SearchList implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<RouteInfo> routeVo;
    /**
     * An int, so it reads 0 until setPageNum is called.
     */
    private int pageNum;
	public List<RouteInfo> getRouteVo() {
		return routeVo;
	}
	public void setRouteVo(List<RouteInfo> routeVo) {
		this.routeVo = routeVo;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
