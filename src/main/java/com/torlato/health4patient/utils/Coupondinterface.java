/*
 * Implemented by the screen that owns a coupon list; the list calls it with the chosen coupon's
 * bean.
 */
package com.torlato.health4patient.utils;

import com.torlato.health4patient.bean.CouponBean;

/**
 * 优惠券列表中点了“使用”的券
 */
public interface Coupondinterface {

	void coupondItemClick(CouponBean bean);
}
