/*
 * Keeps the original exception as its cause, so code that only accepts VolleyError can report
 * failures that are not network errors.
 */
package com.torlato.HealthBase.net;

import com.android.volley.VolleyError;

/**
 * 解析、分发返回结果时出现的错误，按网络错误交给onError处理
 */
public class DispatcherResponseError extends VolleyError {

	private static final long serialVersionUID = 1L;

	public DispatcherResponseError(Exception e) {
		super(e);
	}
}
