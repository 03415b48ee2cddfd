/*
 * Logs in with a user name and password. On the success code it saves both through SettingHelper
 * and puts the returned user data in the shared AppGlobal before telling the Handler. Every
 * outcome is one Message with a String obj: SUC, SYSLOS or SERLOS for server codes, LOS for an
 * unparseable reply and NOCONNECT for a null reply.
 */
package com.dortalin.android.runnable;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.AppGlobal;
import com.dortalin.android.activity.Constants;
import com.dortalin.android.request.UserLoginRequester;
import com.dortalin.android.response.UserLoginResult;
import com.dortalin.android.util.JsonHelper;
import com.dortalin.android.util.SettingHelper;

public class LoginRun implements Runnable {
	
	Handler handle;
	String userName;
	String password;
	
	Context context;
	AppGlobal mAppGlobal;
	
	public LoginRun(Context context,Handler handle,String userName,String password,AppGlobal app) {
		this.context = context;
		this.handle = handle;
		this.userName = userName;
		this.password = password;
		mAppGlobal = app;
	}

	@Override
	public void run() {
		String response =  UserLoginRequester.commit(userName, password);
		if(response!=null){
    		UserLoginResult result = (UserLoginResult) JsonHelper.jsonToObject(response, UserLoginResult.class);
    		if(result!=null){
    			int code = result.getCode();
    			String msg = result.getMessage();
    			if(code == Constants.RETURN_SUCCODE){
    				//登录成功，保存相关信息
    				SettingHelper.getInstance(context).setUserName(userName);
    				SettingHelper.getInstance(context).setPassword(password);
    				mAppGlobal.setUserInfo(result.getData());
    				handle.sendMessage(handle.obtainMessage(Constants.SUC,"登录成功"));
    			}else if(code == Constants.RETURN_SYSLOSCODE){
    				handle.sendMessage(handle.obtainMessage(Constants.SYSLOS,TextUtils.isEmpty(msg)?"系统异常":msg));
    			}else if(code == Constants.RETURN_SERLOSCODE){
    				handle.sendMessage(handle.obtainMessage(Constants.SERLOS,TextUtils.isEmpty(msg)?"业务数据异常":msg));
    			}else{
    				// A code outside the three known constants is reported as SERLOS with a fixed
    				// login-failure text, and the server message is ignored.
    				handle.sendMessage(handle.obtainMessage(Constants.SERLOS,"登录失败"));
    			}
    		 }else{
    			 handle.sendMessage(handle.obtainMessage(Constants.LOS,"解析失败"));
    		 }
		 }else{
			 handle.sendMessage(handle.obtainMessage(Constants.NOCONNECT,"连接失败，请检查网络"));
		 }
	}

}
