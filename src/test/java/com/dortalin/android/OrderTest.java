/*
 * Checks joining a published route end to end: routes and accounts come from the app's requesters,
 * then the route detail, order form, order detail and my-orders screens are driven as a user would
 * drive them. The signed-in user is whoever signUp or logIn touched last, so the order of those
 * calls decides which side each screen acts for. Order states are reached either through the
 * screens' buttons or directly through UpdateMyOrderRequester. Button visibility is compared as a
 * three-digit string from buttons().
 */
package com.dortalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalin.android.activity.CreateOrderActivity;
import com.dortalin.android.activity.MainActivity;
import com.dortalin.android.activity.MyOrderActivity;
import com.dortalin.android.activity.OrderDetailActivity;
import com.dortalin.android.activity.RouteDetailActivity;
import com.dortalin.android.bean.CreateOrderInfo;
import com.dortalin.android.bean.RouteInfo;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.request.CreateOrderRequester;
import com.dortalin.android.request.UpdateMyOrderRequester;
import com.dortalin.android.response.OrderVoResult;
import com.dortalin.android.util.JsonHelper;
import com.dortalin.stubs.sdk.Place;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Joining a route: the order form, the order's detail, my orders and the order's states. */
public class OrderTest extends AppTestBase {
	/**
	 * Computed once per class load; a date after today keeps the departure-time check from
	 * refusing the orders.
	 */
	static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

	static RouteInfo route(UserInfo owner, int userType, int dateType, String date) {
		return publish(owner, userType, dateType, date, "08:30", Place.ALL[0], Place.ALL[4]);
	}

