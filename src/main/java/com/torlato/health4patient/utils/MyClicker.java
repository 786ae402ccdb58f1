package com.torlato.health4patient.utils;

import android.view.View;

/**
 * 列表项里的按钮点击回调：v 的 tag 为所在行的位置，type 区分是哪个按钮
 */
public interface MyClicker {

	void myClick(View v, int type);
}
