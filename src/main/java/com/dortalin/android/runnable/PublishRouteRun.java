/*
 * Publishes a route described by a PublishInfo and reports the result to a Handler. On the success
 * code the parsed PublishRouteResult is the Message obj. Error codes send a String under SYSLOS or
 * SERLOS, an unparseable reply sends LOS, and a null reply sends NOCONNECT.
 */
package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.bean.PublishInfo;
import com.dortalin.android.request.PublishRouteRequester;
import com.dortalin.android.response.PublishRouteResult;
import com.dortalin.android.util.JsonHelper;

public class PublishRouteRun implements Runnable {
	Handler handle;
	PublishInfo info;
	public PublishRouteRun(Handler handle,PublishInfo info) {
		this.handle = handle;
		this.info = info;
	}
	@Override 
	public void run() {
		// The PublishInfo is handed over as received. Changing it from another thread while the
		// request runs would affect what is sent.
		String response =  PublishRouteRequester.commit(info);
		if(response!=null){
    		PublishRouteResult result = (PublishRouteResult) JsonHelper.jsonToObject(response, PublishRouteResult.class);
    		if(result!=null){
    			int code = result.getCode();
    			String msg = result.getMessage();
    			if(code == Constants.RETURN_SUCCODE){
    				// For SUC the receiver casts obj to PublishRouteResult; every other what value
    				// carries a String.
    				handle.sendMessage(handle.obtainMessage(Constants.SUC,result));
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
