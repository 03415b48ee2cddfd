// Stands in for the SlidingMenu library's view: keeps what DrawerMenu sets; it slides nothing.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * The setters only store their values and the listeners are never called; attachToActivity is
 * empty, whereas the library's adds the menu to the activity's window.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_WINDOW = 0;

	int mode, touchModeAbove, shadowWidthRes, shadowDrawableRes, behindOffsetRes, behindWidthRes, menuRes;
	float fadeDegree;
	OnOpenedListener openedListener;
	OnClosedListener closedListener;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int res) {
		shadowWidthRes = res;
	}

	public void setShadowDrawable(int res) {
		shadowDrawableRes = res;
	}

	public void setBehindOffsetRes(int res) {
		behindOffsetRes = res;
	}

	public void setBehindWidthRes(int res) {
		behindWidthRes = res;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setMenu(int res) {
		menuRes = res;
	}

	public void attachToActivity(Activity activity, int slideStyle) {
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}
}
