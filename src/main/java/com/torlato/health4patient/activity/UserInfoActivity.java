/*
 * Lets the patient create or edit a profile (photo, name, birthday, sex, city, address and
 * interest tags) and posts it to the server. The start type read from the launching Intent decides
 * two things: whether the fields are prefilled from the app's stored UserBean, and whether the
 * screen may be left without saving. Picker popups, the city and tag screens (reached by
 * broadcast) and the photo upload callback each write their result into a view or its tag.
 * performComplete later reads those values back to build the request. The server's reply is
 * handled in dispatcherResponse under key 8.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.FileUpload;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.CreateBmpFactory;
import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.HealthBase.utils.WordCountWatcher;
import com.torlato.HealthBase.widget.wheelview.WheelView;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CityBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.net.PhotoUpload;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.Utility;
import com.torlato.health4patient.widget.ItemView;
import com.torlato.health4patient.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 个人资料界面 */
public class UserInfoActivity extends _BaseActivity implements View.OnClickListener, FileUpload.OnFileUploadSuccess {

	private static final String START_TYPE = "StartType";
	/**
	 * Extra keys used only by the five-argument starter, so they are null when the screen is
	 * opened by the two-argument starter.
	 */
	private static final String EXTRA_USERID = "UserId";
	/**
	 * Also used as the preference key for the saved mobile number after a successful new-profile
	 * save.
	 */
	private static final String EXTRA_MOBILE = "Mobile";
	/**
	 * Also used as the preference key for the stored digest of mobile plus password.
	 */
	private static final String EXTRA_PASSWORD = "Password";
	public static final int type_build = 0;// 新建资料，此界面不能取消
	public static final int type_change = 1;// 修改资料
	public static final int type_unCompletely = 2;// 信息不完整，此界面不能取消

	/**
	 * Its tag holds the photo path or URL that performComplete sends as "photo", not the displayed
	 * bitmap.
	 */
	private RoundImageView riv_userinfo_head;
	private EditText et_userinfo_name;
	private ItemView itemv_userinfo_birthday;
	private ItemView itemv_userinfo_sex;
	/**
	 * Its tag holds the city id; the city name alone is rejected on save if this tag is empty.
	 */
	private ItemView itemv_userinfo_city;
	private EditText et_userInfo_addr;// 详细地址

