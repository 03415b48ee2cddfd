/*
 * Sends an order update through UpdateMyOrderRequester and reports the result to a Handler as one
 * message. The update is made of an operation type, a pay type, an order id and a user id. The
 * reply is parsed as SendCodeResult. Success sends SUC with a fixed text; the error paths match
 * those of the other runnables in this package.
 */
package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.request.UpdateMyOrderRequester;
import com.dortalin.android.response.SendCodeResult;
import com.dortalin.android.util.JsonHelper;

public class UpdateMyOrderRun implements Runnable {

	Handler handle;
	String orderId;
	String operationType;
	String payType;
	String userId;

	/**
	 * The argument order is operationType, payType, orderId, userId, which is not the field order;
	 * commit() receives them in the argument order.
	 */
	public UpdateMyOrderRun(Handler handle, String operationType, String payType, String orderId, String userId) {
		this.handle = handle;
		this.operationType = operationType;
		this.payType = payType;
		this.userId = userId;
		this.orderId = orderId;
	}

	public void run() {
		// A null reply from the requester is reported below as NOCONNECT.
		String resultData = UpdateMyOrderRequester.commit(operationType, payType, orderId, userId);
		if (resultData != null) {
			SendCodeResult result = (SendCodeResult) JsonHelper.jsonToObject(resultData, SendCodeResult.class);
			if (result != null) {
				int code = result.getCode();
				String msg = result.getMessage();
				// Success carries a fixed string, not the parsed result.
				if (code == Constants.RETURN_SUCCODE) {
					handle.sendMessage(handle.obtainMessage(Constants.SUC, "发送成功"));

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
