/*
 * Covers the route screens under Robolectric by publishing routes for signed-up users, opening the
 * screens and checking the rows, labels and map overlay they show. Lists come in pages of 10
 * through a pull-to-refresh list: a full page leaves pull-from-end on and a shorter page turns
 * pulling off, which several tests read from the list's mode. The latest-routes screen follows a
 * city picker dialog, whose row 2 is 北京市 in these tests, and shows the default city's routes
 * first. Forms must refuse to send without both ends, and screens recreated as after a rotation
 * must keep what they loaded.
 */
package com.dortalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.dortalin.android.activity.LatestRouteActivity;
import com.dortalin.android.activity.MainActivity;
import com.dortalin.android.activity.MyRouteDetailActivity;
import com.dortalin.android.activity.PublishRouteActivity;
import com.dortalin.android.activity.RouteDetailActivity;
import com.dortalin.android.activity.SearchActivity;
import com.dortalin.android.activity.SearchRouteActivity;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.util.XmlPullUtil;
import com.dortalin.stubs.sdk.Place;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.time.LocalDate;

/** Routes: publish, search, latest, detail with its map route, my routes; the form, paging and city-picker rules. */
public class RouteTest extends AppTestBase {

	private static Place place(String name) {
		// Takes the first match from Place.find; a name with no match makes get(0) throw
		// IndexOutOfBoundsException.
		return Place.find(null, name).get(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static PullToRefreshListView pull(Activity a) {
		return a.findViewById(R.id.pull_refresh_list);
	}

	/**
	 * Sets the time on the dialog the view opens and confirms it; the idle then runs what the
	 * confirm posted, so the label shows the new time when this returns.
	 */
	private static void pickTime(Activity a, int viewId, int hour, int minute) {
		a.findViewById(viewId).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the list up past its last row, as a finger pulls for more. */
	private static void pullUp(Activity a) {
		PullToRefreshListView v = pull(a);
		ListView list = v.getRefreshableView();
		// Selects the last data row, not counting footer views, so the list rests at its end and
		// the drag that follows is a pull from the end.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the list out
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the bottom edge, in the middle horizontally.
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		// Event 0 is DOWN at y and events 1 to 10 each move 40 px higher, so the finger ends 400
		// px above its start, where the UP is sent.
		for (int i = 0; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	@Test
	public void publishRouteFromHomeTile() {
		signUp("13900000001", "pass01", "小王");
		MainActivity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.layout_publish).performClick();
		PublishRouteActivity form = nextRecreated(main, PublishRouteActivity.class).get(); // as after a rotation
		pickByText(form, R.id.layout_startchoose, "人民大道");
		pickByText(form, R.id.layout_endcity, "中山东一路");
		// This is the choice the detail shows as the 临时 prefix.
		form.findViewById(R.id.search_radio_temp).performClick();
		// The date goes into choose_txttime and the time into choose_txtdate; the detail shows
		// them as 2030-01-15 and 07:30.
		pickDate(form, R.id.choose_txttime, LocalDate.of(2030, 1, 15));
		pickTime(form, R.id.choose_txtdate, 7, 30);
		form.findViewById(R.id.identity_radio_chezhu).performClick();
		form.findViewById(R.id.button_search).performClick();
		waitForToast("发布成功");
		// A successful publish opens the route's own detail, where each end shows city and place
		// name apart.
		MyRouteDetailActivity detail = next(form, MyRouteDetailActivity.class);
		assertEquals("临时：2030-01-15   07:30", text(detail, R.id.myroute_txt_time));
		assertEquals("上海市     人民大道", text(detail, R.id.myroute_txt_starcityt));
		assertEquals("上海市     中山东一路", text(detail, R.id.myroute_txt_endcity));
	}

	@Test
	public void searchRoutesPagesOnPullUp() {
		UserInfo owner = signUp("13900000002", "pass02", "老李");
		// 21 routes make two full pages of 10 and a last page of 1; the format gives distinct
		// times 08:00 to 08:20.
		for (int i = 0; i < 21; i++)
			publish(owner, 2, 4, "", String.format("08:%02d", i), place("人民广场"), place("外滩"));
		SearchActivity form = launch(SearchActivity.class, new Intent());
		pickByText(form, R.id.layout_startchoose, "人民大道");
		pickByText(form, R.id.layout_endcity, "中山东一路");
		form.findViewById(R.id.button_search).performClick();
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		// The test builds the results screen itself from the started intent, so it holds the
		// controller whose recreate() simulates a rotation.
		ActivityController<SearchRouteActivity> screen = Robolectric.buildActivity(SearchRouteActivity.class,
				shadowOf(form).getNextStartedActivity()).setup();
		ListView list = pull(screen.get()).getRefreshableView();
		assertEquals(10, rowCount(list));
		assertEquals("车主", rowText(list, 0, R.id.route_txt_username));
		pullUp(screen.get());
		// The pull asks for page 2, which adds 10 rows to reach 20.
		waitFor(() -> rowCount(list) == 20);
		// a rotation keeps the rows and the page to ask for next
		SearchRouteActivity results = screen.recreate().get();
		ListView list2 = pull(results).getRefreshableView();
		assertEquals(20, rowCount(list2));
		// After recreation the pull must ask for page 3 and not page 1 again, so the one remaining
		// route brings the count to 21; that page is short, so pulling turns off.
		pullUp(results);
		waitFor(() -> rowCount(list2) == 21);
		assertEquals(Mode.DISABLED, pull(results).getMode());
	}

	@Test
	public void latestRoutesFollowTheCityPicker() {
		UserInfo user = signUp("13900000003", "pass03", "小张");
		// 3 routes in the default city make one short page; the 11 in the other city fill a first
		// page of 10 and leave 1 for a second.
		for (int i = 0; i < 3; i++)
			publish(user, 1, 1, "", "07:00", place("徐家汇"), place("陆家嘴"));
		for (int i = 0; i < 11; i++)
			publish(user, 2, 2, "", "10:00", place("天安门"), place("北京站"));
		LatestRouteActivity latest = launch(LatestRouteActivity.class, new Intent());
		ListView list = pull(latest).getRefreshableView();
		waitFor(() -> rowCount(list) == 3);
		assertEquals("工作日 07:00", rowText(list, 0, R.id.route_txt_time));
		// Three rows are fewer than a page, so pulling is off from the start.
		assertEquals(Mode.DISABLED, pull(latest).getMode());
		latest.findViewById(R.id.login_lbl_regis).performClick();
		clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 2);
		// Picking row 2 reloads the list with the picked city's first page.
		waitFor(() -> rowCount(list) == 10);
		assertEquals("北京市", text(latest, R.id.login_lbl_regis));
		assertEquals("天安门", rowText(list, 0, R.id.route_txt_starcityt));
		// The page was full, so pulling is back on for the 11th route.
		assertEquals(Mode.PULL_FROM_END, pull(latest).getMode());
	}

	/** A city picked while the last city's page is still on its way gets its own routes. */
	@Test
	public void cityPickedWhileLoadingGetsItsOwnRoutes() {
		UserInfo user = signUp("13900000009", "pass09", "小张");
		publish(user, 1, 1, "", "07:00", place("徐家汇"), place("陆家嘴"));
		publish(user, 2, 2, "", "10:00", place("天安门"), place("北京站"));
		LatestRouteActivity latest;
		synchronized (server) { // the server answers Shanghai's page only after the pick
			latest = launch(LatestRouteActivity.class, new Intent());
			latest.findViewById(R.id.login_lbl_regis).performClick();
			clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 2);
			// The pick and its request happen while the first answer is held, so Shanghai's answer
			// arrives after the Beijing request was sent.
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = pull(latest).getRefreshableView();
		// A single Beijing row, with nothing from Shanghai's late page, shows the screen drops an
		// answer for a city no longer picked.
		waitFor(() -> rowCount(list) == 1 && rowText(list, 0, R.id.route_txt_starcityt).equals("天安门"));
		assertEquals("北京市", text(latest, R.id.login_lbl_regis));
	}

	@Test
	public void routeDetailDrawsTheRouteOnTheMap() {
		UserInfo owner = signUp("13900000004", "pass04", "老李");
		publish(owner, 2, 4, "", "08:30", place("人民广场"), place("外滩"));
		LatestRouteActivity latest = launch(LatestRouteActivity.class, new Intent());
		ListView list = pull(latest).getRefreshableView();
		waitFor(() -> rowCount(list) == 1);
		clickRow(list, 0);
		RouteDetailActivity detail = next(latest, RouteDetailActivity.class);
		assertEquals("老李  车主", text(detail, R.id.route_txt_username));
		assertEquals("13900000004", text(detail, R.id.route_txt_phonee));
		assertEquals("每天   08:30", text(detail, R.id.route_txt_time));
		assertEquals("上海市     外滩", text(detail, R.id.route_txt_endcity));
		assertEquals("我是乘客,我要拼车", text(detail, R.id.button_pinche));
		MapView map = detail.findViewById(R.id.map_mode);
		// The overlay is polled for because the route is drawn only once its search answers.
		waitFor(() -> !map.getOverlays().isEmpty());
		RouteOverlay route = (RouteOverlay) map.getOverlays().get(0);
		// latE6 and lonE6 are degrees times 10^6 as integers; the overlay's spans must equal end
		// minus start, here 外滩 minus 人民广场, so the drawn route runs between the two published
		// places.
		assertEquals(place("外滩").latE6 - place("人民广场").latE6, route.getLatSpanE6());
		assertEquals(place("外滩").lonE6 - place("人民广场").lonE6, route.getLonSpanE6());
	}

	@Test
	public void myRouteDetailEditAndDelete() {
		UserInfo other = signUp("13900000005", "pass05", "老李");
		publish(other, 2, 4, "", "08:00", place("上海火车站"), place("陆家嘴"));
		UserInfo me = signUp("13900000006", "pass06", "小王");
		publish(me, 1, 4, "", "08:15", place("人民广场"), place("外滩"));
		MainActivity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.pub_layout_info).performClick();
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and position,
		// so this finds the fragment of the page at position 2.
		View tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabpager + ":2").getView();
		ListView mine = ((PullToRefreshListView) tab.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Two routes exist, but this list holds one row, the route published by me.
		waitFor(() -> rowCount(mine) == 1);
		assertEquals("上海市  人民广场", rowText(mine, 0, R.id.route_txt_starcityt));
		clickRow(mine, 0);
		MyRouteDetailActivity detail = next(main, MyRouteDetailActivity.class);
		ListView recommended = pull(detail).getRefreshableView();
		// The recommendation list shows the other user's route, the only other one published.
		waitFor(() -> rowCount(recommended) == 1);
		assertEquals("每天   08:15", text(detail, R.id.myroute_txt_time));
		assertEquals("上海火车站", rowText(recommended, 0, R.id.route_txt_starcityt));
		assertEquals("车主", rowText(recommended, 0, R.id.route_txt_username));

		// Editing opens the publish form with the route's values filled in and an editing title.
		detail.findViewById(R.id.route_update).performClick();
		PublishRouteActivity form = next(detail, PublishRouteActivity.class);
		assertEquals("修改路线", text(form, R.id.login_lbl_name));
		assertEquals("人民广场", text(form, R.id.city_start_txtname));
		pickTime(form, R.id.choose_txtdate, 18, 0);
		// Saving opens a fresh detail and also refreshes the row in the home tab, which spaces its
		// text with two spaces where the detail uses three.
		form.findViewById(R.id.button_search).performClick();
		waitForToast("修改成功");
		detail = next(form, MyRouteDetailActivity.class);
		assertEquals("每天   18:00", text(detail, R.id.myroute_txt_time));
		waitFor(() -> rowText(mine, 0, R.id.route_txt_time).equals("每天  18:00"));

		// Deleting finishes the detail and leaves the tab's list empty, so its tip view shows.
		detail.findViewById(R.id.route_delete).performClick();
		waitForToast("删除成功");
		assertTrue(detail.isFinishing());
		waitFor(() -> tab.findViewById(R.id.tip).getVisibility() == View.VISIBLE);
	}

	/** The publish and search forms send nothing until both ends are picked. */
	@Test
	public void formsRefuseMissingEnds() {
		signUp("13900000007", "pass07", "小王");
		// The same steps run against both forms, each launched fresh.
		for (Class<? extends Activity> cls : Arrays.asList(PublishRouteActivity.class, SearchActivity.class)) {
			Activity form = launch(cls, new Intent());
			form.findViewById(R.id.button_search).performClick();
			waitForToast("请您选择出发地");
			pickByText(form, R.id.layout_startchoose, "人民大道");
			form.findViewById(R.id.button_search).performClick();
			waitForToast("请您选择目的地");
			// No dialog and no started screen show that neither refusal went further.
			assertNull(ShadowDialog.getLatestDialog());
			assertNull(shadowOf(form).peekNextStartedActivity());
		}
	}

	/** A full page of 10 keeps pull-up on; a shorter one (here empty) turns it off. */
	@Test
	public void pagingStopsAtAShortPage() {
		UserInfo user = signUp("13900000008", "pass08", "小张");
		// Exactly one full page: the list cannot tell yet that nothing follows, so pulling stays
		// on until an empty page 2 answers.
		for (int i = 0; i < 10; i++)
			publish(user, 1, 1, "", "07:00", place("徐家汇"), place("陆家嘴"));
		LatestRouteActivity latest = launch(LatestRouteActivity.class, new Intent());
		ListView list = pull(latest).getRefreshableView();
		waitFor(() -> rowCount(list) == 10);
		assertEquals(Mode.PULL_FROM_END, pull(latest).getMode());
		pullUp(latest);
		waitForToast("已经加载到最后一页");
		assertEquals(Mode.DISABLED, pull(latest).getMode());
		// The empty page adds no rows.
		assertEquals(10, rowCount(list));
	}

	/** Touching a letter of the side index moves the city list to that letter's first city. */
	@Test
	public void cityPickerJumpsByLetter() throws Exception {
		// Fills the city table from the city.xml asset so the picker has a full lettered list to
		// jump through.
		for (ContentValues row : XmlPullUtil.readXML(app().getAssets().open("city.xml")))
			app().getTableCfg().insertCityData(row);
		LatestRouteActivity latest = launch(LatestRouteActivity.class, new Intent());
		latest.findViewById(R.id.login_lbl_regis).performClick();
		ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		View letters = ShadowDialog.getLatestDialog().findViewById(R.id.MyLetterListView01);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// y is height × 4.5/28, the middle of slot 4 counting from 0 when the index is split into
		// 28 equal slots; that slot is expected to be C, and x = 5 keeps the touch near the
		// index's left edge.
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 4.5f / 28, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// After the jump the list's first visible row must carry the C section header in its alpha
		// view.
		int c = cities.getFirstVisiblePosition();
		assertEquals("C", rowText(cities, c, R.id.alpha));
	}

	/** Closing the city picker takes its letter window away with it. */
	@Test
	public void cityPickerLeavesNoWindowBehind() {
		LatestRouteActivity latest = launch(LatestRouteActivity.class, new Intent());
		waitForToast("已经加载到最后一页"); // its progress dialog is gone
		ShadowWindowManagerImpl windows = Shadow.extract(latest.getWindowManager());
		// Counts the views the activity's window manager holds before the picker opens, so the
		// letter window it adds can be checked as removed.
		int before = windows.getViews().size();
		latest.findViewById(R.id.login_lbl_regis).performClick();
		// The picker is closed by its own back label, so the picker's own teardown is what must
		// remove the window.
		ShadowDialog.getLatestDialog().findViewById(R.id.search_lbl_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, windows.getViews().size());
	}
}
