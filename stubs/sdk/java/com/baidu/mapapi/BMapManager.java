// Stands in for the map SDK's engine manager; no key is held here, so its key check always refuses.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	static final int KEY_REFUSED = 300;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(() -> this.listener.onGetPermissionState(KEY_REFUSED));
		return true;
	}
}
