/*
 * Drives the route form's two place pickers under Robolectric and checks what each hands back: the
 * text picker through its stored history, a dialog list of candidate places, a changed city and an
 * empty keyword, and the map picker through a tap on its map. Every test launches a SearchActivity
 * and opens a picker for a result from one of the form's rows. Where a pick is made, the picker's
 * result is passed back so both the result extras and the form's label can be checked. The stored
 * history is shared state: what one pick writes is what the next opening of a picker lists.
 */
package com.dortalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dortalin.android.activity.ContentSearchActivity;
import com.dortalin.android.activity.MapSearchActivity;
import com.dortalin.android.activity.SearchActivity;
import com.dortalin.android.bean.HistoryData;
import com.dortalin.android.util.SettingHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Picking a place for a route form: by text (with its history), from the POI list, by a tap on the map. */
public class PlaceTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The picker's answer to the form: city, point ("lng,lat") and label. */
	private static String result(Activity picker) {
		// Reads the intent the picker passed to setResult; a picker that set no result with extras
		// makes this throw a NullPointerException instead of returning.
		Bundle b = shadowOf(picker).getResultIntent().getExtras();
		// The point is read under StartPoint when that key is present and under EndPoint
		// otherwise; for the first pick below this joins to "上海市 121.473701,31.230416 人民大道".
		return b.getString("cityName") + " " + b.getString(b.containsKey("StartPoint") ? "StartPoint" : "EndPoint") + " " + b.getString("searchKey");
	}

	@Test
	public void pickByTextKeepsAndClearsHistory() {
		SearchActivity form = launch(SearchActivity.class, new Intent());
		// This typed search, from the start row, is what writes the one history entry the end
		// picker lists next.
		ContentSearchActivity picker = pickByText(form, R.id.layout_startchoose, "人民大道");
		assertEquals("上海市 121.473701,31.230416 人民大道", result(picker));
		assertEquals("人民大道", text(form, R.id.city_start_txtname));

		// Opening the end picker now lists that single entry, and choosing it returns the same
		// city, point and label as the typed search.
		picker = openForResult(form, R.id.layout_endcity, ContentSearchActivity.class);
		ListView history = picker.findViewById(R.id.listview);
		assertEquals(1, rowCount(history));
		clickRow(history, 0);
		returnResult(form, picker);
		assertEquals("上海市 121.473701,31.230416 人民大道", result(picker));
		assertEquals("人民大道", text(form, R.id.city_end_txtname));

		picker = openForResult(form, R.id.layout_endcity, ContentSearchActivity.class);
		picker.findViewById(R.id.button_clear).performClick();
		assertEquals(0, rowCount(picker.findViewById(R.id.listview)));
		assertEquals(View.INVISIBLE, picker.findViewById(R.id.button_clear).getVisibility());
		// A new picker instance reads the history afresh, so an empty list here shows the clearing
		// was stored and not only drawn.
		picker = openForResult(form, R.id.layout_endcity, ContentSearchActivity.class);
		assertEquals(0, rowCount(picker.findViewById(R.id.listview)));
	}

	/** The history lists the newest pick first, however long it is. */
	@Test
	public void historyListsNewestFirst() {
		// Times are i*7 mod 40 for i from 0 to 39; as 7 and 40 share no factor, each time from 0
		// to 39 occurs exactly once but shuffled, e.g. i=1 gives 7 and i=6 gives 2.
		List<HistoryData> history = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			HistoryData h = new HistoryData();
			h.setTime(i * 7 % 40L);
			h.setName("t" + h.getTime());
			history.add(h);
		}
		// Written into the settings as Gson JSON before the form is launched, so the picker opened
		// next starts from this list.
		SettingHelper.getInstance(app()).putHistory(new Gson().toJson(history));
		SearchActivity form = launch(SearchActivity.class, new Intent());
		ListView list = openForResult(form, R.id.layout_startchoose, ContentSearchActivity.class).findViewById(R.id.listview);
		// Row k must show t(39-k), time 39 first and time 0 last, so the list is sorted by time
		// descending and not kept in stored order.
		for (int k = 0; k < 40; k++)
			assertEquals("t" + (39 - k), rowText(list, k, R.id.history_title));
	}

	@Test
	public void pickFromPoiListWhenGeocodeFails() {
		SearchActivity form = launch(SearchActivity.class, new Intent());
		ContentSearchActivity picker = openForResult(form, R.id.layout_startchoose, ContentSearchActivity.class);
		((TextView) picker.findViewById(R.id.search_city)).setText("火车站");
		// This keyword brings up a progress toast and then a dialog whose list holds the candidate
		// places, instead of an immediate answer.
		picker.findViewById(R.id.button_search).performClick();
		waitForToast("正在检索中");
		// The dialog is polled for until it has its list, since the answer comes after the toast
		// and not within the click.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
		ListView pois = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		assertEquals(2, rowCount(pois));
		assertEquals("上海市闵行区申贵路1500号", rowText(pois, 1, R.id.history_title));
		// Row 1 is the second candidate; its address becomes both the result label and the form's
		// text, and its coordinates the point.
		clickRow(pois, 1);
		returnResult(form, picker);
		assertEquals("上海市 121.3203,31.1945 上海市闵行区申贵路1500号", result(picker));
		assertEquals("上海市闵行区申贵路1500号", text(form, R.id.city_start_txtname));
	}

	@Test
	public void pickByTapOnTheMap() {
		SearchActivity form = launch(SearchActivity.class, new Intent());
		MapSearchActivity picker = openForResult(form, R.id.city_img_end, MapSearchActivity.class);
		MapView map = picker.findViewById(R.id.bmapView);
		// Runs up to 100 ms of main-looper work so the map is laid out and centred before its size
		// is read for the tap point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// the map centres on the GPS fix at zoom 12 (2^20 px for 360 degrees): this spot lies 2 km north-east, by the Bund
		float x = map.getWidth() / 2f + 48, y = map.getHeight() / 2f - 28;
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same place and time make a tap with no movement and no delay.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// The picker fills its text with the address at the tapped point; the search button then
		// returns that address with the tapped point.
		waitFor(() -> text(picker, R.id.search_choosecity).equals("上海市黄浦区中山东一路"));
		picker.findViewById(R.id.button_search).performClick();
		returnResult(form, picker);
		assertEquals("上海市 121.490137,31.240018 上海市黄浦区中山东一路", result(picker));
		assertEquals("上海市黄浦区中山东一路", text(form, R.id.city_end_txtname));
	}

	/** The text search looks in the city chosen with the city picker, which clears the keyword of the old city. */
	@Test
	public void cityPickerScopesTheTextSearch() {
		SearchActivity form = launch(SearchActivity.class, new Intent());
		ContentSearchActivity picker = openForResult(form, R.id.layout_startchoose, ContentSearchActivity.class);
		((TextView) picker.findViewById(R.id.search_city)).setText("人民大道");
		// Here login_lbl_regis is the picker's city label; clicking it opens the city dialog,
		// whose row 2 is 北京市, as the wait below confirms.
		picker.findViewById(R.id.login_lbl_regis).performClick();
		clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 2);
		waitFor(() -> text(picker, R.id.login_lbl_regis).equals("北京市"));
		// Changing the city empties the keyword typed before, so the next search sends only the
		// text typed after the change.
		assertEquals("", text(picker, R.id.search_city));
		((TextView) picker.findViewById(R.id.search_city)).setText("东长安街");
		picker.findViewById(R.id.button_search).performClick();
		returnResult(form, picker);
		// The point is in Beijing, showing the search ran in the picked city and not in the 上海市
		// the other tests get.
		assertEquals("北京市 116.397499,39.908722 东长安街", result(picker));
	}

	/** Neither picker searches without a text. */
	@Test
	public void pickersRefuseAnEmptyText() {
		SearchActivity form = launch(SearchActivity.class, new Intent());
		ContentSearchActivity byText = openForResult(form, R.id.layout_startchoose, ContentSearchActivity.class);
		// With the keyword empty the text picker only shows a toast.
		byText.findViewById(R.id.button_search).performClick();
		waitForToast("请输入地址");
		MapSearchActivity onMap = openForResult(form, R.id.city_img_start, MapSearchActivity.class);
		onMap.findViewById(R.id.button_search).performClick();
		waitForToast("请选择城市名称");
		// A second of looper time lets any delayed finish run; neither picker may be finishing
		// after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(byText.isFinishing() || onMap.isFinishing());
	}
}
