/*
 * Submits a user name and a validation code to the server and reports the outcome to a Handler as
 * a single Message. The reply string is parsed into a SendCodeResult, and its code picks the
 * Message's what constant; the obj is a String in every branch, either a fixed text or the
 * server's message.
 */
package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.request.CheckCodeRequester;
import com.dortalin.android.response.SendCodeResult;
import com.dortalin.android.util.JsonHelper;

public class CheckValidationCodeRun implements Runnable {
	
	Handler handle;
	String userName;
	String valiCode;
	public CheckValidationCodeRun(Handler handle,String userName,String code) {
		this.handle = handle;
		this.userName = userName;
		this.valiCode = code;
	}

	@Override
	public void run() {
		// A null reply is the only case reported as NOCONNECT; every other outcome depends on
		// whether the string parses.
		String response =  CheckCodeRequester.commit(userName, valiCode);
		if(response!=null){
    		SendCodeResult codeInfo = (SendCodeResult) JsonHelper.jsonToObject(response, SendCodeResult.class);
    		if(codeInfo!=null){
    			int code = codeInfo.getCode();
    			String msg = codeInfo.getMessage();
    			// The server message is used for system and business error codes only when it is
    			// non-empty. Any code that matches none of the three constants also goes out as
    			// SERLOS, with a fixed text instead of the server message.
    			if(code == Constants.RETURN_SUCCODE){
    				handle.sendMessage(handle.obtainMessage(Constants.SUC,"发送成功"));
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
