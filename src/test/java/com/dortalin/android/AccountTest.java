/*
 * Drives the account screens end to end under Robolectric against a test server: each test
 * launches a screen, types into fields, clicks, then waits for a toast, a finished screen or
 * changed text. Results are checked by logging in again or reading the saved settings, not just by
 * what the screen shows. The base class supplies launching, following to the next screen, waiting,
 * direct sign-up and login, and the server with its issued codes; the static helpers here only
 * wrap view lookups.
 */
package com.dortalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dortalin.android.activity.LoginActivity;
import com.dortalin.android.activity.MainActivity;
import com.dortalin.android.activity.PublishRouteActivity;
import com.dortalin.android.activity.ReSetPassActivity;
import com.dortalin.android.activity.RegistActivity;
import com.dortalin.android.activity.SettingActivity;
import com.dortalin.android.activity.UpdateInfoActivity;
import com.dortalin.android.util.ExecutorServiceHelper;
import com.dortalin.android.util.SettingHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/** The account jobs: register, log in (and auto-login), reset the password, edit my info, log out; their error paths. */
public class AccountTest extends AppTestBase {
	/**
	 * Phone number shared by every test; registering it a second time is expected to be refused,
	 * as serverRefusalsShowOnScreens shows.
	 */
	static final String PHONE = "13800000001";

	/**
	 * setText fires any text watchers the screen has; the phone-change check in
	 * myInfoShowsUserAndSavesEdits relies on that.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static LoginActivity login(String flag) {
		return launch(LoginActivity.class, new Intent().putExtra("flag", flag));
	}

	static SettingHelper settings() {
		return SettingHelper.getInstance(app());
	}

	@Test
	public void registerWithCode() {
		LoginActivity login = login("MainActivity");
		click(login, R.id.login_txt_regis);
		RegistActivity regist = next(login, RegistActivity.class);
		// The header reads "1/2" on the phone-and-code step and "2/2" on the name-and-password
		// step, so it shows which step is visible.
		assertEquals("1/2", text(regist, R.id.login_lbl_regis));
		type(regist, R.id.regist_name, PHONE);
		click(regist, R.id.regist_btn_pass);
		waitForToast("发送成功");
		// Sending a code must not advance the step; only a correct code followed by next does.
		assertEquals("1/2", text(regist, R.id.login_lbl_regis));
		// The code the test server issued for this phone, so the test types the real one.
		type(regist, R.id.regist_pass, server.lastCode(PHONE));
		click(regist, R.id.button_next);
		waitFor(() -> text(regist, R.id.login_lbl_regis).equals("2/2"));
		assertEquals(PHONE, text(regist, R.id.regist_txt_phone));
		type(regist, R.id.regist_txt_username, "小王");
		type(regist, R.id.regist_txt_passward, "pw1");
		click(regist, R.id.button_submit);
		// The saved user name and a fresh login confirm that the account and nickname reached the
		// server, not just the screen.
		waitFor(regist::isFinishing);
		assertEquals(PHONE, settings().getUserName());
		assertEquals("小王", logIn(PHONE, "pw1").getUserNickName());
	}

	@Test
	public void logInOpensAskedScreenThenAutoLogsIn() {
		// The account exists but the app is logged out, so tapping publish has to go through login
		// first.
		signUp(PHONE, "pw1", "小王");
		app().setUserInfo(null);
		MainActivity main = launch(MainActivity.class, null);
		click(main, R.id.layout_publish);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_name, PHONE);
		type(login, R.id.login_password, "pw1");
		click(login, R.id.button_login);
		waitForToast("登录成功");
		// Login finishes and then opens the screen that was asked for, publish.
		assertTrue(login.isFinishing());
		next(login, PublishRouteActivity.class);
		assertEquals(PHONE, app().getUserInfo().getPhoneNum());

		// After the in-memory user is cleared, launching main again must log back in on its own,
		// shown by the nickname reappearing.
		app().setUserInfo(null);
		launch(MainActivity.class, null);
		waitFor(() -> app().getUserInfo() != null);
		assertEquals("小王", app().getUserInfo().getUserNickName());
	}

	@Test
	public void resetPasswordWithCode() {
		signUp(PHONE, "pw1", "小王");
		LoginActivity login = login("MainActivity");
		click(login, R.id.login_resetpass);
		ReSetPassActivity reset = next(login, ReSetPassActivity.class);
		type(reset, R.id.repass_name, PHONE);
		click(reset, R.id.repass_btn_pass);
		waitForToast("发送成功");
		type(reset, R.id.repass_code, server.lastCode(PHONE));
		type(reset, R.id.login_password, "pw2");
		type(reset, R.id.login_repassword, "pw2");
		click(reset, R.id.button_submit);
		waitFor(reset::isFinishing);
		// The old password now fails and the new one works, proving the reset reached the server.
		assertNull(logIn(PHONE, "pw1"));
		assertNotNull(logIn(PHONE, "pw2"));
	}

	@Test
	public void myInfoShowsUserAndSavesEdits() {
		signUp(PHONE, "pw1", "小王");
		MainActivity main = launch(MainActivity.class, null);
		click(main, R.id.pub_layout_setting);
		waitFor(() -> text(main, R.id.info_txt_username).equals("小王"));
		assertEquals(PHONE, text(main, R.id.info_txt_phone));
		// A newly registered user has no insurance, which the info tab shows as this text.
		assertEquals("还未享受免费参保", text(main, R.id.info_txt_baoxian));

		// Tapping the name opens the edit screen with the current value filled in; saving must
		// update the info tab without reopening it.
		click(main, R.id.info_txt_username);
		UpdateInfoActivity edit = next(main, UpdateInfoActivity.class);
		assertEquals("小王", text(edit, R.id.pub_name));
		type(edit, R.id.pub_name, "老王");
		click(edit, R.id.button_ok);
		waitForToast("修改成功");
		waitFor(() -> text(main, R.id.info_txt_username).equals("老王"));

		String phone2 = "13800000002";
		click(main, R.id.info_txt_phone);
		UpdateInfoActivity phone = next(main, UpdateInfoActivity.class);
		// The code row stays hidden while the field holds the current number and appears once a
		// different number is typed, so changing the phone needs a code.
		assertEquals(View.GONE, phone.findViewById(R.id.pub_passlayout).getVisibility());
		type(phone, R.id.pub_name, phone2);
		assertEquals(View.VISIBLE, phone.findViewById(R.id.pub_passlayout).getVisibility());
		click(phone, R.id.regist_btn_pass);
		waitForToast("发送成功");
		type(phone, R.id.regist_pass, server.lastCode(phone2));
		click(phone, R.id.button_ok);
		waitFor(() -> text(main, R.id.info_txt_phone).equals(phone2));
		// The new phone becomes the saved user name, and logging in with it and the unchanged
		// password finds the edited nickname.
		assertEquals(phone2, settings().getUserName());
		assertEquals("老王", logIn(phone2, "pw1").getUserNickName());

		// a mark has no profile field: its OK sends nothing, so no field is blanked
		UpdateInfoActivity mark = launch(UpdateInfoActivity.class, new Intent().putExtra("Flag", "mark").putExtra("textValue", ""));
		click(mark, R.id.button_ok);
		AtomicBoolean queued = new AtomicBoolean();
		ExecutorServiceHelper.getInstance().commit(() -> queued.set(true)); // runs after anything the click queued
		// Waiting for this marker lets the next check see the result of the OK click instead of
		// racing it.
		waitFor(queued::get);
		assertEquals("老王", logIn(phone2, "pw1").getUserNickName());
	}

	/** The code countdown of each screen stops when the screen is destroyed. */
	@Test
	public void countdownsStopWithTheirScreens() {
		signUp(PHONE, "pw1", "小王");
		// Registration, password reset and phone change are each checked the same way.
		countdownStops(RegistActivity.class, new Intent(), R.id.regist_name, R.id.regist_btn_pass);
		countdownStops(ReSetPassActivity.class, new Intent(), R.id.repass_name, R.id.repass_btn_pass);
		countdownStops(UpdateInfoActivity.class, new Intent().putExtra("Flag", "phone").putExtra("textValue", PHONE),
				R.id.pub_name, R.id.regist_btn_pass);
	}