	static Intent with(RouteInfo route) {
		// The route rides in the intent under the extra routeInfo, which the detail and form
		// screens are launched with here.
		return new Intent().putExtra("routeInfo", route);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The detail's cancel, ok and finish buttons as 1 (shown) or 0. */
	static String buttons(Activity detail) {
		// Digits follow the order cancel, ok, finish: for example, 100 means only cancel is shown.
		String s = "";
		for (int id : new int[] {R.id.button_cancel, R.id.button_ok, R.id.button_finish}) {
			s += detail.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return s;
	}

	static ListView list(Activity a) {
		return listIn(a.getWindow().getDecorView());
	}

	@Test
	public void joinRouteThenCancelConfirmAndFinish() {
		RouteInfo route = route(signUp("13900000001", "pass01", "老王"), 2, 4, "");
		// 小李 signs up last and so is the current user, viewing 老王's car-owner route as a
		// passenger.
		signUp("13900000002", "pass02", "小李");

		RouteDetailActivity detail = launch(RouteDetailActivity.class, with(route));
		Button join = detail.findViewById(R.id.button_pinche);
		assertEquals("我是乘客,我要拼车", join.getText().toString());
		join.performClick();
		CreateOrderActivity form = next(detail, CreateOrderActivity.class);
		pickDate(form, R.id.order_txt_choosedate, TOMORROW);
		typeInEditor(form, R.id.order_txt_dec, "带一个箱子");
		form.findViewById(R.id.button_submit).performClick();
		OrderDetailActivity order = waitNext(form, OrderDetailActivity.class);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The date row joins date and time with two spaces; 100 means the orderer of a pending
		// order can only cancel.
		assertEquals("老王 " + TOMORROW + "  08:30 带一个箱子 待确认 100", text(order, R.id.order_txt_name) + " "
				+ text(order, R.id.order_txt_date) + " " + text(order, R.id.order_txt_mark) + " "
				+ text(order, R.id.order_txtl_status) + " " + buttons(order));
		// The form is still alive, so a second submit makes a second order on the same route and
		// date.
		form.findViewById(R.id.button_submit).performClick(); // back on the form, a second order
		waitNext(form, OrderDetailActivity.class);

		// my orders, newest first: the orderer cancels the older one and the list reloads
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.layout_mypindan).performClick();
		MyOrderActivity mine = next(main, MyOrderActivity.class);
		ListView rows = list(mine);
		waitFor(() -> rowCount(rows) == 2);
		// Rows are newest first, so row 1 is the first order placed.
		assertEquals(TOMORROW + " 08:30", rowText(rows, 1, R.id.myorder_txt_time));
		clickRow(rows, 1);
		OrderDetailActivity older = next(mine, OrderDetailActivity.class);
		older.findViewById(R.id.button_cancel).performClick();
		// Cancelling finishes the detail and makes my-orders reload, so the same list object shows
		// the new status.
		waitFor(() -> "已取消".equals(rowText(rows, 1, R.id.myorder_txt_status)));
		assertTrue(older.isFinishing());

		// the route's publisher confirms the other one, then finishes it
		logIn("13900000001", "pass01");
		main.findViewById(R.id.layout_mypindan).performClick();
		MyOrderActivity theirs = next(main, MyOrderActivity.class);
		ListView their = list(theirs);
		waitFor(() -> rowCount(their) == 2);
		// Row 0 is the newer order, still pending after the older one was cancelled.
		clickRow(their, 0);
		next(theirs, OrderDetailActivity.class).findViewById(R.id.button_ok).performClick();
		waitFor(() -> "已确认".equals(rowText(their, 0, R.id.myorder_txt_status)));
		clickRow(their, 0);
		next(theirs, OrderDetailActivity.class).findViewById(R.id.button_finish).performClick();
		waitFor(() -> "已完成".equals(rowText(their, 0, R.id.myorder_txt_status)));
	}

	@Test
	public void ownRouteAndPastDepartureAreRefused() {
		// The owner is the current user here, so joining his own route is refused before any
		// screen starts.
		UserInfo owner = signUp("13900000001", "pass01", "老王");
		RouteInfo daily = route(owner, 2, 4, "");
		RouteDetailActivity detail = launch(RouteDetailActivity.class, with(daily));
		detail.findViewById(R.id.button_pinche).performClick();
		assertEquals("您不能与自己拼车", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		// the form, reached with one's own route all the same: a date is needed, then the server refuses
		ShadowToast.reset();
		CreateOrderActivity form = launch(CreateOrderActivity.class, with(daily));
		form.findViewById(R.id.button_submit).performClick();
		assertEquals("请选择具体时间", ShadowToast.getTextOfLatestToast());
		pickDate(form, R.id.order_txt_choosedate, TOMORROW);
		form.findViewById(R.id.button_submit).performClick();
		// With a date chosen the local check passes, and the refusal comes from the server
		// asynchronously, hence waitForToast.
		waitForToast("您不能与自己拼车");

		// a one-off trip that has already left
		signUp("13900000002", "pass02", "小李");
		// dateType 3 is a one-off trip dated yesterday; 小李, now current, is refused locally with
		// no wait and no screen started.
		form = launch(CreateOrderActivity.class, with(route(owner, 2, 3, LocalDate.now().minusDays(1).toString())));
		form.findViewById(R.id.button_submit).performClick();
		assertEquals("发车时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void orderStatesAsEachSideSeesThem() {
		UserInfo owner = signUp("13900000001", "pass01", "老王");
		// userType 1 makes the publisher the passenger, so the rider's detail labels 老王 乘客 and the
		// owner's labels 小李 车主.
		RouteInfo route = route(owner, 1, 4, "");
		UserInfo rider = signUp("13900000002", "pass02", "小李");
		String[] ids = new String[4];
		for (int i = 0; i < 4; i++) {
			CreateOrderInfo info = new CreateOrderInfo();
			info.setLineId(route.getLineID());
			info.setDate(TOMORROW.toString());
			info.setUserId(rider.getUserID());
			ids[i] = ((OrderVoResult) JsonHelper.jsonToObject(CreateOrderRequester.commit(info), OrderVoResult.class))
					.getData().getOrderVo().getOrderId();
		}
		// Codes as the lists below show: 2 confirms, 3 after 2 completes, 1 cancels; ids[0] stays
		// pending.
		UpdateMyOrderRequester.commit("2", "", ids[1], owner.getUserID());
		UpdateMyOrderRequester.commit("2", "", ids[2], owner.getUserID());
		UpdateMyOrderRequester.commit("3", "", ids[2], rider.getUserID());
		UpdateMyOrderRequester.commit("1", "", ids[3], rider.getUserID());

		// newest first: cancelled, completed, confirmed, pending
		UserInfo[] sides = {rider, owner};
		String[] counterparts = {"乘客 老王 ", "车主 小李 "};
		// Only the publisher may confirm a pending order, so his pending detail shows ok beside
		// cancel.
		String[] pendingButtons = {"100", "110"};
		OrderDetailActivity order = null;
		for (int s = 0; s < 2; s++) {
			app().setUserInfo(sides[s]);
			MyOrderActivity mine = launch(MyOrderActivity.class, null);
			ListView rows = list(mine);
			waitFor(() -> rowCount(rows) == 4);
			String[] seen = {"已取消 000", "已完成 000", "已确认 001", "待确认 " + pendingButtons[s]};
			for (int i = 0; i < 4; i++) {
				// The first three characters are the status word alone, without the button digits.
				assertEquals(seen[i].substring(0, 3), rowText(rows, i, R.id.myorder_txt_status));
				clickRow(rows, i);
				// After both loops, order is the publisher's detail of the pending ids[0].
				order = next(mine, OrderDetailActivity.class);
				assertEquals(counterparts[s] + seen[i], text(order, R.id.order_lbl_name) + " "
						+ text(order, R.id.order_txt_name) + " " + text(order, R.id.order_txtl_status) + " " + buttons(order));
			}
		}

		// the publisher's pending order, cancelled meanwhile by the orderer: confirming it is refused
		UpdateMyOrderRequester.commit("1", "", ids[0], rider.getUserID());
		order.findViewById(R.id.button_ok).performClick();
		waitForToast("订单当前状态为已取消,不能执行该操作");
		// The refused confirmation leaves the detail open rather than finishing it.
		assertFalse(order.isFinishing());
	}
}
