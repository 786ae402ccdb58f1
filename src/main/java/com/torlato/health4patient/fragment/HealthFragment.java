/*
 * Builds the patient home screen and keeps it filled from the server. Once the host activity
 * exists, it binds the views and sends four GET requests for the logged-in user: patient level,
 * recommended articles, banners and festival images. It also registers a broadcast receiver that
 * reloads the screen. Each response comes back through dispatcherResponse under its integer tag. A
 * level response can trigger the closest-order request, and a found order starts a countdown whose
 * callbacks show, hide and re-fetch the meeting block. Clicks open other activities and log
 * analytics events; an opened article's position is kept so onStop can raise its read count
 * locally.
 */
package com.torlato.health4patient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.net.NetTimeThread;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.ListViewUtil;
import com.torlato.HealthBase.utils.MeetingCountDownTimer;
import com.torlato.HealthBase.utils.TimeUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.AdjustDoctorActivity;
import com.torlato.health4patient.activity.CloudListActivity;
import com.torlato.health4patient.activity.ConsulationActivity;
import com.torlato.health4patient.activity.DoctorActivity;
import com.torlato.health4patient.activity.HealthConsultationActivity;
import com.torlato.health4patient.activity.HomeActivity;
import com.torlato.health4patient.activity.InformationActivity;
import com.torlato.health4patient.activity.SearchDoctorActivity;
import com.torlato.health4patient.activity.WebActivity;
import com.torlato.health4patient.adapter.HealthNewsAdapter;
import com.torlato.health4patient.base._BaseFramgnet;
import com.torlato.health4patient.bean.BannerBean;
import com.torlato.health4patient.bean.CloseOrderBean;
import com.torlato.health4patient.bean.Festival;
import com.torlato.health4patient.bean.HealthNewsBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.AndroidUtils;
import com.torlato.health4patient.utils.WebViewBeanAdapter;
import com.torlato.health4patient.widget.viewpager.ViewPagerLayout;
import com.torlato.health4patient.widget.viewpager.ViewPagerTwoPicLayout;
import com.torlato.health4patient.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance serves as the listener for view clicks, pager taps, list item taps, network-time
 * and countdown callbacks, and pull-to-refresh, so every callback shares the fields below.
 */
public class HealthFragment extends _BaseFramgnet implements View.OnClickListener, ViewPagerLayout.OnViewPagerItemClickListener, AdapterView.OnItemClickListener, NetTimeThread.OnGetNetTimeListener, MeetingCountDownTimer.OnCountDownListener, PullToRefreshBase.OnRefreshListener<ScrollView>, ViewPagerTwoPicLayout.OnTwoPicViewPagerItemClickListener {
	/**
	 * Backs the single-image pager. The same list instance is refilled in place and handed to
	 * setImage again, and onViewPagerItemClick indexes into it by pager position.
	 */
	private List<BannerBean> bannerBeanList = new ArrayList<BannerBean>();
	/**
	 * Replaced as a whole by each banner (tag 9) response rather than refilled; it is sent to
	 * InformationActivity as a JSON extra.
	 */
	private List<BannerBean> zixunbannerList = new ArrayList<BannerBean>();
	/**
	 * Backs the two-picture pager; onPicItemClick maps a page and image slot to an index in this
	 * list.
	 */
	private List<BannerBean> horizontalList = new ArrayList<BannerBean>();
	/**
	 * Shared with recomAdapter, so any change here must be followed by notifyDataSetChanged.
	 */
	private List<HealthNewsBean> articlesList = new ArrayList<HealthNewsBean>();
	private ViewPagerLayout<BannerBean> vpl_health_viewpager;
	private ViewPagerTwoPicLayout<BannerBean> vpl_health_viewpager_twopic;
	private View views;
	private PullToRefreshScrollView ptr_sv;
	private ListView lv_health_recommend;
	private View ll_healthPlus_order;
	private TextView tv_healthPlus_countdown; // 体验加倒计时
	private TextView tv_healthPlus_newOrder;
	private TextView tv_healthPlus_startTime;
	private View ll_healthPlus_noOrder;
	private CloseOrderBean closeOrderBean;
	private MeetingCountDownTimer countDownTimer;
	private HealthNewsAdapter recomAdapter;
	private RelativeLayout ll_tuijian;
	private RelativeLayout ll_zixun;
	private LinearLayout ll_yuyue;
	// 热点赛事入口
	private View hot_event_btn;
	/**
	 * Starts at 1 and is increased after each article response except an empty page beyond the
	 * first; the refresh receiver resets it to 1.
	 */
	private int page = 1;
	/**
	 * While false, each article response replaces articlesList instead of appending to it.
	 */
	private boolean isMore = false;
	private OnOrderServiceRecevier onOrderServiceRecevier;
	private OnCollectinRefreshReceiver collectinRefreshReceiver;
	/**
	 * -1 means no pending update; otherwise the index of the article last opened, consumed and
	 * reset in onStop.
	 */
	private int changeReadNumPosition = -1;

