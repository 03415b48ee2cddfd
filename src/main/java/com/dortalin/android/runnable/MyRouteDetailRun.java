package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.request.MyRouteDetailRequester;
import com.dortalin.android.response.MyRouteDetailResult;
import com.dortalin.android.util.JsonHelper;

public class MyRouteDetailRun implements Runnable {
	Handler handle;
	String lineId;
	public MyRouteDetailRun(Handler handle,String lineId) {
		this.handle = handle;
		this.lineId = lineId;
	}
	@Override
	public void run() {
		String response =  MyRouteDetailRequester.commit(lineId);
		if(response!=null){
    		MyRouteDetailResult result = (MyRouteDetailResult) JsonHelper.jsonToObject(response, MyRouteDetailResult.class);
    		if(result!=null){
    			int code = result.getCode();
    			String msg = result.getMessage();
    			if(code==0){
    				handle.sendMessage(handle.obtainMessage(200,result));
    			}else if(code==1){
    				handle.sendMessage(handle.obtainMessage(500,TextUtils.isEmpty(msg)?"系统异常":msg));
    			}else if(code==2){
    				handle.sendMessage(handle.obtainMessage(501,TextUtils.isEmpty(msg)?"业务数据异常":msg));
    			}else{
    				handle.sendMessage(handle.obtainMessage(501,"发送失败"));
    			}
    		 }else{
    			 handle.sendMessage(handle.obtainMessage(502,"无法解析"));
    		 }
		 }else{
			 handle.sendMessage(handle.obtainMessage(400,"连接失败，请检查网络"));
		 }
	}

}
