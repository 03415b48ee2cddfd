package com.dortalin.android.response;

import com.dortalin.android.bean.NearUserList;

/**
 * 附近的人返回
 */
public class NearFriendResult extends BaseResult<NearUserList> {
}
