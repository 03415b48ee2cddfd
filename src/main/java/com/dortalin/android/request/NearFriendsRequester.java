/*
 * Posts a longitude, a latitude and a page number to the nearby-users endpoint; the coordinates
 * pass through as the strings given. Returns the raw response or null.
 */
package com.dortalin.android.request;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 附近的人; pointX 经度, pointY 纬度
 */
public class NearFriendsRequester {
	public static String commit(String pointX, String pointY, int pageNum) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("pointX", pointX);
		args.put("pointY", pointY);
		args.put("pageNum", pageNum);
		return new HttpRequester().postRequest(Constants.findNearFriends, args);
	}
}
