package com.dortalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.dortalin.android.activity.MainActivity;
import com.dortalin.android.activity.NearUserInfoActivity;
import com.dortalin.android.activity.RouteDetailActivity;
import com.dortalin.android.adapter.ExtListObjAdapter;
import com.dortalin.android.adapter.PagersAdapter;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.fragment.FragmentNearFriends;
import com.dortalin.stubs.sdk.Place;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** Nearby users (page 1 of the main screen): the list, the map, a user's page, and paging. */
public class NearbyTest extends AppTestBase {

	/**
	 * Item 1 of the main screen's pager adapter, cast to the nearby fragment, so the tests reach
	 * its view and its pull-up handler directly.
	 */
	static FragmentNearFriends nearby(MainActivity main) {
		return (FragmentNearFriends) ((PagersAdapter) ((ViewPager) main.findViewById(R.id.tabpager)).getAdapter()).getItem(1);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyUsersListMapAndProfile() {
		// signUp logs each new account in, so the account signed up last is the current user when
		// the screens open.
		publish(signUp("13900000021", "pass21", "远方"), 1, 4, "", "07:30", Place.ALL[4], Place.ALL[0]);
		UserInfo near = signUp("13900000022", "pass22", "近邻");
		publish(near, 2, 1, "", "08:00", Place.ALL[1], Place.ALL[3]);
		publish(near, 2, 2, "", "18:00", Place.ALL[3], Place.ALL[1]);

		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.pub_layout_near).performClick();
		View page = nearby(main).getView();
		ListView list = listIn(page);
		// Three routes from two users give two rows: the list shows one row a user, not one a
		// route.
		waitFor(() -> rowCount(list) == 2);
		assertEquals("近邻 上海火车站", rowText(list, 0, R.id.near_txt_username) + " " + rowText(list, 0, R.id.near_txt_starcityt));
		assertEquals("远方", rowText(list, 1, R.id.near_txt_username));

		// map mode: one marker a user, centred on the middle one; the card shows the first, then the tapped one
		main.findViewById(R.id.share).performClick();
		// The share button, which a click on the near tab repurposes, switches the page to map
		// mode and says so in a toast.
		assertEquals("地图模式", ShadowToast.getTextOfLatestToast());
		MapView map = page.findViewById(R.id.map_mode);
		assertEquals(2, ((ItemizedOverlay<?>) map.getOverlays().get(0)).getAllItem().size());
		assertEquals("近邻", text(page, R.id.nearmap_txt_username));
		// A bare ACTION_UP at the map's centre acts as the tap; the card then shows 远方's dateType
		// 4 as 每天 beside its 07:30.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		assertEquals("远方 每天 07:30", text(page, R.id.nearmap_txt_username) + " " + text(page, R.id.nearmap_txt_time));

		clickRow(list, 0);
		NearUserInfoActivity user = next(main, NearUserInfoActivity.class);
		View profile = user.getWindow().getDecorView();
		assertEquals("近邻的路线 13900000022", text(profile, R.id.nearuser_route) + " " + text(profile, R.id.user_txt_phone));
		ListView routes = listIn(profile);
		assertEquals(2, rowCount(routes));
		// The start column joins city and address with two spaces.
		assertEquals("上海市  外滩", rowText(routes, 1, R.id.route_txt_starcityt));
		clickRow(routes, 1);
		// 近邻 published this route with userType 2, so the detail labels him 车主.
		assertEquals("近邻  车主", text(next(user, RouteDetailActivity.class).getWindow().getDecorView(), R.id.route_txt_username));
	}

	/** A CheckBox column bound to the text "1" or "0" is checked by it. */
	@Test
	public void checkBoxBoundToOneIsChecked() {
		// getPropertyValue returns the item itself, so property v of the item "1" is the string 1.
		ExtListObjAdapter adapter = new ExtListObjAdapter(app(), Arrays.asList("1"), 0, new String[] {"v"}, new int[] {1}) {
			public Object getPropertyValue(Object obj, String property) {
				return obj;
			}
		};
		CheckBox box = new CheckBox(app());
		View row = new View(app());
		// bindView takes the column views from the row's tag, here a single CheckBox.
		row.setTag(new View[] {box});
		adapter.bindView(0, row);
		assertTrue(box.isChecked());
	}

	@Test
	public void nearbyPagingStopsAfterTheLastUser() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Phones 13900000100 to 13900000109, each with one daily route ending at Place.ALL[0].
			publish(signUp("1390000010" + i, "pass00", "邻居" + i), 1, 4, "", "08:00", Place.ALL[i % 6], Place.ALL[0]);
		}
		publish(signUp("13900000110", "pass00", "广州人"), 1, 4, "", "08:00", Place.ALL[11], Place.ALL[12]);

		FragmentNearFriends fragment = nearby(launch(MainActivity.class, null));
		ListView list = listIn(fragment.getView());
		PullToRefreshListView pull = fragment.getView().findViewById(R.id.pull_refresh_list);
		// The first page holds ten rows, so the eleventh user only arrives with a pull-up.
		waitFor(() -> rowCount(list) == 10);
		fragment.onPullUpToRefresh(pull);
		waitFor(() -> rowCount(list) == 11);
		assertEquals("广州人", rowText(list, 10, R.id.near_txt_username));

		// past the last page: the (empty) page is fetched and the list stays as it was
		fragment.onPullUpToRefresh(pull);
		CountDownLatch fetched = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so the countdown runs only after
		// AsyncTasks queued before it, such as the empty page's fetch.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		fetched.await();
		// A condition that always holds idles the main looper exactly once, delivering the fetch's
		// result before the counts are checked.
		waitFor(() -> true);
		assertEquals(11, rowCount(list));
		assertEquals("广州人", rowText(list, 10, R.id.near_txt_username));
	}
}
