/*
 * Robolectric tests that drive the app from its launcher entry. The splash must hand over to
 * MainActivity with its four tab labels and five home tiles, and the city table must reach its
 * full row count. Each of the two personal tabs must redirect to LoginActivity while the pager
 * stays on the first page. Back must ask for confirmation before the activity finishes.
 */
package com.dortalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dortalin.android.activity.LoginActivity;
import com.dortalin.android.activity.MainActivity;
import com.dortalin.android.view.CustomViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The app's shell: splash, main screen with its tabs, the login gate and leaving the app. */
public class ShellTest extends AppTestBase {

	/**
	 * Opens MainActivity directly, without going through the splash; the null is the intent
	 * argument.
	 */
	private static MainActivity main() {
		return launch(MainActivity.class, null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void splashOpensMainWithTabsAndFillsCities() throws Exception {
		// The launcher intent is looked up rather than naming the splash class, so the test
		// follows whichever activity the manifest marks as the entry.
		Intent start = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity splash = launch(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start);
		// Advances the main looper's clock by three seconds so that posts due within that time
		// run; the next line expects the splash to be finishing by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		MainActivity main = next(splash, MainActivity.class);

		assertEquals("首页", text(main, R.id.login_lbl_name));
		assertEquals("首页 附近拼友 我的路线 个人资料", text(main, R.id.tab_txt_one) + " " + text(main, R.id.tab_txt_near)
				+ " " + text(main, R.id.tab_txt_info) + " " + text(main, R.id.tab_txt_setting));
		for (int tile : new int[] {R.id.layout_policy, R.id.layout_publish, R.id.layout_search, R.id.layout_newroute,
				R.id.layout_mypindan}) {
			assertTrue(main.findViewById(tile).isShown());
		}
		// every <row> of assets/city.xml ends up in kpc_city
		waitFor(() -> {
			// The count is polled until it reaches 297. A null cursor counts as zero, and each
			// cursor is closed so repeated polling leaves none open.
			Cursor c = app().getTableCfg().getCityData();
			int n = c == null ? 0 : c.getCount();
			if (c != null) c.close();
			return n == 297;
		});
		// The first row returned must hold the city name in column 0 and its spelling in column 1.
		Cursor c = app().getTableCfg().getCityData();
		c.moveToFirst();
		assertEquals("安康市/ankang", c.getString(0) + "/" + c.getString(1));
		c.close();
	}

	@Test
	public void myRoutesAndMyInfoTabsAskForLogin() {
		MainActivity main = main();
		CustomViewPager pager = main.findViewById(R.id.tabpager);
		// Both protected tabs go through the same checks in turn, against the same MainActivity
		// instance.
		for (int tab : new int[] {R.id.pub_layout_info, R.id.pub_layout_setting}) {
			main.findViewById(tab).performClick();
			waitForToast("您还没有登录,请先登录!");
			LoginActivity login = next(main, LoginActivity.class);
			// Login must be opened with flag set to MainActivity. The pager must stay on page 0
			// and the title must still read the home label, so the tab switch did not happen.
			assertEquals("MainActivity", login.getIntent().getStringExtra("flag"));
			assertEquals(0, pager.getCurrentItem());
			assertEquals("首页", text(main, R.id.login_lbl_name));
			assertTrue(login.findViewById(R.id.button_login).isShown());
		}
	}

	@Test
	public void backAsksThenExits() {
		MainActivity main = main();
		// A single ACTION_DOWN of Back is enough to raise the dialog; no ACTION_UP is sent.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		assertTrue(!main.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is drained so that any work posted by the click runs before the finishing
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
