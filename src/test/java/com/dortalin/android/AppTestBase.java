package com.dortalin.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dortalin.android.activity.AppGlobal;
import com.dortalin.android.activity.Constants;
import com.dortalin.android.bean.RigsterInfo;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.request.CheckCodeRequester;
import com.dortalin.android.request.GetCodeRequester;
import com.dortalin.android.request.RegisterRequester;
import com.dortalin.android.request.UserLoginRequester;
import com.dortalin.android.response.UserLoginResult;
import com.dortalin.android.util.JsonHelper;
import com.dortalin.android.util.SettingHelper;
import com.dortalin.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
}
