/*
 * Requests one page of nearby friends around a point and reports the result to a Handler. On the
 * success code the parsed NearFriendResult is the Message obj. Error codes send a String under
 * SYSLOS or SERLOS, preferring a non-empty server message, an unparseable reply sends LOS, and a
 * null reply sends NOCONNECT.
 */
package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.request.NearFriendsRequester;
import com.dortalin.android.response.NearFriendResult;
import com.dortalin.android.util.JsonHelper;

public class NearFriendsRun implements Runnable {
	Handler handle;
	String pointX;
	String pointY;
	/**
	 * Page number passed straight through. Paging across calls is up to the caller, which creates
	 * a new runnable for each page.
	 */
	int pageNum;
	public NearFriendsRun(Handler handle,String x,String y,int pageNum) {
		this.handle = handle;
		this.pointX = x;
		this.pointY = y;
		this.pageNum = pageNum;
	}

	@Override
	public void run() {
		// The coordinates stay strings and go to the requester as given, with no range or format
		// check here.
		String response =  NearFriendsRequester.commit(pointX,pointY,pageNum);
		if(response!=null){
    		NearFriendResult result = (NearFriendResult) JsonHelper.jsonToObject(response, NearFriendResult.class);
    		if(result!=null){
    			int code = result.getCode();
    			String msg = result.getMessage();
    			if(code == Constants.RETURN_SUCCODE){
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
