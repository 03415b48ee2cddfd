package com.dortalin.android.response;

/**
 * 只有 code/message 的返回
 */
public class SendCodeResult extends BaseResult<Object> {
}
