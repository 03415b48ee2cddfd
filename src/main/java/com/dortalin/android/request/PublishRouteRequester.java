/*
 * Publishes a route by copying thirteen PublishInfo fields into a form map and posting it through
 * a new HttpRequester, returning the response string. Values go into the map exactly as the
 * getters return them, with no checks.
 */
package com.dortalin.android.request;

import com.dortalin.android.bean.PublishInfo;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布路线
 */
public class PublishRouteRequester {
	public  static  String commit(PublishInfo info){
		Map<String, Object> args = new HashMap<String, Object>(); 
		args.put("lineLongDisFlag", info.getLineLongDisFlag());
		args.put("city", info.getCity());
		args.put("startPoint", info.getStartPoint());
		args.put("endCity", info.getEndCity());
		args.put("endPoint", info.getEndPoint());
		args.put("dateType", info.getDateType());
		args.put("date", info.getDate());
		args.put("time",info.getTime());
		args.put("userType",info.getUserType());
		args.put("mark",info.getMark());
		args.put("userId", info.getUserId());
		// The request keys use the spellings startAdress and endAdress.
		args.put("startAdress", info.getStartAdress());
		args.put("endAdress", info.getEndAdress());
		return new HttpRequester().postRequest("https://m.ridehub.example/app/route/publishRoute.do", args);
	}
}