	ImageLoader imageloader;
	ImageView iv_festival1;
	ImageView iv_festival2;
	ImageView iv_festival3;

	private ArrayList<BannerBean> slidelist;

	/**
	 * Bound to the looper of the thread that creates the fragment; setRecentlyOrder posts timer
	 * and view work through it.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fg_health1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The root view is cached first because findViews and every response handler look views up
		// from it.
		views = getView();
		hintTitle();
		// findViews must run before getNet, since the response handlers assume the view fields are
		// already bound.
		findViews();
		getNet();
		registerRefreshBroadcast();
	}

	/**
	 * The receiver is kept in a field so onDestroy can unregister it from the activity.
	 */
	public void registerRefreshBroadcast() {
		collectinRefreshReceiver = new OnCollectinRefreshReceiver();
		IntentFilter intentFilter = new IntentFilter("com.torlato.health4Patient.CollectionRefreshReceiver");
		getActivity().registerReceiver(collectinRefreshReceiver, intentFilter);
	}

	private void findViews() {
		// 获取图片加载实例
		imageloader = ImageLoader.getInstance();

		vpl_health_viewpager = (ViewPagerLayout<BannerBean>) views.findViewById(R.id.vpl_health_viewpager);
		ll_healthPlus_order = views.findViewById(R.id.ll_healthPlus_order); // 会议按钮布局
		View ll_healthPlus_meeting = views.findViewById(R.id.ll_healthPlus_meeting); // 会议按钮

		// 最近会议倒计时 startTime
		tv_healthPlus_countdown = (TextView) views.findViewById(R.id.tv_healthPlus_countdown);
		tv_healthPlus_startTime = (TextView) views.findViewById(R.id.tv_healthPlus_startTime);
		// 刷新布局

		ptr_sv = (PullToRefreshScrollView) views.findViewById(R.id.ptr_sc);
		ptr_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptr_sv.setOnRefreshListener(this);

		View ll_healthPlus_noDoctor = views.findViewById(R.id.ll_healthPlus_noDoctor);
		View btn_consulation = views.findViewById(R.id.ll_consulation);
		ll_healthPlus_noOrder = views.findViewById(R.id.ll_healthPlus_noOrder);
		// The pager starts with the still-empty list; the banner response refills it and calls
		// setImage again.
		vpl_health_viewpager.setImage(bannerBeanList, ViewPagerLayout.TYPE_IMAGE_ONE);
		// 推荐列表
		lv_health_recommend = (ListView) views.findViewById(R.id.lv_health_recommend);
		lv_health_recommend.setDivider(null);
		lv_health_recommend.setDividerHeight(0);
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		lv_health_recommend.addFooterView(new FootView(mContext));
		recomAdapter = new HealthNewsAdapter(mAppContext, articlesList);
		lv_health_recommend.setAdapter(recomAdapter);
		lv_health_recommend.setOnItemClickListener(this);
		// 会议按钮
		ll_healthPlus_meeting.setOnClickListener(this);
		// 没有医生时
		ll_healthPlus_noDoctor.setOnClickListener(this);
		// viewpager监听器
		vpl_health_viewpager.setOnItemClickListener(this);
		// 欲约服务
		btn_consulation.setOnClickListener(this);

		// 下边三块布局 预约服务，推荐，资讯
		ll_yuyue = (LinearLayout) views.findViewById(R.id.ll_yuyue); // 预约布局
		ll_tuijian = (RelativeLayout) views.findViewById(R.id.ll_tuijian); // 推荐布局
		ll_zixun = (RelativeLayout) views.findViewById(R.id.ll_zixun); // 资讯布局

		// 节日广告图布局
		iv_festival1 = (ImageView) views.findViewById(R.id.iv_festivalone);
		iv_festival2 = (ImageView) views.findViewById(R.id.iv_festivaltwo);
		iv_festival3 = (ImageView) views.findViewById(R.id.iv_festivalthree);

		ll_yuyue.setOnClickListener(this);
		ll_tuijian.setOnClickListener(this);
		ll_zixun.setOnClickListener(this);

		vpl_health_viewpager_twopic = (ViewPagerTwoPicLayout<BannerBean>) views.findViewById(R.id.vpl_health_viewpager_twopic);
		vpl_health_viewpager_twopic.setOnTwoPicViewPagerItemClickListener(this);
		// 热点赛事入口
		hot_event_btn = views.findViewById(R.id.hot_event_btn);
		hot_event_btn.setOnClickListener(this);
		
		views.findViewById(R.id.health_seach).setOnClickListener(this);
		views.findViewById(R.id.health_scan).setOnClickListener(this);
	}

