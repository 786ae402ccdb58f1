/*
 * Callback that AddCoupondDialog calls with the trimmed, non-empty exchange code.
 */
package com.torlato.health4patient.widget;

public interface AddCoupondInterface {
	public void exchange(String str);
}
