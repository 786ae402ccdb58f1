/*
 * Shows an article or web page in a WebView and lets the user collect, praise and share it. The
 * launch Intent carries a WebViewBeanAdapter. initView reads it, builds and configures the views,
 * and then, for in-app articles, asks the server for the current collect, praise and share state.
 * A URL page is loaded directly, while an HTML article is fetched from the server and loaded as a
 * string. Server replies come back under integer keys through onResponse and dispatcherResponse,
 * and they update icons and the counters held as text in TextViews. ShareSDK results arrive
 * through the PlatformActionListener callbacks, which post their UI work through handler, and
 * leaving the page sends a refresh broadcast and returns the praise count to the caller.
 */
package com.torlato.health4patient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.ConfigBean;
import com.torlato.health4patient.bean.ShareBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.bean.WebViewBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.ShareTools;
import com.torlato.health4patient.utils.Utility;
import com.torlato.health4patient.utils.WebViewBeanAdapter;
import com.torlato.health4patient.widget.WebJsObject;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class WebActivity extends _BaseActivity implements
		PlatformActionListener {

	/**
	 * Launch data from EXTRA_BEAN; when the extra is absent, title, url and articleId stay null
	 * and requestType stays 0 (EXTRA_TYPE_URL).
	 */
	private WebViewBeanAdapter healthNewsBean;

	/**
	 * url is what the WebView loads and what gets shared; getIndexArticles, Utility.checkURL and
	 * the share click can each rewrite it after launch.
	 */
	private String url, shareContent, summary, title;

	private TextView shareNumView;

	private WebView webView;

	private LinearLayout bottomControlLayout;

	// 收藏、点赞、分享的图标
	private ImageView collectIconView, pariseIconView, shareIconView;
	// 收藏、点赞的数量
	private TextView collectNumView, pariseNumView;

	private ProgressBar progressbar;

	/**
	 * Copy of the launcher icon made by toShare for the share popup and recycled in onDestroy.
	 */
	private Bitmap shareicon = null;

	private String articleId, imageurl, shareTitle, shareUrl;

	/**
	 * indexAsList is the position in the caller's list, and -1 means backEvent returns no result;
	 * requestType selects EXTRA_TYPE_URL or EXTRA_TYPE_HTML.
	 */
	private int indexAsList, requestType;

	private ShareTools shareTools;

	boolean boolean_cloud;

	public static final String EXTRA_BEAN = "healthNewBean",
			EXTRA_CLOUD = "cloud";

	private int page = 1;

	/**
	 * isCollected mirrors the last collect state the server reported; isLocalData chooses between
	 * the in-app article layout with the bottom bar and the external page layout with a title-bar
	 * share button.
	 */
	private boolean isCollected, isFromBanner, isLocalData;

	/**
	 * Set when the first page got the jjkbridge interface, so later navigations in MyWebViewClient
	 * add or remove that interface per URL.
	 */
	private boolean hasJsBridge;

	private static final String EXTRA_ISFROM_BANNER = "isFromBanner";

	private static final String EXTRA_IS_LOCAL_DATA = "isLocalAppData";

	/**
	 * Created with the activity on the main thread, so the Runnables posted by the share callbacks
	 * touch views on that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Compared with getRequestType(): only EXTRA_TYPE_URL is loaded in findViews and only
	 * EXTRA_TYPE_HTML is fetched in getIntentData, so any other value loads nothing.
	 */
	public static final int EXTRA_TYPE_URL = 0, EXTRA_TYPE_HTML = 1;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_web);
		// Must run before findViews, which reads requestType, url and isLocalData; getNet runs
		// last because its reply updates views that findViews looks up.
		getIntentData();
		findViews();
		getNet();
	}

	private void getNet() {
		// Status is requested only for in-app articles that have an id and only when a user bean
		// exists; otherwise the counters keep their layout text.
		if (!TextUtils.isEmpty(articleId) && isLocalData) {
			UserBean bean = mApp.getUserBean();
			if (bean != null) {
				Map<String, String> webParams = new HashMap<String, String>();
				webParams.put("userId", bean.getId());
				webParams.put("articleId", articleId);
				// 0代表用户，1代表医生
				webParams.put("isDoctor", "0");
				// The reply comes back under key 31 and is handled in dispatcherResponse.
				requestGet(31, "/pages/praiseOrStoreStatus",
						webParams, null, false);
			}
		}
	}

	private void getIntentData() {
		Intent from = getIntent();
		healthNewsBean = (WebViewBeanAdapter) from
				.getSerializableExtra(EXTRA_BEAN);
		boolean_cloud = from.getBooleanExtra(EXTRA_CLOUD, false);
		if (healthNewsBean != null) {
			title = healthNewsBean.getTitle();
			url = healthNewsBean.getUrl();
			imageurl = healthNewsBean.getImageUrl();
			articleId = healthNewsBean.getId();
			indexAsList = healthNewsBean.getIndexAsList();
			requestType = healthNewsBean.getRequestType();
			summary = healthNewsBean.getSummary();
			isFromBanner = from.getBooleanExtra(EXTRA_ISFROM_BANNER, false);
			// isLocalData is set only when the bean has a url, so an HTML article without one
			// relies on getIndexArticles to set it.
			if (!TextUtils.isEmpty(url)) {
				// 如果是首页广告数据
				if (isFromBanner)
					isLocalData = false;
				else
					isLocalData = healthNewsBean.isLocalData();
			}
		}

		TextView titleView = getTitleView();
		titleView.setOnClickListener(this);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		// Runs before findViews so the url and isLocalData that getIndexArticles sets are ready
		// when findViews calls configView.
		if (requestType == EXTRA_TYPE_HTML) {
			getIndexArticles();
		}
	}

	/**
	 * 判断显示的布局
	 * 
	 * @param isLocalAppData
	 */
	public void configView(boolean isLocalAppData) {
		// In-app articles get a fixed title and the bottom collect/praise/share bar, and other
		// pages show their own title and a title-bar share button.
		if (isLocalAppData) {
			setTitleStr("健康资讯");
			bottomControlLayout.setVisibility(View.VISIBLE);
		} else {
			setTitleRight();
			if (!TextUtils.isEmpty(title))
				setTitleStr(title);
			bottomControlLayout.setVisibility(View.GONE);
		}
	}

	private void getIndexArticles() {
		Map<String, String> articlesParams = new HashMap<String, String>();
		articlesParams.put("articleId", articleId);
		articlesParams.put("from", "App");
		articlesParams.put("debug", "false");
		// The raw reply for key 86 is loaded as HTML in onResponse rather than parsed as JSON.
		requestGet(86, "/pages/getArticleContent", articlesParams,
				null, false);

		// The same request is rebuilt as a full URL so the article can be shared, and it is tested
		// against the same base that getUrl prepends.
		url = getUrl(articlesParams);
		isLocalData = url.contains(UrlsBase.server("https://api.health-portal.example"));
	}

	/**
	 * Builds base + path + "?" + key=value pairs in HashMap iteration order; for example
	 * {articleId=12, from=App, debug=false} gives
	 * "...getArticleContent?articleId=12&from=App&debug=false", though the order may differ.
	 */
	public String getUrl(Map<String, String> params) {
		String tempurl = UrlsBase.server("https://api.health-portal.example") + "/pages/getArticleContent";
		// 通过遍历Map对象的值来拼成url
		StringBuilder urlSb = new StringBuilder(tempurl);
		urlSb.append("?");
		Set<Map.Entry<String, String>> entrySet = params.entrySet();
		Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			try {
				String value = entry.getValue();
				// A null value drops its key entirely, so a null articleId yields a URL without
				// articleId.
				if (value != null) {
					// Values are percent-encoded as UTF-8; keys are appended as given.
					String encoderValue = URLEncoder.encode(value, "UTF-8");
					urlSb.append(key).append("=").append(encoderValue)
							.append("&");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Removes the trailing '&', or the '?' itself when no pair was appended.
		urlSb.deleteCharAt(urlSb.length() - 1);
		return urlSb.toString();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void findViews() {
		shareTools = new ShareTools(mAppContext);
		webView = (WebView) findViewById(R.id.wv_register_agreement);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is needed both by the pages and by the jjkbridge interface.
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());

		// 使用localStorage则必须打开
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		webSettings.setUseWideViewPort(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webView.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
		webView.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
		progressbar = (ProgressBar) findViewById(R.id.progressBar);

		// HTML articles are not loaded here; onResponse loads them when key 86 returns.
		if (requestType == WebActivity.EXTRA_TYPE_URL) {
			//判断url是否属于JJK中的url 如果是加jsInterface接口
			if(Utility.isJJKUrl(url)){
				webView.addJavascriptInterface(new WebJsObject(this),
						"jjkbridge");
				hasJsBridge = true;
				//加上userid 的url
				UserBean bean = mApp.getUserBean();
				String userId = bean.getId();
				url = Utility.checkURL(url,userId);
				webView.loadUrl(url);
			}else{
				webView.loadUrl(url);
			}
		}

		findViewById(R.id.collect_view).setOnClickListener(this);
		findViewById(R.id.parise_view).setOnClickListener(this);
		findViewById(R.id.share_view).setOnClickListener(this);

		collectIconView = (ImageView) findViewById(R.id.collect_icon);
		pariseIconView = (ImageView) findViewById(R.id.parise_icon);
		shareIconView = (ImageView) findViewById(R.id.share_icon);

		collectNumView = (TextView) findViewById(R.id.collect_number);
		pariseNumView = (TextView) findViewById(R.id.parise_number);
		shareNumView = (TextView) findViewById(R.id.share_number);

		collectIconView.setBackgroundResource(R.drawable.collect_icon);
		pariseIconView.setBackgroundResource(R.drawable.parise_icon);
		bottomControlLayout = (LinearLayout) findViewById(R.id.bottom_control_layout);

		// Runs last because configView toggles bottomControlLayout, which is looked up just above.
		configView(isLocalData);
	}

	/**
	 * Replaces anything in the title's right area with a share icon whose id, R.id.share, routes
	 * taps to the share case in onClick.
	 */
	private void setTitleRight() {
		int margin_title_hor = getResources().getDimensionPixelOffset(
				R.dimen.margin_title_hor);
		LinearLayout titleRight = getTitleRight();
		titleRight.removeAllViews();
		ImageView shareImageView = new ImageView(mAppContext);
		shareImageView.setBackgroundResource(R.drawable.share_web);
		shareImageView.setId(R.id.share);
		shareImageView.setOnClickListener(this);
		LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		shareParams.rightMargin = margin_title_hor;
		titleRight.addView(shareImageView, shareParams);
		titleRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showToast("取消分享");
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		handler.post(new Runnable() {
			public void run() {
				showToast("分享成功");
				// Adds one to the displayed share count, which must be plain integer text, and
				// then reports the share to the server.
				int shareNum = Integer.parseInt(shareNumView.getText()
						.toString()) + 1;
				shareNumView.setText(String.valueOf(shareNum));
				shareNumView.invalidate();

				Map<String, String> articlesParams = new HashMap<String, String>();
				articlesParams.put("userId", mApp.getUserBean().getId());
				// Sends "0" when the bean has no id and an empty type when it has none.
				articlesParams
						.put("articleId",
								TextUtils.isEmpty(healthNewsBean.getId()) ? "0"
										: healthNewsBean.getId());
				articlesParams.put("isDoctor", "0");
				articlesParams.put("type",
						healthNewsBean.getType() != null ? healthNewsBean
								.getType() : "");

				requestPost(85, "/pages/setShare", articlesParams,
						null, false);
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, final Throwable throwable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Errors are matched by simple class name; a missing WeChat client or an
				// unsupported timeline gets its own message, and every other error gets the
				// generic failure text.
				String simpleName = throwable.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(simpleName)
						|| "WechatTimelineNotSupportedException"
								.equals(simpleName)) {
					showToast(R.string.wechat_client_inavailable);
				} else {
					showToast(R.string.share_failed);
				}
			}
		});
	}

	public static void startWebActivity(Activity packageContext,
			WebViewBeanAdapter bean) {
		Intent intent = new Intent(packageContext, WebActivity.class);
		intent.putExtra(EXTRA_BEAN, bean);
		// Request code 1000; backEvent answers with result code 1001.
		packageContext.startActivityForResult(intent, 1000);
	}

	/**
	 * 从首页的广告列表中启动
	 * 
	 * @param packageContext
	 * @param bean
	 * @param isFromBanner
	 */
	public static void startWebActivity(Activity packageContext,
			WebViewBeanAdapter bean, boolean isFromBanner) {
		Intent intent = new Intent(packageContext, WebActivity.class);
		intent.putExtra(EXTRA_BEAN, bean);
		intent.putExtra(WebActivity.EXTRA_ISFROM_BANNER, isFromBanner);
		packageContext.startActivityForResult(intent, 1000);
	}

	public static void startWebActivityWithPay(Activity packageContext,
			WebViewBeanAdapter bean) {
		Intent intent = new Intent(packageContext, WebActivity.class);
		intent.putExtra(EXTRA_BEAN, bean);
		// Same launch, plus EXTRA_CLOUD set to true.
		intent.putExtra(EXTRA_CLOUD, true);
		packageContext.startActivityForResult(intent, 1000);
	}

	@Override
	public void back(View view) {
		// backEvent runs before super so the result is set before the page closes.
		backEvent();
		super.back(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
		}
		// Falls through to super, so the back key closes the page rather than stepping back
		// through WebView history.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 在返回上个页面的时候判断是否收藏
	 */
	private void backEvent() {
		// The refresh broadcast goes out on every back while the article is not collected.
		if (!isCollected) {
			Intent intent = new Intent(
					"com.torlato.health4Patient.CollectionRefreshReceiver");
			sendBroadcast(intent);
		}
		if (indexAsList != -1) {
			Intent intent = new Intent();
			intent.putExtra("indexAsList", indexAsList);
			// Returns the praise count as the text currently shown, so the caller's list can
			// update that row.
			intent.putExtra("pariseNum", pariseNumView.getText().toString());

			setResult(1001, intent);
		}
	}

	@Override
	public void onResponse(int key, boolean isShowWaitingDialog,
			boolean isStopWaitingDialog, String response, Bundle takeBundle) {
		if (key == 86) {
			if (requestType == EXTRA_TYPE_HTML) {
				// A null base URL is passed, so the HTML string is shown without a page origin.
				webView.loadDataWithBaseURL(null, response,
						"text/html", "UTF-8", null);
			}
		} else
			super.onResponse(key, isShowWaitingDialog, isStopWaitingDialog,
					response, takeBundle);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) {
		switch (key) {
		case 31:
			List<TypeMap<String, Object>> list = JsonHandler
					.getJson_patient_isCollected(response);
			if (list == null || list.size() < 1) {
				showToast(R.string.request_error);
				break;
			}
			TypeMap<String, Object> map = list.get(0);
			String status = map.getString("status");
			String msg = map.getString("msg");

			// Counts from the server replace what changeCollectStatus and changePariseStatus just
			// adjusted; for example, with storeStatus "1" the icon turns pressed and the count
			// goes up by one, then storeNum overwrites it.
			if ("200".equals(status)) {
				WebViewBean bean = map.getBean("bean",
						WebViewBean.class);
				changeCollectStatus(bean.getStoreStatus().equals("1"));
				changePariseStatus(bean.getPraiseStatus().equals("1"));
				collectNumView.setText(bean.getStoreNum());
				pariseNumView.setText(bean.getPraiseNum());
				shareNumView.setText(bean.getShareNum());
			} else {
				showToast(msg);
			}
			break;
		case 24:// 添加收藏或取消收藏
			list = JsonHandler.getJson_patient_collectArticle(response);
			if (list == null || list.size() < 1) {
				showToast(R.string.request_error);
				break;
			}
			map = list.get(0);
			status = map.getString("status");
			msg = map.getString("msg");

			// The server reports the new state after the toggle; for example, shown "5" with
			// storeStatus "1" becomes a pressed icon and "6", while "0" gives "4".
			if ("200".equals(status)) {

				boolean isSuccessCollect = "1".equals(map
						.getString("storeStatus"));
				changeCollectStatus(isSuccessCollect);
			} else {
				showToast(msg);
			}
			break;

		case 84:// 点赞
			list = JsonHandler.getJson_click_parise(response);
			if (list == null || list.size() < 1) {
				showToast(R.string.request_error);
				break;
			}
			map = list.get(0);
			status = map.getString("status");
			msg = map.getString("msg");

			// Same local adjustment for praise; shown "2" with praiseStatus "1" becomes "3".
			if ("200".equals(status)) {
				boolean praiseStatus = "1".equals(map.getString("praiseStatus"));
				changePariseStatus(praiseStatus);

			} else {
				showToast(msg);
			}
			break;
		case 40:
			list = JsonHandler.getJson_patient_share(response);
			if (list == null || list.size() < 1) {
				showToast(R.string.request_error);
				break;
			}
			map = list.get(0);
			status = map.getString("status");
			msg = map.getString("msg");

			// Keeps the server's share title, content and download link in fields.
			if ("200".equals(status)) {
				shareTitle = map.getString("title");
				shareContent = map.getString("content");
				shareUrl = map.getString("patientDownload");

			} else {
				showToast(msg);
			}
			break;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar hides, and below 100 it reappears if hidden and shows the progress.
			if (newProgress == 100) {
				// 网页加载完成
				progressbar.setVisibility(View.GONE);
			} else {
				// 加载中
				if (progressbar.getVisibility() == View.GONE) {
					progressbar.setVisibility(View.VISIBLE);
				}
				progressbar.setProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links open through ACTION_VIEW, and http and https load in this WebView;
			// returning true means any other scheme is dropped.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				// Only when the first page had the bridge: a JJK URL keeps it, and any other URL
				// has it removed before loading.
				if (hasJsBridge) {
					if (Utility.isJJKUrl(url)) {
						view.addJavascriptInterface(new WebJsObject(
								WebActivity.this), "jjkbridge");
					} else {
						view.removeJavascriptInterface("jjkbridge");
					}
				}
				view.loadUrl(url);

			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the copy made in toShare, not the launcher drawable's own bitmap.
		if (shareicon != null) {
			shareicon.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_name:// 点击一下返回顶部·
			// Tapping the title scrolls the page back to the top.
			webView.scrollTo(0, 0);
			MobclickAgent.onEvent(mContext, "webview_goback");
			break;
		case R.id.collection:
		case R.id.collect_view:
			UserBean userBean = mApp.getUserBean();
			String userId = userBean.getId();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("articleId", articleId);
			// 类型，0代表文章，1代表定向
			params.put("type", "0");
			// 0代表用户，1代表医生
			params.put("isDoctor", "0");
			// Toggle request; the server decides the new state and replies under key 24.
			requestPost(24, "/pages/setStore", params, null, false);
			MobclickAgent.onEvent(mContext, "article_stone");
			break;

		case R.id.parise_view:
			params = new HashMap<String, String>();
			params.put("userId", mApp.getUserBean().getId());
			params.put("articleId", articleId);
			// 0代表文章，1代表定向
			params.put("type", "0");
			// 0代表用户，1代表医生
			params.put("isDoctor", "0");

			// Praise toggle; the reply comes under key 84.
			requestPost(84, "/pages/setpraise", params, null, false);
			MobclickAgent.onEvent(mContext, "article_praise");

			break;

		case R.id.share:
		case R.id.share_view:
			// 分享
			if (TextUtils.isEmpty(summary)) {
				url += "&isDoctor=0";
				summary = title;
			}
			ConfigBean bean = mApp.getConfigbean();
			// The popup opens only once the config bean exists, but the analytics event is logged
			// either way.
			if (bean != null) {
				toShare();
			}
			if (isLocalData)
				MobclickAgent.onEvent(mContext, "article_share");
			else
				MobclickAgent.onEvent(mContext, "active_share");
			break;
		}
	}

	public void toShare() {
		Drawable icon = getResources().getDrawable(R.drawable.ic_launcher);
		BitmapDrawable bd = (BitmapDrawable) icon;
		// a copy: the launcher icon's own bitmap is shared by the screens that show it, and this one is recycled
		shareicon = bd.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		// The activity is passed as listener, so share results arrive at onComplete, onCancel and
		// onError.
		shareTools.initSharePopup(new ShareBean(url, shareicon, title, summary,
				imageurl, getBodyView(), mActivity, this));
	}

	/**
	 * Parses the shown count and moves it by one; for example "3" becomes "4" with the pressed
	 * icon, or "2" with the normal icon, and isCollected records the state for backEvent.
	 */
	private void changeCollectStatus(boolean isClickcollect) {
		int num;
		if (isClickcollect) {
			collectIconView
					.setBackgroundResource(R.drawable.collect_icon_press);
			num = Integer.parseInt(collectNumView.getText().toString()) + 1;
		} else {
			collectIconView.setBackgroundResource(R.drawable.collect_icon);
			num = Integer.parseInt(collectNumView.getText().toString()) - 1;
		}
		collectNumView.setText(String.valueOf(num));

		this.isCollected = isClickcollect;
	}

	/**
	 * Same as changeCollectStatus for the praise icon and count, without keeping a flag.
	 */
	private void changePariseStatus(boolean isClickparise) {
		int num;
		if (isClickparise) {
			pariseIconView.setBackgroundResource(R.drawable.parise_icon_press);
			num = Integer.parseInt(pariseNumView.getText().toString()) + 1;
		} else {
			pariseIconView.setBackgroundResource(R.drawable.parise_icon);
			num = Integer.parseInt(pariseNumView.getText().toString()) - 1;
		}
		pariseNumView.setText(String.valueOf(num));
	}
}
