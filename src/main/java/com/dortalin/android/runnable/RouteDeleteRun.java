/*
 * Deletes one route on the server by its id and reports the outcome to a Handler. run() calls the
 * static commit(), parses the reply as SendCodeResult and sends one message, with OTHERSUC on
 * success. commit() holds no state, so it can be called without building a runnable or having a
 * Handler.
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
 * 
 * 类名称：RouteDeleteRun
 * 类描述：  删除路线
 * 
 */
public class RouteDeleteRun implements Runnable {

	Handler handle;
	String linkId;

	public RouteDeleteRun(Handler handle, String linkId) {
		this.handle = handle;
		this.linkId = linkId;
	}

	public void run() {
		String resultData = commit(linkId);
		if (resultData != null) {
			SendCodeResult result = (SendCodeResult) JsonHelper.jsonToObject(resultData, SendCodeResult.class);
			if (result != null) {
				int code = result.getCode();
				String msg = result.getMessage();
				if (code == Constants.RETURN_SUCCODE) {
					// The receiver sees OTHERSUC here, not REGSUC or SUC as in the sibling
					// runnables.
					handle.sendMessage(handle.obtainMessage(Constants.OTHERSUC, "删除成功"));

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
			// Only a null reply from commit() reaches this branch.
			handle.sendMessage(handle.obtainMessage(Constants.NOCONNECT, "连接失败，请检查网络"));
		}
	}

	public static String commit(String linkId) {
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// The linkId field is sent under the key "lineId".
		mapParams.put("lineId", linkId);
		HttpRequester task = new HttpRequester();
		// Returns the raw response text from postRequest; run() treats null as a connection
		// failure.
		return task.postRequest(Constants.deleteRoute, mapParams);
	}
}
