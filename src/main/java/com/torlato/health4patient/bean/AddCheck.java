/*
 * Carries one string value, readable directly or through its getter and setter.
 */
package com.torlato.health4patient.bean;

public class AddCheck {

	public String needcheck;

	public String getNeedcheck() {
		return needcheck;
	}

	public void setNeedcheck(String needcheck) {
		this.needcheck = needcheck;
	}
}
