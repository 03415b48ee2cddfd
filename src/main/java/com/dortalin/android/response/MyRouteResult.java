package com.dortalin.android.response;

import com.dortalin.android.bean.MyRouteList;

/**
 * 我的线路返回
 */
public class MyRouteResult extends BaseResult<MyRouteList> {
}
