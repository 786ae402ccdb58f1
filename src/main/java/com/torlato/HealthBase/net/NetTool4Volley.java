/*
 * Builds Volley string requests against the configured server URL and reports progress through one
 * listener. onRequest fires synchronously on the calling thread before the request is queued, and
 * onResponse or onError arrives later. All callers share one RequestQueue through the lazily
 * created singleton. methedWhat, the dialog flags and the Bundle play no part in the request
 * itself; they are echoed back in onResponse so one listener can tell calls apart.
 */
package com.torlato.HealthBase.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.utils.LogTool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley网络请求：路径接在UrlsBase.HTTP_URL之后，GET的参数放在地址里，POST的参数按表单提交。
 * 结果在主线程回调OnRequestNetListener。
 */
public class NetTool4Volley {
	private static LogTool log = new LogTool(NetTool4Volley.class);
	private static NetTool4Volley instance;
	private RequestQueue requestQueue;

	private NetTool4Volley(Context context) {
		// Holding the application context means the singleton never keeps an Activity alive,
		// whichever context the first caller passed.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * The context argument matters only on the first call. Later calls return the existing
	 * instance and ignore it.
	 */
	public static synchronized NetTool4Volley getInstance(Context context) {
		if (instance == null) {
			instance = new NetTool4Volley(context);
		}
		return instance;
	}

	/**
	 * 网络请求回调
	 */
	public interface OnRequestNetListener<T> {
		/** 请求发出前 */
		void onRequest(boolean isShowWaitingDialog);

		/** 请求成功 */
		void onResponse(int methedWhat, boolean isShowWaitingDialog, boolean isStopWaitingDialog, T response,
				Bundle takeBundle);

		/** 请求失败 */
		void onError(VolleyError error);
	}

	/**
	 * get请求，参数拼在地址里
	 */
	public void mapGetRequest(int methedWhat, String path, boolean isShowWaitingDialog,
			boolean isStopWaitingDialog, Map<String, String> params, Bundle takeBundle,
			OnRequestNetListener<String> listener) {
		Uri.Builder builder = Uri.parse(UrlsBase.server(UrlsBase.HTTP_URL) + path).buildUpon();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// appendQueryParameter percent-encodes keys and values. A null value becomes an
				// empty parameter, so {a=null} yields "?a=".
				builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		addRequest(Request.Method.GET, builder.build().toString(), null, methedWhat, isShowWaitingDialog,
				isStopWaitingDialog, takeBundle, listener);
	}

	/**
	 * post请求，参数按表单提交
	 */
	public void mapPostRequest(int methedWhat, String path, boolean isShowWaitingDialog,
			boolean isStopWaitingDialog, Map<String, String> params, Bundle takeBundle,
			OnRequestNetListener<String> listener) {
		// Copies into a fresh map, with null values turned into "", so later changes to the
		// caller's map cannot alter the queued request.
		Map<String, String> form = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		addRequest(Request.Method.POST, UrlsBase.server(UrlsBase.HTTP_URL) + path, form, methedWhat, isShowWaitingDialog,
				isStopWaitingDialog, takeBundle, listener);
	}

	private void addRequest(int method, final String url, final Map<String, String> form, final int methedWhat,
			final boolean isShowWaitingDialog, final boolean isStopWaitingDialog, final Bundle takeBundle,
			final OnRequestNetListener<String> listener) {
		// listener must be non-null, since all three callbacks use it without a check.
		log.info("request " + url + (form == null ? "" : " " + form));
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				log.info("response " + url + " " + response);
				listener.onResponse(methedWhat, isShowWaitingDialog, isStopWaitingDialog, response, takeBundle);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				log.error("error " + url + " " + error);
				listener.onError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// For GET the form is null because the parameters are already in the URL. For POST
				// it supplies the form body.
				return form;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// The body is always decoded as UTF-8, whatever charset the response headers
					// name.
					String body = new String(response.data, "UTF-8");
					return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new VolleyError(e));
				}
			}
		};
		// 接口数据不走缓存
		request.setShouldCache(false);
		// onRequest runs before the request is queued, so a waiting dialog appears before any
		// response can arrive.
		listener.onRequest(isShowWaitingDialog);
		requestQueue.add(request);
	}
}
