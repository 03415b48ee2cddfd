/*
 * Posts only the user id to the my-routes endpoint, with no paging, and returns the raw response
 * or null.
 */
package com.dortalin.android.request;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的线路
 */
public class MyRouteRequester {
	public static String commit(String userId) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("userId", userId);
		return new HttpRequester().postRequest(Constants.myRoute, args);
	}
}
