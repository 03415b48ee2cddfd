/*
 * One page of the user's orders, carried as the data of an order result.
 */
package com.dortalin.android.bean;

import java.util.List;

/**
 * 我的订单一页
 */
public class MyOrderList {
	private List<OrderVo> myOrders;

	public List<OrderVo> getMyOrders() { return myOrders; }
}
