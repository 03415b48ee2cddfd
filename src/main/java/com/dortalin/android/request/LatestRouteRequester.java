/*
 * Posts a city and a page number to the latest-routes endpoint, the number sent as decimal text,
 * and returns the raw response or null.
 */
package com.dortalin.android.request;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 最新线路
 */
public class LatestRouteRequester {
	public static String commit(String city, int pageNum) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("city", city);
		args.put("pageNum", pageNum);
		return new HttpRequester().postRequest(Constants.latestRoute, args);
	}
}
