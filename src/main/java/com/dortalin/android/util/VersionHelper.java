/*
 * Reads this app's own package info to report its version code or name, falling back to 0 or an
 * empty string if the lookup fails.
 */
package com.dortalin.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 当前安装版本
 */
public class VersionHelper {
	private static PackageInfo info(Context context) throws NameNotFoundException {
		// Flag 0 asks for no extra data; only the version fields are read.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static int getVersionCode(Context context) {
		try {
			return info(context).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return info(context).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
