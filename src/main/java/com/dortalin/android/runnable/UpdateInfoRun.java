/*
 * Saves a user's edited profile to the server and hands the result to a Handler. commit() copies
 * six fields of the RigsterInfo into request parameters and posts them. run() parses the reply as
 * UserLoginResult. On success it sends the parsed object itself rather than a text, while every
 * error path sends a String under SYSLOS, SERLOS, LOS or NOCONNECT.
 */
package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.bean.RigsterInfo;
import com.dortalin.android.http.HttpRequester;
import com.dortalin.android.response.UserLoginResult;
import com.dortalin.android.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新资料
 * 
 * @ClassName: UpdateInfoRun
 * 
 */
public class UpdateInfoRun implements Runnable {

	Handler handle;
	RigsterInfo info;

	public UpdateInfoRun(Handler handle, RigsterInfo info) {
		this.handle = handle;
		this.info = info;
	}

	public void run() {
		String resultData = commit(info);
		if (resultData != null) {
			// Parsed as UserLoginResult rather than SendCodeResult, so the success message can
			// carry that full object.
			UserLoginResult result = (UserLoginResult) JsonHelper.jsonToObject(resultData, UserLoginResult.class);
			if (result != null) {
				int code = result.getCode();
				String msg = result.getMessage();
				if (code == Constants.RETURN_SUCCODE) {
					// obj is a UserLoginResult here but a String on every other path, so the
					// receiver must check what before casting obj.
					handle.sendMessage(handle.obtainMessage(Constants.REGSUC, result));

				} else if (code == Constants.RETURN_SYSLOSCODE) {
					handle.sendMessage(handle.obtainMessage(Constants.SYSLOS, TextUtils.isEmpty(msg) ? "系统异常" : msg));
				} else if (code == Constants.RETURN_SERLOSCODE) {
					handle.sendMessage(handle.obtainMessage(Constants.SERLOS, TextUtils.isEmpty(msg) ? "业务数据异常" : msg));
				} else {
					handle.sendMessage(handle.obtainMessage(Constants.SERLOS, "发送失败"));
				}
			} else {
				handle.sendMessage(handle.obtainMessage(Constants.LOS, "无法解析"));
			}
		} else {
			handle.sendMessage(handle.obtainMessage(Constants.NOCONNECT, "连接失败，请检查网络"));
		}
	}

	/**
	 * 更新资料
	 */
	public static String commit(RigsterInfo register) {
		// register must be non-null, or the first getter call throws NullPointerException.
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phoneNum", register.getPhoneNum());
		mapParams.put("userNickName", register.getUserNickName());
		mapParams.put("validationCode", register.getPass());
		mapParams.put("weiXinNum", register.getWeiXinNum());
		mapParams.put("qqNum", register.getQqNum());
		mapParams.put("userId", register.getUserId());
		HttpRequester task = new HttpRequester();
		// A null return from this post ends as NOCONNECT in run().
		return task.postRequest(Constants.saveMyInfo, mapParams);
	}

}
