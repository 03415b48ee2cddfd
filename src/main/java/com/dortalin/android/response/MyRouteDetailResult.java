package com.dortalin.android.response;

import com.dortalin.android.bean.MyRouteDetail;

/**
 * 线路详情返回
 */
public class MyRouteDetailResult extends BaseResult<MyRouteDetail> {
}
