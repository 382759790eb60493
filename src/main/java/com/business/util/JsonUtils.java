/*
 * Wraps one shared Gson instance for converting objects to and from JSON; the Type overload serves
 * generic targets such as typed lists.
 */
package com.business.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Json解析工具类
 */
public class JsonUtils {

	private static final Gson GSON = new Gson();

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static <T> T fromJson(String json, Type type) {
		return GSON.fromJson(json, type);
	}
}
