/*
 * Starts an Alipay payment. It builds the order parameter string, runs the blocking PayTask.pay
 * call on a new thread, and posts the raw result string to the caller's Handler, where it is read
 * on that Handler's thread.
 */
package com.torlato.health4patient.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：组装订单信息交给支付宝，结果串以 what=1 发回调用者的 Handler（由 PayResult 解析）
 */
public class AlipayUtils {

	/** 支付宝合作身份者 ID 与收款账号（随应用配置） */
	public static final String PARTNER = "health4patient";
	public static final String SELLER = "health4patient";

	/**
	 * The Handler checks this what value to tell the payment result apart from its other messages.
	 */
	public static final int SDK_PAY_FLAG = 1;

	/**
	 * @param price    金额（元）
	 * @param subject  商品名称
	 * @param orderNum 商户订单号
	 * @param body     商品详情
	 */
	public static void setAlipay(final Activity activity, final Handler handler, String price,
			String subject, String orderNum, String body) {
		final String orderInfo = getOrderInfo(subject, body, price, orderNum);
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// pay blocks until the user finishes or leaves the payment UI, which is why it
				// runs off the main thread. Passing true asks the SDK to show its loading
				// indicator.
				String result = alipay.pay(orderInfo, true);
				// obj carries the raw result string unchanged.
				Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
				handler.sendMessage(msg);
			}
		}).start();
	}

	private static String getOrderInfo(String subject, String body, String price, String orderNum) {
		StringBuilder sb = new StringBuilder();
		// Each value is written as key="value" and the pairs are joined by &. For example, the
		// output begins partner="health4patient"&seller_id="health4patient"&out_trade_no="…".
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(orderNum).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		// it_b_pay sets a 30-minute payment timeout. The fixed service, payment_type and charset
		// values select mobile secure pay in UTF-8.
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}
}
