/*
 * Searches routes by copying ten SearchInfo fields into a form map, posting it through a fresh
 * HttpRequester and returning the response string unchanged.
 */
package com.dortalin.android.request;

import com.dortalin.android.bean.SearchInfo;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索路线
 */
public class GetSearchRouteRequester {
	public  static  String commit(SearchInfo info){
		Map<String, Object> args = new HashMap<String, Object>(); 
		// The first nine keys are the same as in PublishRouteRequester.
		args.put("lineLongDisFlag", info.getLineLongDisFlag());
		args.put("city", info.getCity());
		args.put("startPoint", info.getStartPoint());
		args.put("endCity", info.getEndCity());
		args.put("endPoint", info.getEndPoint());
		args.put("dateType", info.getDateType());
		args.put("date", info.getDate());
		args.put("time",info.getTime());
		args.put("userType",info.getUserType());
		// pageNum is sent as the getter returns it, and this method neither checks nor adjusts it.
		args.put("pageNum",info.getPageNum());
		return new HttpRequester().postRequest("https://m.ridehub.example/app/route/searchRoute.do", args);
	}
}
