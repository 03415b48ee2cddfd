package com.dortalin.android.response;

import com.dortalin.android.bean.MyOrderList;

/**
 * 我的订单返回
 */
public class MyOrderVoResult extends BaseResult<MyOrderList> {
}
