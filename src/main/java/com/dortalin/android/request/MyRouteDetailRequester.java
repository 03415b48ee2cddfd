/*
 * Fetches one route's details by posting its lineId as the only form field and returning
 * postRequest's string result.
 */
package com.dortalin.android.request;

import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取线路详情
 */
public class MyRouteDetailRequester {

	public  static  String commit(String lineId){
		Map<String, Object> args = new HashMap<String, Object>(); 
		args.put("lineId", lineId);
		return new HttpRequester().postRequest("https://m.ridehub.example/app/route/myRouteDetail.do", args);
	}
}
