package com.dortalin.android.response;

import com.dortalin.android.bean.UserInfo;

/**
 * 登录/修改资料返回
 */
public class UserLoginResult extends BaseResult<UserInfo> {
}
