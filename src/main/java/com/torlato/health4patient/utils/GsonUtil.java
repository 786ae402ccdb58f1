/*
 * Parses JSON into a new object of the given class using a fresh default Gson for each call.
 * Malformed JSON throws JsonSyntaxException.
 */
package com.torlato.health4patient.utils;

import com.google.gson.Gson;

public class GsonUtil {

	/**
	 * 把 JSON 文本按字段名转成对象
	 */
	public static <T> T GsonToBean(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
