/*
 * Sends a password reset for one user to the server and reports the outcome to a Handler as
 * exactly one message. run() calls commit() with the three stored strings, then parses the reply
 * as SendCodeResult. Each outcome maps to its own what code from Constants: a reply that is
 * missing, one that cannot be parsed, each known result code, and any other code. The obj is a
 * fixed text, or the server's own message for the two known error codes.
 */
package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.http.HttpRequester;
import com.dortalin.android.response.SendCodeResult;
import com.dortalin.android.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码
 */
public class ReSetPassRun implements Runnable {

	Handler handle;
	String userName;
	String valiCode;
	String pass;

	public ReSetPassRun(Handler handle, String userName, String valiCode, String pass) {
		this.handle = handle;
		this.userName = userName;
		this.valiCode = valiCode;
		this.pass = pass;
	}

	public void run() {
		// The userName field is passed as phoneNum, so it goes out under the "phoneNum" key.
		String resultData = commit(userName, valiCode, pass);
		if (resultData != null) {
			SendCodeResult result = (SendCodeResult) JsonHelper.jsonToObject(resultData, SendCodeResult.class);
			if (result != null) {
				int code = result.getCode();
				String msg = result.getMessage();
				// Success is sent with REGSUC and a fixed text; the server message is ignored on
				// this path.
				if (code == Constants.RETURN_SUCCODE) {
					handle.sendMessage(handle.obtainMessage(Constants.REGSUC, "发送成功"));

				} else if (code == Constants.RETURN_SYSLOSCODE) {
					// For both known error codes, an empty or null server message falls back to a
					// fixed text; an unknown code also goes out as SERLOS.
					handle.sendMessage(handle.obtainMessage(Constants.SYSLOS, TextUtils.isEmpty(msg) ? "系统异常" : msg));
				} else if (code == Constants.RETURN_SERLOSCODE) {
					handle.sendMessage(handle.obtainMessage(Constants.SERLOS, TextUtils.isEmpty(msg) ? "业务数据异常" : msg));
				} else {
					handle.sendMessage(handle.obtainMessage(Constants.SERLOS, "发送失败"));
				}
			} else {
				// A null parse result means the body could not be read as SendCodeResult.
				handle.sendMessage(handle.obtainMessage(Constants.LOS, "无法解析"));
			}
		} else {
			// A null from commit() is always reported as a connection failure, with no retry.
			handle.sendMessage(handle.obtainMessage(Constants.NOCONNECT, "连接失败，请检查网络"));
		}
	}

	/**
	 * 
	 * 修改密码
	 * 
	 * @param phoneNum
	 *            手机号码
	 * @param valiCode
	 *            验证码
	 * @param pass
	 *            新密码
	 */
	public String commit(String phoneNum, String valiCode, String pass) {
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phoneNum", phoneNum);
		mapParams.put("valiCode", valiCode);
		mapParams.put("pass", pass);

		HttpRequester task = new HttpRequester();
		return task.postRequest(Constants.reSetPass, mapParams);
	}

}