	/**
	 * One of type_build, type_change or type_unCompletely; it controls prefilling, back handling
	 * and which user id and mobile are sent.
	 */
	private int startType;
	private CreateBmpFactory bmpFactory;
	private OnChooseCityRecevier onChooseCityRecevier;// 城市选择
	private OnSelectTagReceiver onSelectTagReceiver;// 标签选择
	/**
	 * Comma-free opaque tag selection string from OnSelectTagReceiver; it is handed back to
	 * SetTagActivity and sent as "artTitleType".
	 */
	private String ids = "";
	/**
	 * Name shown when the form was filled; a different name on save fires the "userinfo_name"
	 * analytics event, and for new profiles it stays "".
	 */
	private String beforename = "";
	private WordCountWatcher countWatcher;// 字数监听

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_userinfo);
		setTitleStr("个人资料");
		setTitleRight("完成");
		bmpFactory = new CreateBmpFactory(mActivity);
		// A missing start type falls back to type_change, so the form is prefilled from the stored
		// user.
		startType = getIntent().getIntExtra(START_TYPE, type_change);

		findViews();
	}

	private void findViews() {

		View ll_userinfo_head = findViewById(R.id.ll_userinfo_head);
		riv_userinfo_head = (RoundImageView) findViewById(R.id.riv_userinfo_head);
		et_userinfo_name = (EditText) findViewById(R.id.et_userinfo_name);
		itemv_userinfo_birthday = (ItemView) findViewById(R.id.itemv_userinfo_birthday);
		itemv_userinfo_sex = (ItemView) findViewById(R.id.itemv_userinfo_sex);
		itemv_userinfo_city = (ItemView) findViewById(R.id.itemv_userinfo_city);
		et_userInfo_addr = (EditText) findViewById(R.id.et_userInfo_addr);


		FilterExpressionWatcher filter = new FilterExpressionWatcher(et_userinfo_name);// 过滤单个字符的表情
		et_userinfo_name.addTextChangedListener(filter);
		FilterExpressionWatcher filter2 = new FilterExpressionWatcher(et_userInfo_addr);// 过滤单个字符的表情
		et_userInfo_addr.addTextChangedListener(filter2);

		// The watcher is created here but attached only when a stored name is loaded, so on new or
		// incomplete profiles the 15-character limit is enforced only by the check in
		// performComplete.
		countWatcher = new WordCountWatcher(et_userinfo_name, nameLimit);// 最多15个字符
		
		// Starting with "" rather than null keeps the String cast and the contains check in
		// performComplete safe when no photo was ever chosen or loaded.
		riv_userinfo_head.setTag("");// 表明此界面初始化新的头像

		// Only type_change prefills from mApp's UserBean; the other types open with empty fields.
		if (type_change == startType) {
			et_userinfo_name.setEnabled(true);// 名字可编辑
			UserBean userBean = mApp.getUserBean();
			String photo = userBean.getPhoto();
			String halfPhotoPath = userBean.getHalfPhotoPath();
			if (!TextUtils.isEmpty(photo))
				ImageLoader.getInstance().displayImage(photo, riv_userinfo_head);
			if (!TextUtils.isEmpty(halfPhotoPath))
				riv_userinfo_head.setTag(halfPhotoPath);
			// The watcher is attached only when the stored name already fits the limit, so an
			// existing longer name is left as it is until the user saves, where it is rejected.
			if(userBean.getName().length() <= nameLimit){
				et_userinfo_name.addTextChangedListener(countWatcher);// 最多15个字符
			}
			et_userinfo_name.setText(userBean.getName());
			et_userinfo_name.setSelection(et_userinfo_name.length());
			// The stored birthday string is shown as is; it is not parsed here.
			try {
				String birthday = userBean.getBirthday();
				itemv_userinfo_birthday.setText(birthday);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// The server codes gender as "2" for female; any other value, including null, shows as
			// male.
			itemv_userinfo_sex.setText("2".equals(userBean.getGender()) ? "女" : "男");
			itemv_userinfo_city.setText(userBean.getCityName());
			// Keeping the id in the tag lets the form be saved without choosing the city again.
			itemv_userinfo_city.setTag(userBean.getCityId());
			et_userInfo_addr.setText(userBean.getAddress());
			
			// Taken after setText so the baseline matches the text as the filters and watcher left
			// it.
			beforename = Utility.getTextString(et_userinfo_name);
		}

		ll_userinfo_head.setOnClickListener(this);
		itemv_userinfo_city.setOnClickListener(this);
		itemv_userinfo_birthday.setOnClickListener(this);
		itemv_userinfo_sex.setOnClickListener(this);
		findViewById(R.id.rl_tag).setOnClickListener(this);

		// Both receivers stay registered for the activity's whole life and are removed in
		// onDestroy; this is how ProvinceListActivity and SetTagActivity pass results back.
		onChooseCityRecevier = new OnChooseCityRecevier();
		IntentFilter filter_ChooseCity = new IntentFilter("com.torlato.health4Patient.ChooseCity");
		registerReceiver(onChooseCityRecevier, filter_ChooseCity);

		// 注册标签选择广播
		onSelectTagReceiver = new OnSelectTagReceiver();
		IntentFilter onSelectTagfilter = new IntentFilter("com.torlato.health4patient.fragment.SelectTagReceiver");
		registerReceiver(onSelectTagReceiver, onSelectTagfilter);
	}

	/** 获取选中的性别 */
	private void getSelectSex(LinearLayout parent) {
		// Concatenates the text of every WheelView child; with the single two-item wheel this
		// yields "男" or "女".
		StringBuilder sexSb = new StringBuilder();
		if (parent != null) {
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = parent.getChildAt(i);
				if (childAt instanceof WheelView) {
					WheelView wheelView = (WheelView) childAt;
					String currentItem = wheelView.getTextItem();
					sexSb.append(currentItem);
				}
			}
		}
		itemv_userinfo_sex.setText(sexSb.toString());
	}

	/**
	 * Builds a zero-padded date: year "1990", month "3" and day "7" become "1990-03-07".
	 */
	private void getSelectDate(LinearLayout parent) {
		WheelView wheel_year = (WheelView) parent.findViewById(R.id.wheel_year);
		WheelView wheel_month = (WheelView) parent.findViewById(R.id.wheel_month);
		WheelView wheel_day = (WheelView) parent.findViewById(R.id.wheel_day);

		StringBuilder yearSb = new StringBuilder(wheel_year.getTextItem());
		StringBuilder monthSb = new StringBuilder(wheel_month.getTextItem());
		StringBuilder daySb = new StringBuilder(wheel_day.getTextItem());

		// Padding only when the length is under 2 keeps two-digit months and days unchanged.
		if (monthSb.length() < 2) {
			monthSb.insert(0, "0");
		}
		if (daySb.length() < 2) {
			daySb.insert(0, "0");
		}
		itemv_userinfo_birthday.setText(yearSb + "-" + monthSb + "-" + daySb);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling after unregistering keeps a second onDestroy from unregistering the same
		// receiver twice, which would throw.
		if (onChooseCityRecevier != null) {
			unregisterReceiver(onChooseCityRecevier);
			onChooseCityRecevier = null;
		}
		
		if (onSelectTagReceiver != null) {
			unregisterReceiver(onSelectTagReceiver);
			onSelectTagReceiver = null;
		}
	}

	/** 头像上传成功 */
	@Override
	public void fileUploadSuccess(String imgPath, String imgUrl) {
		// The local file is decoded only for display; the tag gets the uploaded URL, which is what
		// gets saved.
		Bitmap bitmap = bmpFactory.getBitmapByOpt(imgPath);
		// Both a decodable local image and a non-empty server URL are required; otherwise the old
		// photo and tag are kept.
		if (bitmap != null && !TextUtils.isEmpty(imgUrl)) {
			riv_userinfo_head.setImageBitmap(bitmap);
			riv_userinfo_head.setTag(imgUrl);
		} else {
			showToast("图片加载失败，请重新选择");
		}
	}

	/** 头像上传失败 */
	@Override
	public void fileUploadFail(String imgPath) {
		showToast("头像上传失败，请重试");
	}

	/** 图片 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 are handed back to bmpFactory with true and give no path here; only code 3
		// returns a file path, which is then uploaded.
		if (requestCode == 2) {
			bmpFactory.getBitmapFilePath(requestCode, resultCode, data, true);
		} else if (requestCode == 1) {
			// Request 1 is forwarded only on RESULT_OK, whereas request 2 is forwarded whatever
			// the result.
			if (RESULT_OK == resultCode) {
				
				bmpFactory.getBitmapFilePath(requestCode, resultCode, data, true);
			}
		} else if (requestCode == 3) {
			String filePath = bmpFactory.getBitmapFilePath(requestCode, resultCode, data);
			if (!TextUtils.isEmpty(filePath)) {// 上传头像
				// The result arrives asynchronously through fileUploadSuccess or fileUploadFail on
				// this activity.
				PhotoUpload fileUpload = new PhotoUpload(mContext, filePath);
				fileUpload.setOnFileUploadSuccess(this);
				fileUpload.execute();
			} else {
				showToast("头像获取失败，请重新选择");
			}
		}
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		// Key 8 answers the "/patient/updateInfo" post made by performComplete; key 70 is a login
		// reply that refills the form the same way as the type_change prefill.
		switch (key) {
		case 8: {
			List<TypeMap<String, Object>> list = JsonHandler.getJson_patient_updateInfo(response);
			// An empty or unparsable reply shows the generic request error, and the screen stays
			// open.
			if (null == list || list.size() < 1) {
				showToast(R.string.request_error);
			} else {
				log.info(list.toString());
				TypeMap<String, Object> map = list.get(0);
				String status = map.getString("status");
				String msg = map.getString("msg");
				if ("200".equals(status)) {

					// The returned bean replaces the app-wide user, so later screens see the saved
					// profile.
					UserBean userBean = map.getBean("bean", UserBean.class);
					mApp.setUserBean(userBean);
					
					// A new profile finishes registration: the login is stored, and the home
					// screen replaces this one.
					if (startType == type_build) {
						Intent intent = getIntent();
						String password = intent.getStringExtra(EXTRA_PASSWORD);
						String mobile = intent.getStringExtra(EXTRA_MOBILE);
						PreferencesUtils.putString(mAppContext, EXTRA_MOBILE, mobile);
						// Only a digest of mobile + password is stored, never the plain password.
						PreferencesUtils.putString(mAppContext, EXTRA_PASSWORD, Utility.digest(mobile + password));// 只存摘要
						HomeActivity.startHomeActivity(mContext, null);
						finish();
					} else {
						// Tells other screens that the profile changed before this one closes.
						Intent intent = new Intent("com.torlato.health4Patient.UserInfoUpdateReceiver");// 个人资料更新广播
						sendBroadcast(intent);
						finish();
						MobclickAgent.onEvent(mContext, "userinfo_complete");
					}

				} else {
					// A non-200 status keeps the user on the form and shows the server's message
					// in a popup.
					PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
				}
			}

		}
			break;
		case 70: {
			List<TypeMap<String, Object>> list = JsonHandler.getJson_patient_login(response);
			if (null == list || list.size() < 1) {
				showToast(R.string.request_error);
			} else {
				log.info(list.toString());
				TypeMap<String, Object> map = list.get(0);
				String status = map.getString("status");
				String msg = map.getString("msg");
				if ("200".equals(status)) {

					UserBean userBean = map.getBean("bean", UserBean.class);
					String photo = userBean.getPhoto();
					String halfPhotoPath = userBean.getHalfPhotoPath();
					if (!TextUtils.isEmpty(photo))
						ImageLoader.getInstance().displayImage(photo, riv_userinfo_head);
					if (!TextUtils.isEmpty(halfPhotoPath))
						riv_userinfo_head.setTag(halfPhotoPath);
					

					// Same rule as the initial prefill: the length watcher is attached only when
					// the returned name fits nameLimit.
					if(userBean.getName().length() <= nameLimit){
						et_userinfo_name.addTextChangedListener(countWatcher);// 最多15个字符
					}
					et_userinfo_name.setText(userBean.getName());
					et_userinfo_name.setSelection(et_userinfo_name.length());
					try {
						String birthday = userBean.getBirthday();
						itemv_userinfo_birthday.setText(birthday);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					itemv_userinfo_sex.setText("2".equals(userBean.getGender()) ? "女" : "男");
					itemv_userinfo_city.setText(userBean.getCityName());
					itemv_userinfo_city.setTag(userBean.getCityId());

					et_userInfo_addr.setText(userBean.getAddress());

				} else {
					showToast(msg);
				}
			}

		}
			break;
		}
	}

	/**
	 * 跳转个人资料界面
	 * 
	 * @param startType
	 *            界面类型
	 * @see #type_build 新建，完善资料
	 * @see #type_change 我的资料，修改资料的界面
	 * @see #type_unCompletely 信息不完整
	 */
	public static void startUserInfoActivity(Context context, String userId, int startType, String mobile, String password) {
		// Used for type_build, where the user id, mobile and password are not yet stored in mApp.
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra(START_TYPE, startType);
		intent.putExtra(EXTRA_USERID, userId);// 用户ID startType==type_build
		intent.putExtra(EXTRA_MOBILE, mobile);// 手机号 startType==type_build
		intent.putExtra(EXTRA_PASSWORD, password);// 密码 startType==type_build
		context.startActivity(intent);
	}

	/**
	 * 跳转个人资料界面
	 * 
	 * @param startType
	 *            界面类型
	 * @see #type_build 新建，完善资料
	 * @see #type_change 我的资料，修改资料的界面
	 * @see #type_unCompletely 信息不完整
	 */
	public static void startUserInfoActivity(Context context, int startType) {
		// Without the id and mobile extras, performComplete must take them from mApp's UserBean,
		// so this suits type_change and type_unCompletely.
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra(START_TYPE, startType);
		context.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// For new or incomplete profiles, the back key is consumed and turned into a click on
			// the title-bar right button, so the user cannot leave without going through the
			// completion path.
			if (startType == type_build || startType == type_unCompletely) {
				getTitleRight().performClick();
				result = true;
			} else
				result = super.onKeyDown(keyCode, event);
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void back(View v) {
		// The title-bar back button follows the same rule as the hardware back key.
		if (startType == type_build || startType == type_unCompletely) {
			getTitleRight().performClick();
		} else
			super.back(v);
	}

	/**
	 * Being a field initializer, it is set before initView runs, so findViews already sees 15.
	 */
	private int nameLimit = 15;
	/** 完成 */
	private void performComplete() {
		// The tag holds "", the stored half path, or the URL from the last successful upload.
		String imgUrl = (String) riv_userinfo_head.getTag();
		String name = Utility.getTextString(et_userinfo_name);
		
		if(!beforename.equals(name)){
			MobclickAgent.onEvent(mContext, "userinfo_name");
		}
		
		// The length check runs before the required-field check, so an over-long name is reported
		// first.
		if(name.length() > nameLimit){
			showToast("姓名不能超过15个字");
			return;
		}

		String birthday = Utility.getTextString(itemv_userinfo_birthday);
		String sex = Utility.getTextString(itemv_userinfo_sex);
		String city = Utility.getTextString(itemv_userinfo_city);
		String addr = Utility.getTextString(et_userInfo_addr);
		
		// Address and photo are optional; name, birthday, sex and city must be non-empty.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(sex) || TextUtils.isEmpty(city)) {
			String txtstr = "标注<font color='#f30203'>*</font>的为必填项";
            Spanned spt = Html.fromHtml(txtstr);
            showToast(spt);
		} else {
			// The city id comes from the tag set at prefill or by OnChooseCityRecevier.
			String cityId = (String) itemv_userinfo_city.getTag();
			if (TextUtils.isEmpty(cityId)) {
				showToast("城市获取失败, 请重新选择");
			} else {
				// Maps the displayed sex back to the server code: "女" gives "2", and anything else
				// gives "1".
				String paramsSex = "1";
				if ("女".equals(sex)) {
					paramsSex = "2";
				}
				String userId;
				String mobile;
				// A new profile takes the id and mobile from the launch extras; the other types
				// read them from the stored user.
				if (startType == type_build) {
					Intent intent = getIntent();
					userId = intent.getStringExtra(EXTRA_USERID);// userid
					mobile = intent.getStringExtra(EXTRA_MOBILE);// mobile
				} else {
					UserBean userBean = mApp.getUserBean();
					userId = userBean.getId();
					mobile = userBean.getMobile();
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put("id", userId);
				// Strips the picture-server prefix so only the relative path is sent: prefix +
				// "/a/b.jpg" becomes "/a/b.jpg", and the bare prefix becomes "".
				if(imgUrl.contains(UrlsBase.server("http://picture.example"))){// 统一去掉域名前缀
					if(imgUrl.equals(UrlsBase.server("http://picture.example"))) imgUrl="";
					else imgUrl = imgUrl.split(UrlsBase.server("http://picture.example"))[1];
				}
				params.put("photo", imgUrl);
				params.put("name", name);
				params.put("birthday", birthday);
				params.put("gender", paramsSex);
				params.put("cityId", cityId);
				params.put("cityName", city);
				params.put("address", addr);
				params.put("mobile", mobile);
				params.put("artTitleType", ids);
				// The reply comes back in dispatcherResponse under key 8.
				requestPost(8, "/patient/updateInfo", params, null, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_userinfo_head:
			// The chosen image returns through onActivityResult and is then uploaded.
			PopUtils.showPopupChooseImg(mActivity, getBodyView(), bmpFactory);
			MobclickAgent.onEvent(mContext, "userinfo_photo");
			break;
		case R.id.itemv_userinfo_birthday:
			// The current birthday text is given to the date wheel as its starting value.
			String defalutDay = itemv_userinfo_birthday.getText().toString().trim();
			PopUtils.showDateWheelPopup(mActivity, getBodyView(), defalutDay, new PopUtils.OnSaveListener() {
				
				@Override
				public void onSave(LinearLayout wheelViewParent) {
					getSelectDate(wheelViewParent);
				}
			});
			MobclickAgent.onEvent(mContext, "userinfo_birthday");
			break;
		case R.id.itemv_userinfo_sex:
			// The wheel order "男", "女" matches the values that performComplete maps to gender
			// codes.
			List<String> list = new ArrayList<String>();
			list.add("男");
			list.add("女");
			PopUtils.showWheelPopup(mActivity, getBodyView(), new PopUtils.OnSaveListener() {
				
				@Override
				public void onSave(LinearLayout wheelViewParent) {
					getSelectSex(wheelViewParent);
				}
			}, list);
			MobclickAgent.onEvent(mContext, "userinfo_sex");
			break;
		case R.id.itemv_userinfo_city:
			// The chosen city returns through OnChooseCityRecevier rather than an activity result.
			startActivity(ProvinceListActivity.class);
			MobclickAgent.onEvent(mContext, "userinfo_city");
			break;
		case R.id.rl_tag:
			// The current selection is passed in, and the new one returns through
			// OnSelectTagReceiver.
			SetTagActivity.startSetTagActivity(mContext, ids);
			break;
		// Also reached from onKeyDown and back through performClick on the title-bar right view.
		case R.id.ll_title_right:// 完成
			performComplete();
			break;
		}
	}


	/** 城市选择，设置城市名称和ID */
	private class OnChooseCityRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets both the shown name and the id in the tag, which performComplete requires.
			CityBean cityBean = (CityBean) intent.getSerializableExtra("ChoosedCity");
			itemv_userinfo_city.setText(cityBean.getName());
			itemv_userinfo_city.setTag(cityBean.getId());
		}
	}

	/** 标签选择，保存选中的标签 */
	private class OnSelectTagReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the whole selection; a broadcast without "Taglist" sets ids to null.
			ids = intent.getStringExtra("Taglist");

		}
	}

}
