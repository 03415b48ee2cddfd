/*
 * Groups static helpers for date text and for turning views and image files into pictures that can
 * be shared.
 */
package com.dortalin.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化与比较, 以及视图转图片、分享图片
 */
public class DateUtil {
	public static String getSimpleDateFormat(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** date1 不早于 date2 时为 true (yyyy-MM-dd HH:mm); 无法解析时为 false */
	public static boolean compare_date(String date1, String date2) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// Equal times return true because only a strictly earlier date1 is rejected; text in
			// either argument that cannot be parsed gives false.
			return !df.parse(date1).before(df.parse(date2));
		} catch (ParseException e) {
			return false;
		}
	}

	public static Bitmap convertViewToBitmap(View view) {
		// Unspecified specs let the view take its natural size, so the bitmap matches the content
		// rather than the screen; a view that measures to zero width or height makes createBitmap
		// throw.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void goToSend(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
