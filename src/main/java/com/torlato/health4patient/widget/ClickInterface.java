/*
 * Callback carrying a clicked item's type, id, title, url and image URL.
 */
package com.torlato.health4patient.widget;

public interface ClickInterface {

	public void click(int type,String id,String title,String url,String imgutl);
}