	/**
	 * Without a logged-in user nothing is requested, and the screen keeps its current contents.
	 */
	private void getNet() {
		UserBean userBean = mApp.getUserBean();
		if (userBean != null) {
			requestNet(userBean);
		}
	}

	/**
	 * Sends the four requests without waiting on each other, so their responses may arrive in any
	 * order; each is routed by its tag (39, 87, 9, 500).
	 */
	private void requestNet(UserBean userBean) {
		String userId = userBean.getId();
		// 是否有新的订单
		Map<String, String> orderParams = new HashMap<String, String>();
		orderParams.put("id", userId);
		// The level in this response decides whether the closest order is fetched next (tag 11).
		requestGet(39, "/patient/selectPatientLevel", orderParams, null, false);
		// 文章列表
		getArticles(page + "", userId);
		// 获取官方轮播
		getBanners(userId);
		// 获取节日广告图
		getFestivalData(userId);
	}

	public void getBanners(String userId) {
		Map<String, String> bannersParams = new HashMap<String, String>();
		bannersParams.put("userId", userId);
		bannersParams.put("isDoctor", "0");
		// Handled as tag 9: fills both pagers and stores the information banners.
		requestGet(9, "/pages/getBanners", bannersParams, null, false);
	}
	
	public void getFestivalData(String userId) {
		Map<String, String> bannersParams = new HashMap<String, String>();
		bannersParams.put("userId", userId);
		bannersParams.put("isDoctor", "0");
		// Handled as tag 500: loads up to three festival images when the feature is switched on.
		requestGet(500, "/pages/getFestival", bannersParams, null, false);
	}

	private void getArticles(String curPage, String userId) {
		Map<String, String> articlesParams = new HashMap<String, String>();
		articlesParams.put("userId", userId);
		articlesParams.put("isDoctor", "0");
		// Handled as tag 87, which also ends a running pull-to-refresh.
		requestGet(87, "/pages/getRecommendArticle", articlesParams, null, false);
	}

