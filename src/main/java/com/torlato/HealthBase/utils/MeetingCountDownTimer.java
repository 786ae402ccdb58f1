/*
 * Subclass of CountDownTimer whose onTick turns the remaining milliseconds into display text,
 * chosen by style and tick interval, and passes it with the caller's Bundle to the listener.
 * onFinish sends the zero text. For style 2, call setDistanceEnd before start(); otherwise
 * distanceEnd is 0 and the whole span is treated as time before the start.
 */
package com.torlato.HealthBase.utils;

import android.os.Bundle;
import android.os.CountDownTimer;

import java.util.Locale;

/**
 * 会议/支付倒计时，每次计时把剩余时间的文字交给OnCountDownListener，结束时为"00:00:00"。
 * style 1：倒计到结束；间隔不小于1分钟时为"H小时M分"（不足1小时为"M分"），否则为"HH:mm:ss"。
 * style 2：总时长算到会议结束，setDistanceEnd给出会议时长；会议开始前倒计到开始
 * （"HH:mm:ss"，超过24小时显示"24:00:00"），会议进行中倒计到结束。
 */
public class MeetingCountDownTimer extends CountDownTimer {
	private static final long HOUR = 60 * 60 * 1000;
	private static final long DAY = 24 * HOUR;

	private long countDownInterval;
	private Bundle takeBundle;
	private OnCountDownListener onCountDownListener;
	private int style;
	private long distanceEnd;

	public MeetingCountDownTimer(long millisInFuture, long countDownInterval, Bundle takeBundle,
			OnCountDownListener onCountDownListener, int style) {
		super(millisInFuture, countDownInterval);
		this.countDownInterval = countDownInterval;
		this.takeBundle = takeBundle;
		this.onCountDownListener = onCountDownListener;
		this.style = style;
	}

	public MeetingCountDownTimer(long millisInFuture, long countDownInterval,
			OnCountDownListener onCountDownListener, int style) {
		this(millisInFuture, countDownInterval, null, onCountDownListener, style);
	}

	/**
	 * 会议时长（开始到结束的毫秒数），style 2用
	 */
	public void setDistanceEnd(long distanceEnd) {
		this.distanceEnd = distanceEnd;
	}

	public interface OnCountDownListener {
		void onCountDown(String time, Bundle takeBundle);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		String text;
		if (style == 2) {
			long toStart = millisUntilFinished - distanceEnd;
			// For example, 5,000,000 ms left with a 3,600,000 ms meeting gives toStart 1,400,000,
			// shown as "00:23:20". Once toStart reaches 0, the full remainder is shown.
			text = toStart > 0 ? formatHms(Math.min(toStart, DAY)) : formatHms(millisUntilFinished);
		} else if (countDownInterval >= 60 * 1000) {
			// Rounds up to whole minutes, so 3,700,000 ms gives 62 minutes, shown as "1小时2分".
			long minutes = (millisUntilFinished + 59999) / 60000;
			long hours = minutes / 60;
			text = hours > 0 ? hours + "小时" + (minutes % 60) + "分" : minutes + "分";
		} else {
			text = formatHms(millisUntilFinished);
		}
		// The listener must be non-null, because it is called without a check.
		onCountDownListener.onCountDown(text, takeBundle);
	}

	@Override
	public void onFinish() {
		onCountDownListener.onCountDown("00:00:00", takeBundle);
	}

	private static String formatHms(long millis) {
		// Rounds up to whole seconds, so 3,661,001 ms shows "01:01:02" and the DAY cap shows
		// "24:00:00".
		long seconds = (millis + 999) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
