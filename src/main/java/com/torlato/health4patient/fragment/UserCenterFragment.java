package com.torlato.health4patient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.CollectionActivity;
import com.torlato.health4patient.activity.DoctorActivity;
import com.torlato.health4patient.activity.MedicalRecordActivity;
import com.torlato.health4patient.activity.MyCoupondActivity;
import com.torlato.health4patient.activity.OrderActivity;
import com.torlato.health4patient.activity.SettingActivity;
import com.torlato.health4patient.activity.SystemMsgActivity;
import com.torlato.health4patient.activity.UserInfoActivity;
import com.torlato.health4patient.base._BaseFramgnet;
import com.torlato.health4patient.bean.ShareBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.sqlite.DatabaseMannger;
import com.torlato.health4patient.utils.ShareTools;
import com.torlato.health4patient.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterFragment extends _BaseFramgnet implements View.OnClickListener, PlatformActionListener {
	/**
	 * The root view from onCreateView. It is set in onActivityCreated, and findViews reads from
	 * it.
	 */
	private View views;
	private ImageView riv_userCenter_head;
	private TextView tv_userCenter_name, tv_userCenter_sex;
	private TextView iv_usercenter_unRead;
	private ImageLoader imageLoader;
	private UserInfoUpdateReceiver userInfoUpdateReceiver;
	private OnUnreadMsgRefreshReceiver unreadMsgRefreshReceiver;
	private DatabaseMannger dbManager;
	private String shareTitle, shareContent, shareUrl;
	private ShareTools shareTools;
	/**
	 * Set only when the share item is tapped, and recycled in onDestroy.
	 */
	private Bitmap shareicon = null;
	/**
	 * Bound to the looper of the thread that builds the fragment. The share callbacks post their
	 * toasts through it rather than calling showToast directly.
	 */
	private Handler handler = new Handler();

	public UserCenterFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created here so it exists before onActivityCreated reaches getHasUnread through
		// findViews.
		dbManager = new DatabaseMannger(mAppContext);
		return inflater.inflate(R.layout.fg_usercenter, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		views = getView();
		setTitleStr("个人中心");
		hintTitleLeft();
		setTitleRight(R.drawable.icon_phone);
		shareTools = new ShareTools(mAppContext);
		// Must be set before findViews, because fillUserInfo displays the photo with it.
		imageLoader = ImageLoader.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		// Until this response succeeds, shareTitle, shareContent and shareUrl stay null, and a
		// share tap passes nulls to ShareBean.
		requestGet(40, "/patient/share", params, null, false);
		findViews();
		TextView tv = getTitleRight0();
		if (tv != null) {
			tv.setVisibility(View.GONE);
		}
		// Registered after the views are found, because both receivers update those views.
		registerBroadcast();
	}

	private void findViews() {
		riv_userCenter_head = (ImageView) views.findViewById(R.id.riv_userCenter_head);
		tv_userCenter_name = (TextView) views.findViewById(R.id.tv_userCenter_name);
		tv_userCenter_sex = (TextView) views.findViewById(R.id.tv_userCenter_sex);
		View ll_usercenter_userinfo = views.findViewById(R.id.ll_usercenter_userinfo);
		View itemv_usercenter_order = views.findViewById(R.id.itemv_usercenter_order);
		View itemv_mycoupond = views.findViewById(R.id.itemv_mycoupond);
		View itemv_usercenter_doctor = views.findViewById(R.id.itemv_usercenter_doctor);
		View itemv_usercenter_medicalRecord = views.findViewById(R.id.itemv_usercenter_medicalRecord);
		View itemv_usercenter_collection = views.findViewById(R.id.itemv_usercenter_collection);
		View ll_usercenter_msg = views.findViewById(R.id.ll_usercenter_msg);
		View itemv_usercenter_setting = views.findViewById(R.id.itemv_usercenter_setting);
		View itemv_usercenter_share = views.findViewById(R.id.itemv_usercenter_share);
		View ll_usercenter_addDoctor = views.findViewById(R.id.ll_usercenter_addDoctor);
		iv_usercenter_unRead = (TextView) views.findViewById(R.id.iv_usercenter_unRead);
		fillUserInfo();

		getHasUnread();
		ll_usercenter_userinfo.setOnClickListener(this);
		itemv_usercenter_order.setOnClickListener(this);
		itemv_usercenter_doctor.setOnClickListener(this);
		itemv_usercenter_medicalRecord.setOnClickListener(this);
		itemv_usercenter_collection.setOnClickListener(this);
		ll_usercenter_msg.setOnClickListener(this);
		itemv_usercenter_setting.setOnClickListener(this);
		itemv_usercenter_share.setOnClickListener(this);
		ll_usercenter_addDoctor.setOnClickListener(this);
		itemv_mycoupond.setOnClickListener(this);
	}

	/**
	 * Requires a logged-in user. Gender "1" shows 男; any other value, including null, shows 女.
	 */
	private void fillUserInfo() {
		UserBean userBean = mApp.getUserBean();
		imageLoader.displayImage(userBean.getPhoto(), riv_userCenter_head);
		tv_userCenter_name.setText(userBean.getName());
		tv_userCenter_sex.setText("1".equals(userBean.getGender()) ? "男" : "女");
	}

	/**
	 * The badge shows only when the database reports unread rows for this user and the stored
	 * "unread" count is above 0. For example, a count of 3 shows "3", while 0 or a missing count
	 * hides it.
	 */
	private void getHasUnread() {
		UserBean userBean = mApp.getUserBean();
		String userId = userBean.getId();
		boolean IsHas = dbManager.selectIsHasUnread(userId);
		if (IsHas) {
			int unread = PreferencesUtils.getInt(getActivity(), "unread", 0);
			if (unread > 0) {
				if (iv_usercenter_unRead != null) {
					iv_usercenter_unRead.setVisibility(View.VISIBLE);
					iv_usercenter_unRead.setText(unread + "");
				}
			} else {
				iv_usercenter_unRead.setVisibility(View.GONE);
			}
		} else {
			iv_usercenter_unRead.setVisibility(View.GONE);
		}
	}

	private void registerBroadcast() {
		userInfoUpdateReceiver = new UserInfoUpdateReceiver();
		IntentFilter filter = new IntentFilter("com.torlato.health4Patient.UserInfoUpdateReceiver");
		mContext.registerReceiver(userInfoUpdateReceiver, filter);

		unreadMsgRefreshReceiver = new OnUnreadMsgRefreshReceiver();
		IntentFilter unreadMsgFilter = new IntentFilter("com.torlato.health4Patient.UnReadMsgRefreshReceiver");
		mContext.registerReceiver(unreadMsgRefreshReceiver, unreadMsgFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (userInfoUpdateReceiver != null) {
			mContext.unregisterReceiver(userInfoUpdateReceiver);
			userInfoUpdateReceiver = null;
		}
		if (unreadMsgRefreshReceiver != null) {
			mContext.unregisterReceiver(unreadMsgRefreshReceiver);
			unreadMsgRefreshReceiver = null;
		}
		if (shareicon != null) {
			shareicon.recycle();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Runs the toast through the handler instead of on the callback's calling thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showToast("取消分享");
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showToast("分享成功");
			}
		});
	}

	@Override
	public void onError(Platform platform, int step, final Throwable throwable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.e("tag", "--分享失败->");
				String expName = throwable.getClass().getSimpleName();
				// The exception is matched by simple class name, so a missing WeChat client or an
				// unsupported timeline share both map to the same message.
				if ("WechatClientNotExistException".equals(expName) || "WechatTimelineNotSupportedException".equals(expName)) {
					showToast(R.string.wechat_client_inavailable);
				} else {
					showToast(R.string.share_failed);
				}
			}
		});
		// Printed on the calling thread right away, before the posted toast runs.
		throwable.printStackTrace();
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		switch (key) {
		// Refreshes the header views from the returned bean only. mApp's user is not changed, so a
		// later fillUserInfo shows the stored user again.
		case 70:// 登陆
			List<TypeMap<String, Object>> list1 = JsonHandler.getJson_patient_login(response);
			if (list1 == null || list1.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			log.info(list1.toString());
			TypeMap<String, Object> map1 = list1.get(0);
			String status1 = map1.getString("status");
			String msg1 = map1.getString("msg");
			if ("200".equals(status1)) {
				UserBean userBean = map1.getBean("bean", UserBean.class);
				imageLoader.displayImage(userBean.getPhoto(), riv_userCenter_head);
				tv_userCenter_name.setText(userBean.getName());
				tv_userCenter_sex.setText("1".equals(userBean.getGender()) ? "男" : "女");
				break;
			}
			showToast(msg1);
			break;
		case 40:// 分享
			List<TypeMap<String, Object>> list2 = JsonHandler.getJson_patient_share(response);
			if (list2 == null || list2.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			log.info(list2.toString());
			TypeMap<String, Object> map2 = list2.get(0);
			String status2 = map2.getString("status");
			String msg2 = map2.getString("msg");
			if ("200".equals(status2)) {
				shareTitle = map2.getString("title");
				shareContent = map2.getString("content");
				// The share link comes from the "patientDownload" field.
				shareUrl = map2.getString("patientDownload");
				break;
			}
			showToast(msg2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_usercenter_userinfo:
			UserInfoActivity.startUserInfoActivity(mContext, UserInfoActivity.type_change);
			MobclickAgent.onEvent(mContext, "pat_info");
			break;
		case R.id.itemv_usercenter_medicalRecord:
			startActivity(MedicalRecordActivity.class);
			MobclickAgent.onEvent(mContext, "medical_record");
			break;
		case R.id.itemv_usercenter_order:
			startActivity(OrderActivity.class);
			MobclickAgent.onEvent(mContext, "order");
			break;
		case R.id.itemv_mycoupond:
			startActivity(MyCoupondActivity.class);
			MobclickAgent.onEvent(mContext, "mycoupond");
			break;
		case R.id.itemv_usercenter_doctor:
			startActivity(DoctorActivity.class);
			MobclickAgent.onEvent(mContext, "doctor");
			break;
		case R.id.ll_usercenter_addDoctor:
			startActivity(CaptureActivity.class);
			MobclickAgent.onEvent(mContext, "sancode2");
			break;
		case R.id.itemv_usercenter_collection:
			startActivity(CollectionActivity.class);
			MobclickAgent.onEvent(mContext, "collection");
			break;
		case R.id.ll_usercenter_msg:
			startActivity(SystemMsgActivity.class);
			MobclickAgent.onEvent(mContext, "system_msg");
			break;
		case R.id.itemv_usercenter_share:
			// The cast requires ic_launcher to resolve to a BitmapDrawable; any other drawable
			// type throws ClassCastException here.
			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
			// a copy: the launcher icon's own bitmap is shared by the screens that show it, and this one is recycled
			shareicon = bd.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
			shareTools.initSharePopup(new ShareBean(shareUrl, shareicon, shareTitle, shareContent,
					"http://pp.myapp.com/ma_icon/0/icon_12177867_1462272925/96", getBodyView(), mActivity, this));
			MobclickAgent.onEvent(mContext, "share_friend");
			break;
		case R.id.itemv_usercenter_setting:
			startActivity(SettingActivity.class);
			MobclickAgent.onEvent(mContext, "setting");
			break;
		}
	}

	/**
	 * 个人信息更新 --广播
	 * 
	 */
	private class UserInfoUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillUserInfo();
		}
	}

	/**
	 * 未读消息刷新 --广播
	 * 
	 */
	private class OnUnreadMsgRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getHasUnread();
		}

	}
}
