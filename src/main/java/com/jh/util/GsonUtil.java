/*
 * Converts between JSON and objects through one shared Gson, which is thread-safe; fromJson and
 * parseMessage behave alike.
 */
package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON to and from objects.
 */
public class GsonUtil {
	private static final Gson gson = new Gson();

	public static String format(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static <T> T parseMessage(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static <T> List<T> parseList(String json, Class<T> clazz) {
		// The parameterised List type makes the elements T rather than Gson's generic maps.
		return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}
}
