/*
 * Base screen that the app's activities extend: it registers itself with AppManager, tints the
 * status bar, keeps context references, and offers fragment, toast and loading-dialog helpers.
 * Requests go through requestGet or requestPost, which check connectivity and hand the call to
 * NetTool4Volley with this activity as the listener. onRequest shows the loading dialog, and
 * onResponse hides it and parses the body into a JSONObject for dispatcherResponse, which
 * subclasses override. Offline calls and parse or handler exceptions all end in onError. The
 * context fields are set only in onCreate, so the helpers need it to have run first.
 */
package com.torlato.HealthBase.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.torlato.HealthBase.R;
import com.torlato.HealthBase.net.DispatcherResponseError;
import com.torlato.HealthBase.net.NetTool4Volley;
import com.torlato.HealthBase.utils.AppManager;
import com.torlato.HealthBase.utils.LogTool;
import com.torlato.HealthBase.utils.SystemBarTintManager;
import com.torlato.HealthBase.utils.UtilityBase;
import com.torlato.HealthBase.widget.progress.XDialog;

import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements
		NetTool4Volley.OnRequestNetListener<String> {

	/**
	 * 日志
	 */
	protected LogTool log = new LogTool(this.getClass());
	/**
	 * 上下文
	 */
	protected Context mAppContext, mContext;
	/**
	 * activity
	 */
	protected BaseActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance with the shared AppManager before any other setup in this
		// method.
		AppManager.getAppManager().addActivity(this);
		initSystemBar();
		// mAppContext is the application context, which the toast helpers use, while mActivity and
		// mContext both point at this activity.
		mAppContext = getApplicationContext();
		mActivity = this;
		mContext=this;
	}

	/**
	 * 创建碎片
	 * 
	 * @param containerViewId
	 * @param fragment
	 */
	protected void addFragment(int containerViewId, BaseFragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(containerViewId, fragment);
		// Plain commit throws IllegalStateException if called after the activity has saved its
		// state, so call this only while the activity is active.
		fragmentTransaction.commit();
	}

	/**
	 * 改变fragment
	 * 
	 * @param containerViewId
	 * @param fragment
	 */
	protected void changeFragment(int containerViewId, BaseFragment fragment) {
		FragmentManager fgManager = getSupportFragmentManager();
		FragmentTransaction ft = fgManager.beginTransaction();
		// replace removes the fragments already added to the container before adding the new one.
		ft.replace(containerViewId, fragment);
		// commitAllowingStateLoss does not throw after state is saved, but the change can be lost
		// if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 启动activity
	 * 
	 * @param cls
	 */
	public void startActivity(Class<? extends Activity> cls) {
		Intent mIntent = new Intent(this, cls);
		startActivity(mIntent);
	}

	/**
	 * 开始加载
	 * 
	 * @param msg
	 */
	public void startLoading(String msg) {
		XDialog.getInstance().showLoading(this, msg);
	}

	/**
	 * 停止加载
	 */
	public void stopLoading() {
		XDialog.getInstance().dismiss();
	};

	/**
	 * 获取上下文
	 * 
	 * @return
	 */
	public Context getAppContext() {
		return mAppContext;
	}

	/**
	 * 获取上下文
	 * 
	 * @return
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 显示提示信息
	 * 
	 * @param text
	 */
	public void showToast(CharSequence text) {
		UtilityBase.showToast(mAppContext, text);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param resId
	 */
	public void showToast(int resId) {
		UtilityBase.showToast(mAppContext, resId);
	}

	/**
	 * 沉浸式状态栏
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initSystemBar() {
		// From API 19, a tint view colored with base_color is drawn behind the status bar. On API
		// 21 and later, this branch and the next both run.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 状态栏状态使能
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.base_color);// 通知栏所需颜色
		}
		// On API 21 and later, the translucent status and navigation flags are cleared from the
		// window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Clear translucent status and navigation bar flags
			getWindow()
					.clearFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
									| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * get请求
	 * 
	 * @param methedWhat
	 *            网络请求标志，区分不同的网络请求
	 * @param url
	 *            网络请求地址路径
	 * @param map
	 *            请求参数
	 * @param takeBundle
	 *            前台携带的参数
	 * @param isShowWaitingDialog
	 *            是否显示loading
	 */
	protected void requestGet(int methedWhat, String url,
			Map<String, String> map, Bundle takeBundle,
			boolean isShowWaitingDialog) {
		// Passes false for isStopWaitingDialog, so a shown loading dialog closes when the response
		// arrives.
		requestGet(methedWhat, url, map, takeBundle, isShowWaitingDialog, false);
	}

	/**
	 * get请求
	 * 
	 * @param methedWhat
	 *            网络请求标志，区分不同的网络请求
	 * @param url
	 *            网络请求地址路径
	 * @param map
	 *            请求参数
	 * @param takeBundle
	 *            前台携带的参数
	 * @param isShowWaitingDialog
	 *            是否显示loading
	 * @param isStopWaitingDialog
	 *            请求返回后是否保留Loading
	 */
	protected void requestGet(int methedWhat, String url,
			Map<String, String> map, Bundle takeBundle,
			boolean isShowWaitingDialog, boolean isStopWaitingDialog) {
		// When offline, nothing is sent and onRequest is never called, so onError runs at once and
		// shows the failure toast without a dialog having opened.
		if (UtilityBase.isNetworkAvailable(mActivity)){
			NetTool4Volley.getInstance(mAppContext).mapGetRequest(methedWhat,
					url, isShowWaitingDialog, isStopWaitingDialog, map, takeBundle, this);
		}else{
			onError(new NoConnectionError());
		}
	}

	/**
	 * post请求
	 * 
	 * @param methedWhat
	 *            网络请求标志，区分不同的网络请求
	 * @param url
	 *            网络请求地址路径
	 * @param map
	 *            请求参数
	 * @param takeBundle
	 *            前台携带的参数
	 * @param isShowWaitingDialog
	 *            是否显示loading
	 */
	protected void requestPost(int methedWhat, String url,
			Map<String, String> map, Bundle takeBundle,
			boolean isShowWaitingDialog) {
		requestPost(methedWhat, url, map, takeBundle, isShowWaitingDialog, false);
	}

	/**
	 * post请求
	 * 
	 * @param methedWhat
	 *            网络请求标志，区分不同的网络请求
	 * @param url
	 *            网络请求地址路径
	 * @param map
	 *            请求参数
	 * @param takeBundle
	 *            前台携带的参数
	 * @param isShowWaitingDialog
	 *            是否显示loading
	 * @param isStopWaitingDialog
	 *            请求返回后是否保留Loading
	 */
	protected void requestPost(int methedWhat, String url,
			Map<String, String> map, Bundle takeBundle,
			boolean isShowWaitingDialog, boolean isStopWaitingDialog) {
		if (UtilityBase.isNetworkAvailable(mActivity)){
			NetTool4Volley.getInstance(mAppContext).mapPostRequest(methedWhat,
					url, isShowWaitingDialog, isStopWaitingDialog, map, takeBundle, this);
		}else{
			onError(new NoConnectionError());
		}
	}
	
	/**
	 * 请求结果的返回
	 * @param methedWhat 网络请求标志，区分不同的网络请求
	 * @param result 网络返回结果
	 * @param takeBundle 前台携带的参数
	 */
	protected void dispatcherResponse(int methedWhat,JSONObject result,
			Bundle takeBundle) {
		
	};
	

	/**
	 * The request is about to run, and a loading dialog with an empty message is shown only if the
	 * caller asked for one.
	 */
	@Override
	public void onRequest(boolean isShowWaitingDialog) {
		if (isShowWaitingDialog) {
			startLoading("");
		}
	}

	@Override
	public void onResponse(int methedWhat,
			boolean isShowWaitingDialog, boolean isStopWaitingDialog,
			String response, Bundle takeBundle) {
		// With show=true and stop=false the dialog closes here. With show=true and stop=true it
		// stays open until the subclass calls stopLoading. With show=false nothing happens.
		if (isShowWaitingDialog && (!isStopWaitingDialog)) {
			stopLoading();
		}
		try {
			// new JSONObject throws for a body that is not a JSON object, such as an array or an
			// empty string. Exceptions thrown inside a subclass's dispatcherResponse are caught
			// here as well.
			dispatcherResponse(methedWhat,new JSONObject(response),
					takeBundle);
		} catch (Exception e) {
			onError(new DispatcherResponseError(e));
			e.printStackTrace();
		}
	}

	@Override
	public void onError(VolleyError error) {
		// Dismisses the dialog even when isStopWaitingDialog kept it open, and even when no dialog
		// was shown.
		stopLoading();
		// The VolleyError is not inspected, so every failure shows the same request_fail message.
		showToast(R.string.request_fail);
	}
}
