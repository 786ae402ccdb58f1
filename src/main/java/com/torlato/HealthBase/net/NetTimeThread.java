/*
 * Background thread that connects to the configured server, reads the HTTP Date header and passes
 * the timestamp, with the caller's Bundle, to a listener. Start it with start(), because calling
 * run() directly would do the network work on the caller's thread.
 */
package com.torlato.HealthBase.net;

import android.os.Bundle;

import com.torlato.HealthBase.finals.UrlsBase;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取服务器时间（响应头Date），取不到时用本机时间。回调在本线程中执行。
 */
public class NetTimeThread extends Thread {
	private Bundle takeBundle;
	private OnGetNetTimeListener onGetNetTimeListener;

	public NetTimeThread(Bundle takeBundle, OnGetNetTimeListener onGetNetTimeListener) {
		this.takeBundle = takeBundle;
		this.onGetNetTimeListener = onGetNetTimeListener;
	}

	public interface OnGetNetTimeListener {
		void onGetNetTime(long netTimestamp, Bundle takeBundle);
	}

	@Override
	public void run() {
		long time = 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(UrlsBase.server(UrlsBase.HTTP_URL)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.connect();
			// getDate returns 0 when the Date header is missing, and any exception leaves time at
			// 0. Both cases fall through to the local clock below.
			time = conn.getDate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (time <= 0) {
			time = System.currentTimeMillis();
		}
		// A null listener simply discards the result.
		if (onGetNetTimeListener != null) {
			onGetNetTimeListener.onGetNetTime(time, takeBundle);
		}
	}
}
