/*
 * Keeps a registry of Android Handlers keyed by a string label and posts messages either to one
 * label or to all of them. Registering a label replaces any handler already stored under it. The
 * AppGlobal passed to the constructor is not stored.
 */
package com.dortalin.android.dialog;

import android.os.Handler;

import com.dortalin.android.activity.AppGlobal;

import java.util.HashMap;
import java.util.Iterator;

public class BaseMsgMgr {
	
	private HashMap<String, Handler>	handleList = new HashMap<String, Handler>();
	
	
	public BaseMsgMgr(AppGlobal appGlobal) {
		super();
	}
	
	public void registHandle(String lblID,Handler _handler){
		unregistHandle(lblID);
		handleList.put(lblID, _handler);
	}
	
	public void unregistHandle(String lblID){
		if (handleList.containsKey(lblID)){
			handleList.remove(lblID);
		}
	}
	
	
	/**
	 * Labels that are not registered are ignored. The message carries what, arg1, a zero arg2 and
	 * the string as obj.
	 */
	public void notifyMsgHandle(String lblID,int what,int arg1,String data){
		if (handleList.containsKey(lblID)){
			handleList.get(lblID).obtainMessage(what,arg1,0, data).sendToTarget();
		}
	}
	
	public void notifyAllMsgHandle(int what,int arg1,String data){
		if (handleList.size()>0){
			for(Iterator<Handler> iter = handleList.values().iterator() ; iter.hasNext(); ){
				(iter.next()).obtainMessage(what,arg1,0, data).sendToTarget();
			}
		}
	}
	
	public void clearHandle(){
		handleList.clear();
	}

}
