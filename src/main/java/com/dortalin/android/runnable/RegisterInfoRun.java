/*
 * Submits a RigsterInfo to the server through RegisterRequester and tells the Handler the result
 * as one message. The reply is parsed as SendCodeResult. Success, the two known error codes, any
 * other code, an unparsable reply and a null reply each lead to one Constants what code with a
 * String obj.
 */
package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.bean.RigsterInfo;
import com.dortalin.android.request.RegisterRequester;
import com.dortalin.android.response.SendCodeResult;
import com.dortalin.android.util.JsonHelper;

/**
 * 注册信息线程
 * 
 * @ClassName: RegisterInfoRun
 * 
 */
public class RegisterInfoRun implements Runnable {

	Handler handle;
	RigsterInfo info;

	public RegisterInfoRun(Handler handle, RigsterInfo info) {
		this.handle = handle;
		this.info = info;
	}

	public void run() {
		// A null reply is reported below as NOCONNECT.
		String resultData = RegisterRequester.commit(info);
		if (resultData != null) {
			SendCodeResult result = (SendCodeResult) JsonHelper.jsonToObject(resultData, SendCodeResult.class);
			if (result != null) {
				int code = result.getCode();
				String msg = result.getMessage();
				// On success obj is a fixed string, not the parsed result.
				if (code == Constants.RETURN_SUCCODE) {
					handle.sendMessage(handle.obtainMessage(Constants.REGSUC, "发送成功"));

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

}