	/**
	 * Opens the screen through resume, starts its code countdown, destroys it and waits until the
	 * countdown's timer thread ends.
	 */
	static void countdownStops(Class<? extends Activity> cls, Intent intent, int phoneId, int buttonId) {
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
		// Timer threads present before the click are set aside, so only the one this click starts
		// is tracked even if other timers are still alive.
		Set<Thread> before = timers();
		type(screen.get(), phoneId, "13800000009");
		click(screen.get(), buttonId);
		Set<Thread> started = timers();
		started.removeAll(before);
		// Exactly one new timer thread must appear: none means no countdown started, two means a
		// duplicate.
		assertEquals(1, started.size());
		screen.pause().stop().destroy();
		waitFor(() -> started.stream().noneMatch(Thread::isAlive));
	}

	static Set<Thread> timers() {
		// java.util.Timer names its threads "Timer-" plus a number by default, so this finds
		// timers started anywhere in the process.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}

	@Test
	public void logOutFromSettings() {
		signUp(PHONE, "pw1", "小王");
		// A saved name and password make main log in on launch; the wait below makes sure that
		// happened before logging out.
		settings().setUserName(PHONE);
		settings().setPassword("pw1");
		app().setUserInfo(null);
		MainActivity main = launch(MainActivity.class, null);
		waitFor(() -> app().getUserInfo() != null);
		click(main, R.id.pub_layout_setting);
		click(main, R.id.share);
		SettingActivity setting = next(main, SettingActivity.class);
		click(setting, R.id.layout_exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued work so the steps after the confirm click finish before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Logging out clears only the password and keeps the user name, then goes to the home
		// screen, kills the process and finishes the settings screen.
		assertEquals("", settings().getPassword());
		assertEquals(PHONE, settings().getUserName());
		assertTrue(shadowOf(setting).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void serverRefusalsShowOnScreens() {
		signUp(PHONE, "pw1", "小王");
		LoginActivity login = login("MainActivity");
		type(login, R.id.login_name, PHONE);
		type(login, R.id.login_password, "bad");
		click(login, R.id.button_login);
		// A wrong password keeps the login screen open and shows the server's message.
		waitForToast("手机号或密码错误");
		assertFalse(login.isFinishing());

		RegistActivity regist = launch(RegistActivity.class, null);
		type(regist, R.id.regist_name, PHONE);
		click(regist, R.id.regist_btn_pass);
		waitForToast("发送成功");
		type(regist, R.id.regist_pass, server.lastCode(PHONE));
		click(regist, R.id.button_next);
		// A correct code for a phone that is already registered is refused; a wrong code then gets
		// its own message and the step stays at "1/2".
		waitForToast("该手机号已注册");
		type(regist, R.id.regist_pass, "x");
		click(regist, R.id.button_next);
		waitForToast("验证码错误");
		assertEquals("1/2", text(regist, R.id.login_lbl_regis));

		ReSetPassActivity reset = launch(ReSetPassActivity.class, null);
		type(reset, R.id.repass_name, PHONE);
		type(reset, R.id.repass_code, "x");
		type(reset, R.id.login_password, "pw2");
		type(reset, R.id.login_repassword, "pw2");
		click(reset, R.id.button_submit);
		waitForToast("验证码错误");
		assertFalse(reset.isFinishing());

		String proxyPort = System.getProperty("https.proxyPort");
		// With the server stopped, the same login click must fail with the connection toast
		// instead of hanging or closing the screen.
		server.stop();
		// the proxy still names the closed port, so the request is refused at once, with no name look-up
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", proxyPort);
		click(login, R.id.button_login);
		waitForToast("连接失败，请检查网络");
		assertFalse(login.isFinishing());
	}

	/** Clicks and checks that the screen refused at once with this toast. */
	static void refused(Activity a, int id, String toast) {
		// Resetting first ensures the toast checked is the one this click showed, not one left
		// from an earlier step.
		ShadowToast.reset();
		click(a, id);
		// The latest toast is read right after the click with no waiting, so the refusal came
		// before any request was sent.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginFormRefusesEmptyFields() {
		LoginActivity login = login("MainActivity");
		refused(login, R.id.button_login, "请您输入手机号码！");
		type(login, R.id.login_name, PHONE);
		refused(login, R.id.button_login, "请您输入密码！");
		// No dialog was shown at all, so none of these refusals got as far as a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void registerFormsRefuseEmptyFields() {
		RegistActivity regist = launch(RegistActivity.class, null);
		refused(regist, R.id.regist_btn_pass, "请您输入手机号码！");
		refused(regist, R.id.button_next, "请您输入手机号码！");
		type(regist, R.id.regist_name, PHONE);
		refused(regist, R.id.button_next, "请您输入验证码！");
		assertNull(ShadowDialog.getLatestDialog());

		click(regist, R.id.regist_btn_pass);
		waitForToast("发送成功");
		type(regist, R.id.regist_pass, server.lastCode(PHONE));
		click(regist, R.id.button_next);
		waitFor(() -> text(regist, R.id.login_lbl_regis).equals("2/2"));
		refused(regist, R.id.button_submit, "请您输入用户昵称！");
		type(regist, R.id.regist_txt_username, "小王");
		refused(regist, R.id.button_submit, "请您输入密码！");
	}

	@Test
	public void resetFormRefusesEmptyOrUnequalFields() {
		ReSetPassActivity reset = launch(ReSetPassActivity.class, null);
		refused(reset, R.id.repass_btn_pass, "请您输入手机号码！");
		refused(reset, R.id.button_submit, "请您输入手机号码！");
		type(reset, R.id.repass_name, PHONE);
		refused(reset, R.id.button_submit, "请您输入验证码！");
		type(reset, R.id.repass_code, "123456");
		refused(reset, R.id.button_submit, "请您输入密码！");
		type(reset, R.id.login_password, "pw2");
		// The fields are checked in order (phone, code, password, repeat, then equality), and each
		// is filled just enough to reach the next message.
		refused(reset, R.id.button_submit, "请您再次输入新密码！");
		type(reset, R.id.login_repassword, "pw3");
		refused(reset, R.id.button_submit, "您两次密码输入不一致,请修改！");
		assertNull(ShadowDialog.getLatestDialog());
	}
}
