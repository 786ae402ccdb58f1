/*
 * Single-method callback, showBtn, with no arguments and no return value.
 */
package com.torlato.health4patient.widget;

public interface MineDowctorShowBackBtn {
	public void showBtn();
}
