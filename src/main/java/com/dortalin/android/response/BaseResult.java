/*
 * Generic envelope that each reply parses into: a status code, a message and a data payload whose
 * type each subclass fixes.
 */
package com.dortalin.android.response;

import java.io.Serializable;

/**
 * 接口返回: code 0 成功, 1 系统异常, 2 业务数据异常; data 为各接口的数据
 */
public class BaseResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String message;
	private T data;

	public int getCode() { return code; }
	public String getMessage() { return message; }
	public T getData() { return data; }
}
