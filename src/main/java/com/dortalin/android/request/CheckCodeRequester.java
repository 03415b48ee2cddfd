/*
 * Posts a phone number and its verification code to the check-code endpoint and returns the raw
 * response text, or null if the request fails.
 */
package com.dortalin.android.request;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 校验手机验证码
 */
public class CheckCodeRequester {
	public static String commit(String phoneNum, String valiCode) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("phoneNum", phoneNum);
		args.put("valiCode", valiCode);
		return new HttpRequester().postRequest(Constants.CHECKCODE, args);
	}
}
