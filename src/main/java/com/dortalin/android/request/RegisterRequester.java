/*
 * Registers a user by posting five RigsterInfo fields as a form map through a new HttpRequester
 * and returning the response string.
 */
package com.dortalin.android.request;

import com.dortalin.android.bean.RigsterInfo;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegisterRequester {
	public static String commit(RigsterInfo userinfo){
		Map<String, Object> args = new HashMap<String, Object>(); 
		args.put("phoneNum", userinfo.getPhoneNum());
		args.put("userNickName", userinfo.getUserNickName());
		// The password is put into the map exactly as the bean returns it. This method does not
		// transform it.
		args.put("pass", userinfo.getPass());
		args.put("weiXinNum", userinfo.getWeiXinNum());
		args.put("qqNum", userinfo.getQqNum());
		return new HttpRequester().postRequest("https://m.ridehub.example/app/user/register.do", args);
	}
}
