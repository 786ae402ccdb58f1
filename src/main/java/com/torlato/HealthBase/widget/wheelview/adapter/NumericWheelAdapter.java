/*
 * Gives ListWheelAdapter a virtual list that computes each integer when asked instead of storing
 * the range.
 */
package com.torlato.HealthBase.widget.wheelview.adapter;

import java.util.AbstractList;

/**
 * 数字滚轮数据：minValue到maxValue（含）
 */
public class NumericWheelAdapter extends ListWheelAdapter<Integer> {

	public NumericWheelAdapter(final int minValue, final int maxValue) {
		super(new AbstractList<Integer>() {
			@Override
			public Integer get(int index) {
				return minValue + index;
			}

			@Override
			public int size() {
				// Range is inclusive, so 1 to 12 gives 12 items; a maximum below the minimum gives
				// none.
				return Math.max(0, maxValue - minValue + 1);
			}
		});
	}
}
