package com.dortalin.android.response;

import com.dortalin.android.bean.VersionVos;

/**
 * 版本检查返回
 */
public class VersionsResult extends BaseResult<VersionVos> {
}