	// 获取最近的订单
	private void getCloseOrder() {
		// Called only from the level response and from a countdown reaching zero, both of which
		// follow a request made for a user.
		UserBean userBean = mApp.getUserBean();
		String userId = userBean.getId();
		Map<String, String> orderParams = new HashMap<String, String>();
		orderParams.put("id", userId);
		orderParams.put("type", "1");
		requestGet(11, "/patient/getClosedOrder", orderParams, null, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (vpl_health_viewpager != null) {
			// The banner auto-scroll runs only between onStart and onStop.
			vpl_health_viewpager.timeStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (vpl_health_viewpager != null) {
			vpl_health_viewpager.timeStop();
		}

		// Opening an article starts another activity and stops this fragment, so the opened item's
		// read count is raised here by one. For example, "12" becomes "13". parseInt throws if the
		// stored count is not an integer string.
		if (changeReadNumPosition != -1) {
			int readNum = Integer.parseInt(articlesList.get(changeReadNumPosition).getInreadNum()) + 1;
			articlesList.get(changeReadNumPosition).setInreadNum(readNum + "");
			recomAdapter.notifyDataSetChanged();
			changeReadNumPosition = -1;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer from calling onCountDown on views that are being torn down.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (onOrderServiceRecevier != null) {
			getActivity().unregisterReceiver(onOrderServiceRecevier);
			onOrderServiceRecevier = null;
		}
		if (collectinRefreshReceiver != null) {
			getActivity().unregisterReceiver(collectinRefreshReceiver);
			collectinRefreshReceiver = null;
		}
	}

	/*************************************** start 倒计时 ************************************/
	@Override
	public void onGetNetTime(long netTimestamp, Bundle takeBundle) {
		// The bundle must carry "startTime" and "endTime" strings, because setRecentlyOrder reads
		// both.
		setRecentlyOrder(netTimestamp, takeBundle);
	}

	@Override
	public void onCountDown(String time, Bundle takeBundle) {
		// Only two exact formatted values change visibility: "24:00:00" shows the meeting block,
		// and "00:00:00" hides it and asks again for the closest order.
		if ("24:00:00".equals(time)) {
			ll_healthPlus_order.setVisibility(View.VISIBLE);
		} else if ("00:00:00".equals(time)) {
			ll_healthPlus_order.setVisibility(View.GONE);
			getCloseOrder();
		}
		tv_healthPlus_countdown.setText(time);
	}

	/*************************************** end 倒计时 ************************************/

	@Override
	protected void dispatcherResponse(int tag, JSONObject response, Bundle takeBundle) {
		switch (tag) {
		case 39: {
			List<TypeMap<String, Object>> list = JsonHandler.getJson_patient_selectPatientLevel(response);
			// An empty or unparsable result gives a generic error toast, and the order blocks stay
			// as they were.
			if (list == null || list.size() < 1) {
				showToast(R.string.request_error);
			} else {
				TypeMap<String, Object> selectPatientLevel = list.get(0);
				String status = selectPatientLevel.getString("status");
				String msg = selectPatientLevel.getString("msg");
				if ("200".equals(status)) {
					String level = selectPatientLevel.getString("level");
					// Level "0" shows the no-order block; any other level leads to the
					// closest-order request.
					if ("0".equals(level)) { // 没有新订单

						ll_healthPlus_noOrder.setVisibility(View.VISIBLE);
						ll_healthPlus_order.setVisibility(View.GONE);
					} else { // 有新订单--
						getCloseOrder();
					}
				} else {
					showToast(msg);
				}
			}
			break;
		}
		case 11: {
			List<TypeMap<String, Object>> list = JsonHandler.getJson_getClosedOrder(response);
			if (list == null || list.size() < 1) {
				showToast(R.string.request_error);
			} else {
				TypeMap<String, Object> clolseOrderMap = list.get(0);
				String status = clolseOrderMap.getString("status");
				String msg = clolseOrderMap.getString("msg");
				if ("200".equals(status)) {
					closeOrderBean = clolseOrderMap.getBean("bean", CloseOrderBean.class);
					// With no order in the response, both the order and the no-order blocks are
					// hidden.
					if (closeOrderBean == null) {
						// 没有最近会议
						ll_healthPlus_noOrder.setVisibility(View.GONE);
						ll_healthPlus_order.setVisibility(View.GONE);
					} else {
						String startTime = closeOrderBean.getStartTime();
						String endTime = closeOrderBean.getEndtime();
						String meetingUrl = closeOrderBean.getMeetUrl();

						// An empty start time leaves both blocks unchanged and starts no
						// countdown.
						if (!TextUtils.isEmpty(startTime)) {
							/*************************************** start countDown ************************************/
							tv_healthPlus_startTime.setText(startTime);
							Bundle bundle = new Bundle();
							bundle.putString("startTime", startTime);
							bundle.putString("endTime", endTime);

							// The server's reported current time, not the device clock, becomes
							// the "now" passed to setRecentlyOrder.
							String nowTime = closeOrderBean.getNow();
							long startTimestamp = TimeUtils.getTimestamp(TimeUtils.DateStyle.YYYY_MM_DD_HH_MM_SS, nowTime);
							setRecentlyOrder(startTimestamp, bundle);

							/*************************************** end countDown ************************************/
						}
					}
				} else {
					showToast(msg);
				}
			}
			break;
		}
		case 9:
			TypeMap<String, ArrayList<BannerBean>> map = JsonHandler.getAppBanners(response);
			ArrayList<BannerBean> homelist = map.get("homelist");
			if (homelist != null) {
				// An empty home list hides the pager; slidelist and zixunlist from this same
				// response are still applied.
				if (homelist == null || homelist.size() < 1) {
					// A missing home list gets the same result as an empty one: the single-image
					// pager is hidden.
					vpl_health_viewpager.setVisibility(View.GONE);
				} else {
					bannerBeanList.clear();
					bannerBeanList.addAll(homelist);
					vpl_health_viewpager.setImage(bannerBeanList, ViewPagerLayout.TYPE_IMAGE_ONE);
				}
			} else {
				vpl_health_viewpager.setVisibility(View.GONE);
			}
			
			slidelist = map.get("slidelist");
			if (slidelist != null) {
				// An empty slide list hides the two-picture pager; zixunbannerList is still stored.
				if (slidelist.size() < 1) {
					vpl_health_viewpager_twopic.setVisibility(View.GONE);
				} else {
					horizontalList.clear();
					horizontalList.addAll(slidelist);
					vpl_health_viewpager_twopic.setImage(horizontalList);
				}
			} else {
				// A missing slide list also hides the hot-event button and its divider line; an
				// empty list hides only the pager.
				vpl_health_viewpager_twopic.setVisibility(View.GONE);
				hot_event_btn.setVisibility(View.GONE);
				views.findViewById(R.id.hidde_line).setVisibility(View.GONE);
			}

			zixunbannerList = map.get("zixunlist");

			break;
		case 87: {
			// Ends the pull-to-refresh spinner first, so it stops on every branch below, including
			// the early return.
			ptr_sv.onRefreshComplete();
			List<TypeMap<String, Object>> list = JsonHandler.getJson_getHealthNews(response);
			if (list == null || list.size() < 1) {
				showToast(R.string.request_error);
			} else {
				TypeMap<String, Object> typeMap = list.get(0);
				String status = typeMap.getString("status");
				String msg = typeMap.getString("msg");
				if ("200".equals(status)) {
					List<HealthNewsBean> healthNewsBeans = typeMap.getList("list", HealthNewsBean.class);
					// An empty page after the first shows "no more" and returns with page, isMore
					// and the list unchanged. Any other success moves page forward, for example
					// from 1 to 2, even when page 1 was empty.
					if (healthNewsBeans.size() == 0 && page != 1) {
						showToast(getString(R.string.nomore_data));
						return;
					} else {
						page += 1;
					}
					// In replace mode the old articles are dropped before the new page is added.
					if (!isMore) {
						articlesList.clear();
					}
					articlesList.addAll(healthNewsBeans);
					ListViewUtil.setListViewHeightBasedOnChildren(lv_health_recommend);
					recomAdapter.notifyDataSetChanged();
				} else {
					showToast(msg);
				}
			}
			break;
		}
		case 500:
			Festival f = JsonHandler.getFestival(response);
			// Images load only when the festival switch reads "1"; otherwise the three views keep
			// whatever they already show.
			if(f != null && f.getIsOpen().equals("1")) {
				String url1 = f.getPic1();
				String url2 = f.getPic2();
				String url3 = f.getPic3();
				imageloader.displayImage(url1, iv_festival1);
				imageloader.displayImage(url2, iv_festival2);
				imageloader.displayImage(url3, iv_festival3);
			}
			break;
		}
	}

	/**
	 * Both time strings are parsed in the YYYY_MM_DD_HH_MM_SS style. distanceTime spans the
	 * meeting from start to end, and distanceEnd spans now to the end. A negative distanceEnd is
	 * treated as a meeting already over.
	 */
	private void setRecentlyOrder(long now, Bundle takeBundle) {
		String startTime = takeBundle.getString("startTime");
		String endTime = takeBundle.getString("endTime");
		long startTimeStamp = TimeUtils.getTimestamp(TimeUtils.DateStyle.YYYY_MM_DD_HH_MM_SS, startTime);
		long endTimeStamp = TimeUtils.getTimestamp(TimeUtils.DateStyle.YYYY_MM_DD_HH_MM_SS, endTime);
		final long distanceTime = TimeUtils.getIntervalTime(startTimeStamp, endTimeStamp);
		final long distanceEnd = TimeUtils.getIntervalTime(now, endTimeStamp);
		// Timer creation and visibility changes are posted to handler, so they run on its looper
		// whichever thread calls this, such as the network-time callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A refresh fetches the order again: the countdown it replaces stops first.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				if (distanceEnd < 0) {
					ll_healthPlus_order.setVisibility(View.GONE);
					ll_healthPlus_noOrder.setVisibility(View.GONE);
				} else {
					// Ticks every 1000 ms for distanceEnd and reports to this fragment;
					// setDistanceEnd gives the timer the meeting length.
					countDownTimer = new MeetingCountDownTimer(distanceEnd, 1000, HealthFragment.this, 2);
					countDownTimer.setDistanceEnd(distanceTime);
					countDownTimer.start();
					ll_healthPlus_order.setVisibility(View.VISIBLE);
					ll_healthPlus_noOrder.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onViewPagerItemClick(int position) {
		// 官方轮播-加入 统计
		WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(bannerBeanList.get(position), WebActivity.EXTRA_TYPE_URL, position);
		WebActivity.startWebActivity(mActivity, adapterBean, true);
		MobclickAgent.onEvent(mContext, "ad_article");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HealthNewsBean healthNewsBean = articlesList.get(position);
		// 类型1为文章，其余用网页打开
		if (healthNewsBean.getType().equals("1")) {
			Intent intent = new Intent(mContext, InformationActivity.class);
			intent.putExtra("requestType", 1);

			intent.putExtra("articleId", healthNewsBean.getId());
			String imageUrl = healthNewsBean.getSpecialImage();
			intent.putExtra("imageUrl", imageUrl);
			intent.putExtra("title", healthNewsBean.getTitle());
			intent.putExtra("summary", healthNewsBean.getSummary());
			// Remembers the item so onStop adds one to its read count when the opened activity
			// covers this screen.
			changeReadNumPosition = position;
			startActivity(intent);
		} else {
			WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(healthNewsBean, WebActivity.EXTRA_TYPE_HTML, position);
			adapterBean.setSummary(healthNewsBean.getSummary());
			WebActivity.startWebActivity(mActivity, adapterBean);
			// Set for the web-page branch as well, so both kinds of article get the local
			// read-count update.
			changeReadNumPosition = position;
		}
		MobclickAgent.onEvent(mContext, "health_information_item");
	}

	/**
	 * Reports a tap on a two-picture banner as tag 89.
	 */
	private void requestChangeReadNum(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mApp.getUserBean().getId());
		params.put("isDoctor", "0");
		params.put("bannerId", id);
		requestGet(89, "/pages/updateMidBannerCounts", params, null, false);
	}

	@Override
	public void onError(VolleyError volleyError) {
		super.onError(volleyError);
		// Any failed request ends the pull-to-refresh spinner, whichever request it was.
		ptr_sv.onRefreshComplete();
	}

	public class OnOrderServiceRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private class OnCollectinRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Goes back to replace mode and reloads everything through getNet. Articles are then
			// requested once more after page is reset to 1.
			isMore = false;
			getNet();
			page = 1;
			UserBean userBean = mApp.getUserBean();
			if (userBean != null) {
				getArticles(page + "", userBean.getId());
			}
		}
	}

	// 刷新--查询最近会议，是否有新医生，文章轮播
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Without a logged-in user nothing is requested and the pull ends at once.
		if (mApp.getUserBean() == null) {
			ptr_sv.onRefreshComplete();
			return;
		}
		requestNet(mApp.getUserBean());
	}

