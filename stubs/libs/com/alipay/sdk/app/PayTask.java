/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which no registry here serves. There is no
 * Alipay here to pay with: every payment ends as the user cancelling it, answered in Alipay's usual result
 * form with resultStatus 6001 (never 9000, so nothing is ever paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The activity the real SDK shows its pages over; nothing is shown here. */
	public PayTask(Activity activity) {
	}

	/** Runs the payment for the signed order string; called off the main thread, as with the real SDK. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
