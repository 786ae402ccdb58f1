/*
 * A separate subclass with no new fields, so its type alone tells it apart.
 */
package com.torlato.health4patient.bean;

/**
 * 我的优惠券：已用或过期的券
 */
public class MyCoupondInvalid extends CouponBean {

	private static final long serialVersionUID = 1L;
}
