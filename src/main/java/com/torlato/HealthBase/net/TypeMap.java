/*
 * HashMap with typed getters. They return null, rather than throwing, when a key is missing or the
 * stored value is not of the expected kind.
 */
package com.torlato.HealthBase.net;

import java.util.HashMap;
import java.util.List;

/**
 * 解析结果的Map，按类型取值
 */
public class TypeMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * 取文字值，没有该键时返回null
	 */
	public String getString(K key) {
		V value = get(key);
		// Any non-null value is converted with toString, so an Integer 5 comes back as "5".
		return value == null ? null : value.toString();
	}

	/**
	 * 取实体，类型不符时返回null
	 */
	public <T> T getBean(K key, Class<T> clazz) {
		V value = get(key);
		return clazz.isInstance(value) ? clazz.cast(value) : null;
	}

	/**
	 * 取列表，没有该键时返回null
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(K key, Class<T> clazz) {
		V value = get(key);
		// Only the List itself is checked. clazz sets the element type at compile time, but the
		// elements are never inspected.
		return value instanceof List ? (List<T>) value : null;
	}
}
