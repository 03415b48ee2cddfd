package com.dortalin.android.response;

import com.dortalin.android.bean.RouteInfo;

/**
 * 发布/修改线路返回
 */
public class PublishRouteResult extends BaseResult<RouteInfo> {
}
