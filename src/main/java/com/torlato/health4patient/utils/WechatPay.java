package com.torlato.health4patient.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Random;

/**
 * 微信支付：组装支付请求交给微信，结果由 wxapi.WXPayEntryActivity 以广播返回支付页
 */
public class WechatPay {

	/** 微信开放平台应用 ID 与商户号（随应用配置） */
	public static final String APP_ID = "wx_health4patient";
	public static final String PARTNER_ID = "health4patient";

	/**
	 * @param totalFee 金额（分），与商品描述一起在服务端下单时已定，这里不再提交
	 * @param body     商品描述
	 * @param orderNum 订单号，作为预支付单号提交
	 */
	public static void setWechatPay(Context context, String totalFee, String body, String orderNum) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			sendPayError(context);
			return;
		}
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = orderNum;
		req.nonceStr = Integer.toHexString(new Random().nextInt()) + Long.toHexString(System.nanoTime());
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		// 签名参数按参数名字典序排列
		String signSource = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp;
		req.sign = md5(signSource).toUpperCase();
		if (!api.sendReq(req)) {
			sendPayError(context);
		}
	}

	/** 支付请求没能交给微信：按支付错误（-1）通知支付页 */
	private static void sendPayError(Context context) {
		Intent intent = new Intent("com.torlato.health4patient.activity.OnWechatPayReceiver");
		intent.putExtra("wechat", -1);
		context.sendBroadcast(intent);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
