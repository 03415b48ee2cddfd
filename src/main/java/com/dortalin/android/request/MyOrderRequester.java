/*
 * Posts a user id and a page number to the my-orders endpoint and returns the raw response body,
 * or null on any failure.
 */
package com.dortalin.android.request;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单
 */
public class MyOrderRequester {
	public static String commit(String userId, int pageNum) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("userId", userId);
		args.put("pageNum", pageNum);
		return new HttpRequester().postRequest(Constants.myOrder, args);
	}
}
