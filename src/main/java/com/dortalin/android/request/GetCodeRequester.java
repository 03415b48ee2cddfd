/*
 * Requests a phone verification code by posting phoneNum alone as a form field and returning
 * postRequest's string result.
 */
package com.dortalin.android.request;

import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取手机验证码
 */
public class GetCodeRequester {
	/**
	 * 获取手机验证码
	 * @param phoneNum 电话
	 */
	public  static  String commit(String phoneNum){
		Map<String, Object> args = new HashMap<String, Object>(); 
		args.put("phoneNum", phoneNum);
		return new HttpRequester().postRequest("https://m.ridehub.example/app/user/sendvalidationcode.do", args);
	}
}
