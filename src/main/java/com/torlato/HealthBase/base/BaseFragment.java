package com.torlato.HealthBase.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.torlato.HealthBase.R;
import com.torlato.HealthBase.net.DispatcherResponseError;
import com.torlato.HealthBase.net.NetTool4Volley;
import com.torlato.HealthBase.utils.LogTool;
import com.torlato.HealthBase.utils.UtilityBase;

import java.util.Map;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = mActivity = (BaseActivity) activity;
		mAppContext = activity.getApplicationContext();
	}

	/**
	 * 改变fragment
	 * 
	 * @param containerViewId
	 * @param fragment
	 */
	protected void changeFragment(int containerViewId, BaseFragment fragment) {
		// support-v4 r7 has no child FragmentManager: the activity's one fills the container in this fragment's view
		FragmentManager fgManager = getFragmentManager();
		FragmentTransaction ft = fgManager.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.commit();
	}

	/**
	 * 启动activity
	 * 
	 * @param cls
	 */
	public void startActivity(Class<? extends Activity> cls) {
		mActivity.startActivity(cls);
	}

	/**
	 * 开始加载
	 * 
	 * @param msg
	 */
	public void startLoading(String msg) {
		mActivity.startLoading(msg);
	}

	/**
	 * 停止加载
	 */
	public void stopLoading() {
		mActivity.stopLoading();
	};

	/**
	 * 显示提示信息
	 * 
	 * @param text
	 */
	public void showToast(CharSequence text) {
		mActivity.showToast(text);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param resId
	 */
	public void showToast(int resId) {
		mActivity.showToast(resId);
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
		if (UtilityBase.isNetworkAvailable(mActivity)) {
			NetTool4Volley.getInstance(mAppContext).mapPostRequest(methedWhat,
					url, isShowWaitingDialog, isStopWaitingDialog, map, takeBundle, this);
		} else {
			onError(new NoConnectionError());
		}
	}
	
	/**
	 * 请求结果的返回
	 * 
	 * @param methedWhat
	 *            网络请求标志，区分不同的网络请求
	 * @param result
	 *            网络返回结果
	 * @param takeBundle
	 *            前台携带的参数
	 */
	protected void dispatcherResponse(int methedWhat, JSONObject result,
			Bundle takeBundle) {

	};

	@Override
	public void onRequest(boolean isShowWaitingDialog) {
		if (isShowWaitingDialog) {
			startLoading("");
		}
	}

	@Override
	public void onResponse(int methedWhat, boolean isShowWaitingDialog,
			boolean isStopWaitingDialog, String response, Bundle takeBundle) {
		if (isShowWaitingDialog && (!isStopWaitingDialog)) {
			stopLoading();
		}
		try {
			dispatcherResponse(methedWhat, new JSONObject(response), takeBundle);
		} catch (Exception e) {
			Log.e("ht","dispatcherResponseException:"+e.getMessage());
			onError(new DispatcherResponseError(e));
			e.printStackTrace();
		}
	}

	@Override
	public void onError(VolleyError error) {
		Log.e("ht","ErrorMessage:"+error.getMessage());
		stopLoading();
		showToast(R.string.request_fail);
	}
}
