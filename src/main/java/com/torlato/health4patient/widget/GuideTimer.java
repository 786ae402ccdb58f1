/*
 * A countdown that dismisses the given dialog once millisInFuture has passed; ticks do nothing,
 * and the context is only stored. Nothing happens until start() is called.
 */
package com.torlato.health4patient.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;

public class GuideTimer extends CountDownTimer{
	AlertDialog dialog;
	Context context;
	/**
	 * 倒计时，用来控制引导提示框的显示
	 */
	public GuideTimer(Context context,long millisInFuture, long countDownInterval,AlertDialog dialog) {
		super(millisInFuture, countDownInterval);
		this.dialog=dialog;
		this.context=context;
	}

	@Override
	public void onFinish() {
		dialog.dismiss();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
