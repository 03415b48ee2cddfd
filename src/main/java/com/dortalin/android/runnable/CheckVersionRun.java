/*
 * Asks the server for the latest version of an app id and compares it with the installed version
 * code from VersionHelper. If the server version is newer, the Handler gets the download URL under
 * VERSIONSUC_YES when the force flag is "1", or under VERSIONSUC_NO otherwise. An up-to-date app
 * gets SUC with a fixed text. Error codes and unparseable replies map to VERSIONLOS, and a null
 * reply maps to NOCONNECT.
 */
package com.dortalin.android.runnable;

import android.content.Context;
import android.os.Handler;

import com.dortalin.android.activity.Constants;
import com.dortalin.android.bean.VersionVo;
import com.dortalin.android.request.CheckVersionReq;
import com.dortalin.android.response.VersionsResult;
import com.dortalin.android.util.JsonHelper;
import com.dortalin.android.util.VersionHelper;

public class CheckVersionRun implements Runnable {
	
	Handler handle;
	String appId;
	Context mContext;
	public CheckVersionRun(Context context,Handler handle,String appId) {
		this.handle = handle;
		this.appId = appId;
		this.mContext = context;
	}

	@Override
	public void run() {
		String response =  CheckVersionReq.commit(appId);
		if(response!=null){
	    	VersionsResult rsp = (VersionsResult) JsonHelper.jsonToObject(response, VersionsResult.class);
    		if(rsp!=null){
    			int code = rsp.getCode();
    			if(code == Constants.RETURN_SUCCODE){
    				VersionVo vo = rsp.getData().getVersionVo();
    				// Stays 1 when the version number is not a plain integer: "2.1" throws
    				// NumberFormatException and leaves 1, so an update is then reported only if
    				// the installed version code is 0 or less.
    				int latestVersion = 1;
    				try {
    					latestVersion = Integer.parseInt(vo.getLatestVersionNo());
					} catch (NumberFormatException e) {
					}
    				if(latestVersion>VersionHelper.getVersionCode(mContext)){
    					//有更新通知，请执行更新操作
    					if("1".equals(vo.getUpdateForceFlag())){
    						handle.sendMessage(handle.obtainMessage(Constants.VERSIONSUC_YES, vo.getDownloadUrl()));
    					}else{
    						handle.sendMessage(handle.obtainMessage(Constants.VERSIONSUC_NO, vo.getDownloadUrl()));
    					}
    				}else{
    					handle.sendMessage(handle.obtainMessage(Constants.SUC,"已经是最新版本,无需升级"));
    				}
    			}else{
    				// Unlike the other request runnables, a non-success code passes the server
    				// message through unchanged, even when it is empty.
    				handle.sendMessage(handle.obtainMessage(Constants.VERSIONLOS,rsp.getMessage()));
    			}
    		}else{
    			handle.sendMessage(handle.obtainMessage(Constants.VERSIONLOS,"无法解析"));
    		}
		}else{
			handle.sendMessage(handle.obtainMessage(Constants.NOCONNECT,"连接失败，请检查网络"));
		}
	}

}
