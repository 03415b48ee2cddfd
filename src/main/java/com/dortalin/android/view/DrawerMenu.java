/*
 * Builds a left-side SlidingMenu attached to the activity's window. It sets a shadow, a behind
 * offset and width, a fade, and the right_drawer_fragment layout as the menu content, and logs
 * each open and close.
 */
package com.dortalin.android.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dortalin.android.R;

public class DrawerMenu implements View.OnClickListener {

	private final Activity activity;
	private static final String TAG = "DrawerMenu";
	SlidingMenu menu;

	public DrawerMenu(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call creates a new menu and overwrites the field, so call it once per activity.
	 */
	public SlidingMenu initSlidingMenu() {
		menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.LEFT);
		// With margin touch mode, a drag opens the menu only when it starts near the screen edge.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
		menu.setBehindWidthRes(R.dimen.left_drawer_avatar_size);
		menu.setMenu(R.layout.right_drawer_fragment);

		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				Log.d(TAG, "drawer menu open");
			}
		});
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				Log.d(TAG, "drawer menu closed");
			}
		});

		initView();

		return menu;
	}

	private void initView() {

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
