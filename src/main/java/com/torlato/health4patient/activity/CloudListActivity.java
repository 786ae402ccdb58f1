/*
 * Shows the cloud-class web page in a WebView and drives back navigation, file uploads and sharing
 * around it. findViews builds the page address from the logged-in user's id, taking a configured
 * base when one exists and a fixed server path otherwise, and loads it. When the page asks for a
 * file, the chrome client stores its callback and opens an ImagePick dialog. The picked image
 * (from onActivityResult) or a cancel (from the dialog) comes back through handleCallback, which
 * answers the stored callback once and then clears it. Share results arrive on the
 * PlatformActionListener methods, and a broadcast receiver registered in initView rewinds the page
 * history.
 */
package com.torlato.health4patient.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CloudPayBean;
import com.torlato.health4patient.bean.ConfigBean;
import com.torlato.health4patient.bean.ShareBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.ImagePick;
import com.torlato.health4patient.utils.ShareTools;
import com.torlato.health4patient.widget.WebJsObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CloudListActivity extends _BaseActivity implements PlatformActionListener {

	WebView webView ;
	private ShareTools shareTools;
	private Uri uri;//图片的Uir
	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	private Bitmap shareicon = null;
	/**
	 * Callback for the single-file upload, stored by the openFileChooser overloads; handleCallback
	 * answers it only when SDK_INT is below Lollipop.
	 */
	private ValueCallback<Uri> mFilePathCallback;
	/**
	 * Callback stored by onShowFileChooser; handleCallback answers it only on Lollipop and later.
	 */
	private ValueCallback<Uri[]> mFilePathCallbackArray;
	/**
	 * Created lazily by showDialog and reused after that; onActivityResult uses it for album and
	 * camera results, which follow a showDialog call.
	 */
	private ImagePick ip;
	/**
	 * Bound to the thread that builds the activity, so the share callbacks below post their toasts
	 * to that thread.
	 */
	private Handler handler = new Handler();
	private finishBroadCast broad;
	/**
	 * Stays "" when there is no logged-in user. The share button and isClassHost also read it;
	 * isClassHost uses its host to decide which links stay inside the WebView.
	 */
	String url = "";

	@Override
	protected void initView() {
		// The layout must be inflated before findViews looks up the WebView and title views.
		inflateLaout(R.layout.cloudlistactivity);
		setTitleRight(R.drawable.share_web);
		findViews();
		registerfinishBroad();
 	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void findViews() {
		setTitleStr("加健康云课堂");
		shareTools = new ShareTools(mAppContext);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		// 设置此属性，使页面布局显示在一列上。
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocusFromTouch();

		//加载网页
		UserBean userBean = mApp.getUserBean();
		// With no user bean the page address is left empty.
		if(userBean!=null){
			String userId = userBean.getId();
			ConfigBean configbean = mApp.getConfigbean();
			if(configbean != null){
				// The user id is appended straight onto the configured address with no separator,
				// so that address must end where the id belongs.
				url = configbean.getCloudClassUrl()+userId;
			} else {
				url = UrlsBase.server("https://api.patient-health.example") + "/cloudclass/tabulation?from=App&type=0&format=jjk&userId="+userId;
			}
		}
		shareTitle = "加健康云课堂 ";
		shareContent = "专业医生主讲、健康热门话题、VIP小班答疑";
		webView.setWebChromeClient(new MyWebChromClient());
		webView.setWebViewClient(new MyWebViewClient());
		// Scripts on the page reach WebJsObject under the global name jjkbridge.
		webView.addJavascriptInterface(new WebJsObject(CloudListActivity.this), "jjkbridge");
		webView.loadUrl(url);
		// The back arrow goes through onClick, which steps back in page history before closing the
		// screen.
		ll_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ll_title_back) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else if (v == ll_title_right) {
			Drawable b = getResources().getDrawable(R.drawable.ic_launcher);
			BitmapDrawable bd = (BitmapDrawable) b;
			// a copy: the launcher icon's own bitmap is shared by the screens that show it, and this one is recycled
			shareicon = bd.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
			// Shares the address first loaded, not whatever page the WebView is showing now.
			shareUrl = url;
			shareTools.initSharePopup(new ShareBean(shareUrl,
					shareicon, shareTitle, shareContent,
					"http://pp.myapp.com/ma_icon/0/icon_12177867_1462272925/96" , getBodyView(),
					mActivity, this));
			MobclickAgent.onEvent(mContext, "share_friend");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back walks the WebView history first; only when there is none does the base class handle
		// the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void back(View view) {

	}

	/**
	 * Album results are resolved from the intent by dealAlbum; camera results use the uri
	 * ImagePick supplies. Any other result, including a cancelled pick, answers with null so the
	 * page is not left waiting for a file.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == ImagePick.REQUEST_ALBUM && resultCode == RESULT_OK) {
			ip.onActivityResult(requestCode, resultCode, data, new ImagePick.MyUri() {

				@Override
				public void getUri(Uri uri) {
					dealAlbum(data);
				}
			});
		} else if (requestCode == ImagePick.REQUEST_CAMERA && resultCode == RESULT_OK) {
			ip.onActivityResult(requestCode, resultCode, data, new ImagePick.MyUri() {

				@Override
				public void getUri(Uri uri) {
					handleCallback(uri);
				}
			});
		} else {
			handleCallback(null);
		}

	}

	/**
	 * 处理相册选取的图片
	 * @param data
	 */
	private void dealAlbum(Intent data) {
		uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		File imageFile = new File(path);
		uri =Uri.fromFile(imageFile);
		handleCallback(uri);
	}

	/**
	 * 根据版本处理回调
	 * @param uri
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleCallback(Uri uri){
		// A null uri tells the page that no file was chosen. Clearing the field afterwards makes
		// any later call for the same request do nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (mFilePathCallbackArray != null) {
				if (uri != null) {
					mFilePathCallbackArray.onReceiveValue(new Uri[]{uri});
				} else {
					mFilePathCallbackArray.onReceiveValue(null);
				}
				mFilePathCallbackArray = null;
			}
		} else {
			if (mFilePathCallback != null) {
				if (uri != null) {
					mFilePathCallback.onReceiveValue(uri);
				} else {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class MyWebChromClient extends WebChromeClient{

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			handle(uploadMsg);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			handle(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			handle(uploadMsg);
		}

		// For Android >= 5.0
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// A request that is still open is answered with null before the new callback replaces
			// it, so the page is not left waiting on it.
			if (mFilePathCallbackArray != null) {
				mFilePathCallbackArray.onReceiveValue(null);
			}
			mFilePathCallbackArray = filePathCallback;
			showDialog();
			// Returning true tells the WebView the app will answer filePathCallback itself.
			return true;
		}

		private void handle(ValueCallback<Uri> uploadMsg){
			mFilePathCallback = uploadMsg;
			showDialog();
		}

		public void showDialog(){
			if (ip == null) {
				ip = new ImagePick(mActivity);
			}
			// The cancel hook is set again on every show, so dismissing the dialog answers the
			// current request with null.
			ip.setCancel(new ImagePick.MyDismiss() {

				@Override
				public void dismiss() {
					handleCallback(null);
				}
			});
			ip.show();
		}

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links and http(s) links on other hosts go to an outside app; http(s) links on
			// the class host load in this WebView. Every branch returns true, so links with any
			// other scheme are neither loaded nor passed on.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				CloudListActivity.this.startActivity(intent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				if (isClassHost(url)) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					CloudListActivity.this.startActivity(intent);
				}
			}
			return true;
		}

		private boolean isClassHost(String target) {
			String host = Uri.parse(CloudListActivity.this.url).getHost();
			return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
		}

	}
	
	/**
	 * 注册退出广播
	 */
	public void registerfinishBroad(){
        IntentFilter filter = new IntentFilter();
        // The action that makes finishBroadCast rewind the page.
        filter.addAction("com.health.cloudlist");
        broad = new finishBroadCast();
        this.registerReceiver(broad, filter);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) {
		switch (key) {
		
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in initView.
		unregisterReceiver(broad);
		// Frees the bitmap copy made for the last share.
		if(shareicon!=null){
			shareicon.recycle();
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showToast("取消分享");
			}
		});

	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showToast("分享成功");
			}
		});

	}

	@Override
	public void onError(Platform arg0, int arg1, final Throwable throwable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Tells errors apart by the exception's simple class name, so a missing WeChat
				// client gets its own message.
				String expName = throwable.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(expName) || "WechatTimelineNotSupportedException".equals(expName)) {
					showToast(R.string.wechat_client_inavailable);
				} else {
					showToast(R.string.share_failed);
				}
			}
		});

	}

	/**
	 * Sends the request under key 96, which dispatcherResponse has no case for, so the reply is
	 * dropped.
	 */
	public void requestShareNumPlus(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mApp.getUserBean().getId());
		params.put("classId", bean.getCloudClassId());
		requestPost(96, "/cloudclass/updateShareNum", params, null, false);
	}

	class finishBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Pops the entire history, leaving the first page loaded.
			while(webView.canGoBack()){
				webView.goBack();
			}
		}
		
	}


	CloudPayBean bean;
}
