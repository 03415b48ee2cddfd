/*
 * Sends a create-order request by copying six fields of a CreateOrderInfo into a form map and
 * posting it with a new HttpRequester. The returned string is whatever postRequest gives back.
 */
package com.dortalin.android.request;

import android.text.TextUtils;

import com.dortalin.android.bean.CreateOrderInfo;
import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建订单
 */
public class CreateOrderRequester {
	public  static  String commit(CreateOrderInfo info){
		Map<String, Object> args = new HashMap<String, Object>(); 
		args.put("lineId", info.getLineId());
		// Appending "" happens before the emptiness test, so a null pay type becomes the text
		// "null". The empty string goes in only when getPayType() itself yields "".
		args.put("payType", TextUtils.isEmpty(info.getPayType()+"")?"":info.getPayType());
		args.put("fee",info.getFee());
		args.put("date",info.getDate());
		args.put("mark",info.getMark());
		args.put("userId",info.getUserId());
		return new HttpRequester().postRequest("https://m.ridehub.example/app/order/createOrder.do", args);
	}
}
