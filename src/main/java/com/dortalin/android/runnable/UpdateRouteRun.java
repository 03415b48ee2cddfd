/*
 * Updates an existing route on the server and reports the result to a Handler. commit() flattens a
 * PublishInfo into fourteen parameters, including lineId, and posts them to the updateRoute
 * endpoint. run() parses the reply as PublishRouteResult and, on success, sends that object with
 * SUC. Failures send a String under SYSLOS, SERLOS, LOS or NOCONNECT, with the server message used
 * only for the two known error codes when it is non-empty.
 */
package com.dortalin.android.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.bean.PublishInfo;
import com.dortalin.android.http.HttpRequester;
import com.dortalin.android.response.PublishRouteResult;
import com.dortalin.android.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 类名称：UpdateRouteRun 类描述： 修改路线
 * 
 */
public class UpdateRouteRun implements Runnable {

	Handler handle;
	PublishInfo info;

	public UpdateRouteRun(Handler handle, PublishInfo info) {
		this.handle = handle;
		this.info = info;
	}

	public void run() {
		String resultData = commit(info);
		if (resultData != null) {
			// A null from the parser means the body could not be read as PublishRouteResult.
			PublishRouteResult result = (PublishRouteResult) JsonHelper
					.jsonToObject(resultData, PublishRouteResult.class);
			if (result != null) {
				int code = result.getCode();
				String msg = result.getMessage();
				if (code == Constants.RETURN_SUCCODE) {
					// obj is the PublishRouteResult on success but a String otherwise, so the
					// receiver must switch on what before casting.
					handle.sendMessage(handle.obtainMessage(Constants.SUC, result));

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
	 * info must be non-null; each getter value goes into the map as returned, and the key strings,
	 * such as "startAdress" and "endAdress", are exactly what the server receives.
	 */
	public static String commit(PublishInfo info) {
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("lineLongDisFlag", info.getLineLongDisFlag());
		mapParams.put("city", info.getCity());
		mapParams.put("startPoint", info.getStartPoint());
		mapParams.put("endCity", info.getEndCity());
		mapParams.put("endPoint", info.getEndPoint());
		mapParams.put("dateType", info.getDateType());
		mapParams.put("date", info.getDate());
		mapParams.put("time", info.getTime());
		mapParams.put("userType", info.getUserType());
		mapParams.put("mark", info.getMark());
		mapParams.put("userId", info.getUserId());
		mapParams.put("startAdress", info.getStartAdress());
		mapParams.put("endAdress", info.getEndAdress());
		mapParams.put("lineId",info.getLineId());
		HttpRequester task = new HttpRequester();
		// Returns the raw response text, or null, which run() reports as NOCONNECT.
		return task.postRequest(Constants.updateRoute, mapParams);
	}
}
