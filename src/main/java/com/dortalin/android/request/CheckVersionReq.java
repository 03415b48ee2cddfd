/*
 * Posts an app id to the update-check endpoint and returns the raw response text, or null on
 * failure.
 */
package com.dortalin.android.request;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新
 */
public class CheckVersionReq {
	public static String commit(String appId) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("appId", appId);
		return new HttpRequester().postRequest(Constants.checkUpdate, args);
	}
}
