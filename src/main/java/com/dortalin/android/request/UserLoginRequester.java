/*
 * Posts a phone number and password as form fields to the login endpoint and returns the raw
 * response text, or null on failure.
 */
package com.dortalin.android.request;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class UserLoginRequester {
	public static String commit(String phoneNum, String pass) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("phoneNum", phoneNum);
		args.put("pass", pass);
		return new HttpRequester().postRequest(Constants.LOGIN, args);
	}
}