	// 图标点击事件
	@Override
	public void onClick(View v) {
		// Each case opens a screen or switches tab and logs its own analytics event name.
		switch (v.getId()) {
		case R.id.health_seach:
			getActivity().startActivity(new Intent(getActivity(), SearchDoctorActivity.class));
			MobclickAgent.onEvent(mContext, "search_adddoctor");
			break;
		case R.id.health_scan:
			startActivity(CaptureActivity.class);
			MobclickAgent.onEvent(mContext, "qr_adddoctor");
			break;
		case R.id.ll_healthPlus_meeting: // 已有新医生-----最近会议
			if (closeOrderBean != null) {
				HealthConsultationActivity.startHealthConsultationActivity(mContext, closeOrderBean.getId());
			}
			MobclickAgent.onEvent(mContext, "healthplus_metting");
			break;

		case R.id.ll_healthPlus_noDoctor: // 目前没有医生
			((RadioButton) HomeActivity.rg_home_bottom.findViewById(R.id.rb_home_information)).setChecked(true);
			MobclickAgent.onEvent(mContext, "healthplus_nodoctor");
			break;

		case R.id.ll_consulation: // 预约服务
			startActivity(ConsulationActivity.class);
			MobclickAgent.onEvent(mContext, "consulation");
			break;

		case R.id.hot_event_btn: // 热点赛事入口
			MobclickAgent.onEvent(mContext, "slide_list");
			startActivity(new Intent(mContext, CloudListActivity.class));
			break;
		case R.id.ll_yuyue: // 预约
			startActivity(new Intent(mContext, DoctorActivity.class));
			MobclickAgent.onEvent(mContext, "special_video");
			break;
		case R.id.ll_tuijian: // 推荐医生
			startActivity(AdjustDoctorActivity.class);
			MobclickAgent.onEvent(mContext, "recommend_doctor");
			break;
		case R.id.ll_zixun: // 健康资讯
			Intent intent = new Intent(mContext, InformationActivity.class);
			// The information banners saved from the last tag 9 response go along as a JSON
			// string.
			intent.putExtra("zixunbannerList", new Gson().toJson(zixunbannerList));
			startActivity(intent);
			MobclickAgent.onEvent(mContext, "health_information");
			break;
		}
	}

