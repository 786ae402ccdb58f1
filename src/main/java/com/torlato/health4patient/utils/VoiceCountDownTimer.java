/*
 * Counts down a recording time and forwards each CountDownTimer tick, with the remaining
 * milliseconds, and the final finish to the OnVoiceCountDownListener given to the constructor.
 * That listener must be non-null, because both callbacks call it without a check. Starting and
 * cancelling the countdown use the inherited CountDownTimer methods.
 */
package com.torlato.health4patient.utils;

import android.os.CountDownTimer;

public class VoiceCountDownTimer extends CountDownTimer {
	private OnVoiceCountDownListener onVoiceCountDownListener;

	/**
	 * 自定义录音计时器
	 * 
	 * @param millisInFuture
	 *            倒计时的时间，单位毫秒
	 * @param countDownInterval
	 *            countDownInterval 每次倒计时的时间间隔，单位毫秒
	 */
	public VoiceCountDownTimer(long millisInFuture, long countDownInterval,
			OnVoiceCountDownListener onVoiceCountDownListener) {
		super(millisInFuture, countDownInterval);
		this.onVoiceCountDownListener = onVoiceCountDownListener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		onVoiceCountDownListener.onCountDown(millisUntilFinished);

	}

	@Override
	public void onFinish() {
		onVoiceCountDownListener.onCountDownFinish();

	}

	public interface OnVoiceCountDownListener {

		/**
		 * 更新UI
		 */
		void onCountDown(long millisUntilFinished);

		/**
		 * 完成，关闭UI
		 */
		void onCountDownFinish();
	}
}
