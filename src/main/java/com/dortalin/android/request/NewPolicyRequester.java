/*
 * Posts the insured person's details to the new-policy endpoint and returns the raw response or
 * null; per the class note, sex -1 turns the call into a policy lookup.
 */
package com.dortalin.android.request;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 投保 (sex -1 为查询保单)
 */
public class NewPolicyRequester {
	public static String commit(String userId, String insuredName, int sex, String birthday, String city) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("userId", userId);
		args.put("insuredName", insuredName);
		args.put("sex", sex);
		args.put("birthday", birthday);
		args.put("city", city);
		return new HttpRequester().postRequest(Constants.newPolicy, args);
	}
}
