/*
 * Updates an order by posting four caller-supplied strings as form fields and returning
 * postRequest's string result.
 */
package com.dortalin.android.request;

import com.dortalin.android.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新订单
 */
public class UpdateMyOrderRequester {
	/**
	 * No argument is checked, and since HashMap accepts null values, a null argument is stored as
	 * a null entry under its key.
	 */
	public  static  String commit(String operationType,String payType,String orderId,String userId){
		Map<String, Object> args = new HashMap<String, Object>(); 
		args.put("operationType", operationType);
		args.put("payType", payType);
		args.put("orderId", orderId);
		args.put("userId", userId);
		return new HttpRequester().postRequest("https://m.ridehub.example/app/order/updateMyOrder.do", args);
	}
}
