package com.dortalin.android.response;

import com.dortalin.android.bean.PolicyVos;

/**
 * 保单返回
 */
public class PolicyVoResult extends BaseResult<PolicyVos> {
}
