package com.dortalin.android.response;

import com.dortalin.android.bean.OrderVos;

/**
 * 创建订单返回
 */
public class OrderVoResult extends BaseResult<OrderVos> {
}
