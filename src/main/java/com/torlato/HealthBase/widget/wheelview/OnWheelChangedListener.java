/*
 * Receives WheelView's old and new selected index on each change.
 */
package com.torlato.HealthBase.widget.wheelview;

/**
 * 滚轮选中项变化的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
