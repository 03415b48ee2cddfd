/*
 * Submits a new policy request for a user, with the insured person's name, sex, birthday and city,
 * and reports the result to a Handler. On the success code the parsed PolicyVoResult is the
 * Message obj. Error codes send a String under SYSLOS or SERLOS, an unparseable reply sends LOS,
 * and a null reply sends NOCONNECT.
 */
package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.request.NewPolicyRequester;
import com.dortalin.android.response.PolicyVoResult;
import com.dortalin.android.util.JsonHelper;

public class NewPolicyRun implements Runnable {
	
	Handler handle;
	String userId;
	String insuredName;
	int sex;
	String birthday;
	String city;
	
	public NewPolicyRun(Handler handle,String userId,String insuredName,int sex,String birthday,String city) {
		this.handle = handle;
		this.userId = userId;
		this.insuredName = insuredName;
		this.sex = sex;
		this.birthday = birthday;
		this.city = city;
	}

	@Override
	public void run() {
		// The five values go to the requester unchanged and in this order. Sex is passed as the
		// int received, and birthday as a string with no format check here.
		String response =  NewPolicyRequester.commit(userId, insuredName, sex, birthday, city);
		if(response!=null){
    		PolicyVoResult result = (PolicyVoResult) JsonHelper.jsonToObject(response, PolicyVoResult.class);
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
    				// Any code other than the three known ones ends as SERLOS with a fixed text,
    				// so the server message is dropped in that case.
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
