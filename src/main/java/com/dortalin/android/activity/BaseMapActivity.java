/*
 * Makes sure the application's map manager exists, creating and initialising it when AppGlobal has
 * none, and exposes AppGlobal to subclasses.
 */
package com.dortalin.android.activity;

import android.os.Bundle;

import com.baidu.mapapi.BMapManager;

public class BaseMapActivity extends BaseActivity {
	public AppGlobal appGlobal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appGlobal = (AppGlobal) getApplication();
		// Runs before super.onCreate, so the manager is ready by the time a subclass's own
		// onCreate continues.
		if (appGlobal.mBMapManager== null) {
		    appGlobal.mBMapManager = new BMapManager(getApplicationContext());
		    appGlobal.mBMapManager.init(new AppGlobal.MyGeneralListener());
		}

		super.onCreate(savedInstanceState);
	}

}
