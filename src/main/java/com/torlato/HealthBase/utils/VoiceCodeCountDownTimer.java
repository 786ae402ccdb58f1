/*
 * Runs a countdown that, on each tick, disables the given TextView and shows a voice-code-sent
 * message with the seconds left. On finish it re-enables the view, restores the text captured in
 * the constructor and calls the listener if one was given.
 */
package com.torlato.HealthBase.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 语音验证码倒计时：计时中提示框不可点并显示剩余秒数，结束后恢复原文字
 */
public class VoiceCodeCountDownTimer extends CountDownTimer {
	private TextView textView;
	private CharSequence originalText;
	private OnVoiceCodeCountDownTimer onVoiceCodeCountDownTimer;

	public VoiceCodeCountDownTimer(long millisInFuture, long countDownInterval, TextView textView,
			OnVoiceCodeCountDownTimer onVoiceCodeCountDownTimer) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
		// Read only once, here, so any text set on the view after construction is overwritten by
		// this value when the countdown finishes.
		this.originalText = textView.getText();
		this.onVoiceCodeCountDownTimer = onVoiceCodeCountDownTimer;
	}

	public interface OnVoiceCodeCountDownTimer {
		void onVoiceCodeCountDownFinish();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textView.setEnabled(false);
		// Rounds up to whole seconds: 4001 ms left gives (4001 + 999) / 1000 = 5, and 4000 ms
		// gives 4.
		textView.setText("语音验证码已发送，请注意接听电话（" + (millisUntilFinished + 999) / 1000 + "S）");
	}

	@Override
	public void onFinish() {
		textView.setEnabled(true);
		textView.setText(originalText);
		if (onVoiceCodeCountDownTimer != null) {
			onVoiceCodeCountDownTimer.onVoiceCodeCountDownFinish();
		}
	}
}
