/*
 * Parses JSON into the given class with Gson, returning null instead of throwing on bad or
 * mismatched input.
 */
package com.dortalin.android.util;

import com.google.gson.Gson;

/**
 * Gson 解析; 无法解析时返回 null
 */
public class JsonHelper {
	public static Object jsonToObject(String json, Class<?> clazz) {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			return null;
		}
	}
}
