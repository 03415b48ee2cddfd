/*
 * Draws the activity's whole window into a bitmap and writes it as PNG to the given path; a write
 * failure is only logged.
 */
package com.dortalin.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

/**
 * 截屏保存为 PNG
 */
public class PrintScreenUtil {
	public static void shoot(Activity activity, String path) {
		View view = activity.getWindow().getDecorView();
		// Uses the window's current laid-out size, so calling this before layout gives zero and
		// createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
