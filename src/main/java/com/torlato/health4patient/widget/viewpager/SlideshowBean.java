/*
 * Read-only accessors for one carousel slide; the layouts here read its image and description.
 */
package com.torlato.health4patient.widget.viewpager;

/**
 * 轮播图对象
 * 
 */
public interface SlideshowBean {
	public int getId();

	public String getImg();

	public String getDes();

	public String getUrl();
}
