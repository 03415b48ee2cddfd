/*
 * Wraps the default SharedPreferences to store a user name, a password and a JSON history list.
 * getInstance caches the first instance it builds.
 */
package com.dortalin.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortalin.android.bean.HistoryData;

import java.lang.reflect.Type;
import java.util.List;

/**
 * SharePreference 的封装
 * 
 */
public class SettingHelper {
	SharedPreferences mSetting;

	public static SettingHelper mSettingHelper;

	public SettingHelper(Context context) {
		mSetting = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The first context passed is the one used; contexts passed later are ignored.
	 */
	public static SettingHelper getInstance(Context context) {
		if (mSettingHelper == null) {
			mSettingHelper = new SettingHelper(context);
		}
		return mSettingHelper;
	}

	public String getUserName() {
		// Returns an empty string when nothing is stored.
		return mSetting.getString("userName", "");
	}

	public void setUserName(String userName) {
		// commit writes synchronously; its success result is ignored.
		mSetting.edit().putString("userName", userName).commit();
	}
	
	public String getPassword() {
		return mSetting.getString("password", "");
	}
	
	public void setPassword(String password) {
		mSetting.edit().putString("password", password).commit();
	}
	
	public void putHistory(String historyJson){
		// Stores the caller's serialized JSON as given; getHistory parses it back.
		mSetting.edit().putString("history", historyJson).commit();
	}

	/**
	 * Returns null, not an empty list, when no history is stored. Otherwise Gson parses the JSON,
	 * and the TypeToken keeps the HistoryData element type of the list.
	 */
	public List<HistoryData> getHistory(){
		String historyJson = mSetting.getString("history", "");
		if(historyJson.equals("")){
			return null;
		}else{
			Type type = new TypeToken<List<HistoryData>>(){}.getType();
			Gson gson = new Gson();
			return gson.fromJson(historyJson, type);
		}
		
	}

}
