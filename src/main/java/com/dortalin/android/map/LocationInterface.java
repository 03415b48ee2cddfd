/*
 * Callback contract through which a Baidu BDLocation result is handed to an implementing class.
 */
package com.dortalin.android.map;

import com.baidu.location.BDLocation;

/**
 * 使用此接口进行位置的反馈
 */
public interface LocationInterface {
    void getLocation(BDLocation location);
}
