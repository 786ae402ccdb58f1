/*
 * A separate subclass with no new fields, so its type alone tells it apart.
 */
package com.torlato.health4patient.bean;

/**
 * 我的优惠券：可用的券
 */
public class MyCoupondUnused extends CouponBean {

	private static final long serialVersionUID = 1L;
}
