/*
 * Sends a CreateOrderInfo to the server and reports the result to a Handler. On the success code
 * the parsed OrderVoResult itself becomes the Message obj. Every other branch sends a String: the
 * server message or a fixed text under SYSLOS or SERLOS, LOS when the reply cannot be parsed, and
 * NOCONNECT when it is null.
 */
package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.bean.CreateOrderInfo;
import com.dortalin.android.request.CreateOrderRequester;
import com.dortalin.android.response.OrderVoResult;
import com.dortalin.android.util.JsonHelper;

public class CreateOrderRun implements Runnable {
	Handler handle;
	CreateOrderInfo orderInfo;
	public CreateOrderRun(Handler handle,CreateOrderInfo info) {
		this.handle = handle;
		this.orderInfo = info;
	}
	@Override
	public void run() {
		String response =  CreateOrderRequester.commit(orderInfo);
		if(response!=null){
    		OrderVoResult info = (OrderVoResult) JsonHelper.jsonToObject(response, OrderVoResult.class);
    		if(info!=null){
    			int code = info.getCode();
    			String msg = info.getMessage();
    			if(code == Constants.RETURN_SUCCODE){
    				// The whole OrderVoResult is sent, not only its data, so the receiver must use
    				// the what value to tell whether obj is a result or a String before casting.
    				handle.sendMessage(handle.obtainMessage(Constants.SUC,info));
    			}else if(code == Constants.RETURN_SYSLOSCODE){
    				handle.sendMessage(handle.obtainMessage(Constants.SYSLOS,TextUtils.isEmpty(msg)?"系统异常":msg));
    			}else if(code == Constants.RETURN_SERLOSCODE){
    				handle.sendMessage(handle.obtainMessage(Constants.SERLOS,TextUtils.isEmpty(msg)?"业务数据异常":msg));
    			}else{
    				handle.sendMessage(handle.obtainMessage(Constants.SERLOS,"发送失败"));
    			}
    		 }else{
    			 handle.sendMessage(handle.obtainMessage(Constants.LOS,"无法解析"));
    		 }
		 }else{
			 handle.sendMessage(handle.obtainMessage(Constants.NOCONNECT,"连接失败，请检查网络"));
		 }
	}
}