	@Override
	public void onPicItemClick(int imgPosition, int pagerPosition) {
		// Each page holds two images, so index = page × 2 + slot. For example, page 2, slot 1
		// gives 5. With 5 items, index 5 equals the size and wraps to item 0.
		int position = pagerPosition * 2 + imgPosition;
		if (position == horizontalList.size()) {
			position = 0;
		}
		BannerBean bannerBean = horizontalList.get(position);
		WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(bannerBean, WebActivity.EXTRA_TYPE_URL, position);
		WebActivity.startWebActivity(mActivity, adapterBean, true);
		// The tap count is reported with the banner's id, while the web page opens with the list
		// index.
		requestChangeReadNum(bannerBean.getBeanId());
		MobclickAgent.onEvent(mContext, "slide_list_item");
	} 

	/**
	 * A list footer whose grey line ends in a four-character link colored with base_color. Tapping
	 * it opens InformationActivity in the same way as the ll_zixun block.
	 */
	private class FootView extends FrameLayout {

		public FootView(Context context) {
			super(context);
			TextView textView = new TextView(context);
			textView.setSingleLine();
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			textView.setTextColor(getResources().getColor(R.color.text_grey));
			textView.setBackgroundColor(Color.parseColor("#f3f3f3"));
			// Padding is 2 dp on top and 10 dp below, converted to pixels for this context.
			textView.setPadding(0, AndroidUtils.dp(HealthFragment.this.mContext, 2), 0, AndroidUtils.dp(HealthFragment.this.mContext, 10));
			textView.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(layoutParams);
			addView(textView);
			String text = "阅读更多精彩文章请前往 健康资讯";
			SpannableString spannableString = new SpannableString(text);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.base_color));
			// The span runs from text.length() - 4 to the end, so only the final four characters
			// take the link color.
			spannableString.setSpan(foregroundColorSpan, text.length() - 4, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			textView.setText(spannableString);

			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HealthFragment.this.mContext, InformationActivity.class);
					intent.putExtra("zixunbannerList", new Gson().toJson(zixunbannerList));
					startActivity(intent);
					MobclickAgent.onEvent(HealthFragment.this.mContext, "health_information");
				}
			});
		}
	}

}
