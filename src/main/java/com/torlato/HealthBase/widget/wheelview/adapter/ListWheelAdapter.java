/*
 * Wraps a list, which may be null, and gives WheelView its size and each element's toString.
 */
package com.torlato.HealthBase.widget.wheelview.adapter;

import java.util.List;

/**
 * 列表滚轮数据，显示每项的toString()
 */
public class ListWheelAdapter<T> {
	private List<T> items;

	public ListWheelAdapter(List<T> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	/** 第index项的文字，越界为null */
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items.get(index);
		// A null element shows as empty text.
		return item == null ? "" : item.toString();
	}
}
