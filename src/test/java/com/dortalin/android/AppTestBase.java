package com.dortalin.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalin.android.activity.AppGlobal;
import com.dortalin.android.activity.Constants;
import com.dortalin.android.activity.ContentSearchActivity;
import com.dortalin.android.activity.MainActivity;
import com.dortalin.android.activity.SettingActivity;
import com.dortalin.android.activity.UpdateInfoActivity;
import com.dortalin.android.bean.PublishInfo;
import com.dortalin.android.bean.RouteInfo;
import com.dortalin.android.bean.RigsterInfo;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.request.CheckCodeRequester;
import com.dortalin.android.request.GetCodeRequester;
import com.dortalin.android.request.PublishRouteRequester;
import com.dortalin.android.request.RegisterRequester;
import com.dortalin.android.request.UserLoginRequester;
import com.dortalin.android.response.PublishRouteResult;
import com.dortalin.android.response.UserLoginResult;
import com.dortalin.android.util.JsonHelper;
import com.dortalin.android.util.SettingHelper;
import com.dortalin.stubs.sdk.Place;
import com.dortalin.stubs.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

/** Shared set-up of the app's tests: the server stand-in and a GPS position, as AppStart has them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// the app keeps these in statics, which outlive one test's application
		SettingHelper.mSettingHelper = null;
		Constants.MODE = 1;
		server = StubServer.start();
		AppStart.setGpsLocation(RuntimeEnvironment.getApplication(), 31.2304, 121.4737);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static AppGlobal app() {
		return (AppGlobal) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper while the app's worker threads answer, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the app shows a toast with this text. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one asked for, with its intent, and checks its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(cls.getName()));
		return launch(cls, intent);
	}

	/** An account made through the app's own requesters, as the register screens make it. */
	protected UserInfo signUp(String phone, String password, String nickName) {
		GetCodeRequester.commit(phone);
		String code = server.lastCode(phone);
		CheckCodeRequester.commit(phone, code);
		RigsterInfo info = new RigsterInfo();
		info.setPhoneNum(phone);
		info.setPass(password);
		info.setUserNickName(nickName);
		RegisterRequester.commit(info);
		return logIn(phone, password);
	}

	/** Logs in as LoginRun does and keeps the user in AppGlobal. */
	protected UserInfo logIn(String phone, String password) {
		UserLoginResult result = (UserLoginResult) JsonHelper.jsonToObject(
				UserLoginRequester.commit(phone, password), UserLoginResult.class);
		app().setUserInfo(result.getData());
		return result.getData();
	}

	/** Starts the screen that the activity asked for and recreates it at once, as a rotation does. */
	protected static <T extends Activity> ActivityController<T> nextRecreated(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().recreate();
	}

	/** Waits until the activity asks for another one, then starts it as next() does. */
	protected static <T extends Activity> T waitNext(Activity from, Class<T> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** Sets a date in the DatePickerDialog that a click on the view opens, as a user does. */
	protected static void pickDate(Activity a, int viewId, LocalDate date) {
		a.findViewById(viewId).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
	}

	/** Enters a text in the UpdateInfoActivity that a click on the view opens, and hands its result back. */
	protected static void typeInEditor(Activity a, int viewId, String text) {
		UpdateInfoActivity editor = openForResult(a, viewId, UpdateInfoActivity.class);
		((EditText) editor.findViewById(R.id.pub_name)).setText(text);
		editor.findViewById(R.id.button_ok).performClick();
		returnResult(a, editor);
	}

	/** A route published through the app's requester: userType 1 passenger / 2 car owner, dateType 1-4. */
	protected static RouteInfo publish(UserInfo user, int userType, int dateType, String date, String time, Place from, Place to) {
		PublishInfo p = new PublishInfo();
		p.setUserId(user.getUserID());
		p.setUserType(userType);
		p.setDateType(dateType);
		p.setDate(date);
		p.setTime(time);
		p.setLineLongDisFlag(from.city.equals(to.city) ? 1 : 2);
		p.setCity(from.city);
		p.setStartAdress(from.name);
		p.setStartPoint(from.lonE6 / 1e6 + "," + from.latE6 / 1e6);
		p.setEndCity(to.city);
		p.setEndAdress(to.name);
		p.setEndPoint(to.lonE6 / 1e6 + "," + to.latE6 / 1e6);
		return ((PublishRouteResult) JsonHelper.jsonToObject(PublishRouteRequester.commit(p), PublishRouteResult.class)).getData();
	}

	/** The list inside a pull-to-refresh list (R.id.pull_refresh_list) under root. */
	protected static ListView listIn(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Number of data rows the list shows (its header and footer left out). */
	protected static int rowCount(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of view id in data row i, as the list's adapter draws it. */
	protected static String rowText(ListView list, int i, int id) {
		View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static void clickRow(ListView list, int i) {
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
	}

	/** Settings as the app opens them: the top-right button of page 3 (我的资料), which needs a login. */
	protected static SettingActivity openSettings(MainActivity main) {
		main.findViewById(R.id.pub_layout_setting).performClick();
		main.findViewById(R.id.share).performClick();
		return next(main, SettingActivity.class);
	}

	/** Starts the screen that a click on the view asks a result from. */
	protected static <T extends Activity> T openForResult(Activity a, int viewId, Class<T> cls) {
		a.findViewById(viewId).performClick();
		return next(a, cls);
	}

	/** Waits for the screen to finish and hands its result back to the one that asked for it. */
	protected static void returnResult(Activity a, Activity picker) {
		waitFor(picker::isFinishing);
		shadowOf(a).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks a place for a form's start or end row by text search (ContentSearchActivity), as a user does. */
	protected static ContentSearchActivity pickByText(Activity form, int rowId, String text) {
		ContentSearchActivity picker = openForResult(form, rowId, ContentSearchActivity.class);
		((TextView) picker.findViewById(R.id.search_city)).setText(text);
		picker.findViewById(R.id.button_search).performClick();
		returnResult(form, picker);
		return picker;
	}
}
