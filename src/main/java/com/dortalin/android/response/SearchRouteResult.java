/*
 * Envelope whose data is a search list, for search and latest-route replies.
 */
package com.dortalin.android.response;

import com.dortalin.android.bean.SearchList;

/**
 * 搜索/最新线路返回
 */
public class SearchRouteResult extends BaseResult<SearchList> {
	private static final long serialVersionUID = 1L;
}
