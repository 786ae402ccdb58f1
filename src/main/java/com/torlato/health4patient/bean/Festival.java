/*
 * Holds the on/off flag and up to three image addresses; isOpen is a string, so the check against
 * "1" has to be a string comparison.
 */
package com.torlato.health4patient.bean;

/**
 * 节日图：isOpen "1" 时显示 pic1~pic3
 */
public class Festival {

	private String isOpen;
	private String pic1;
	private String pic2;
	private String pic3;

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}
}
