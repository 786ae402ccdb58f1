/*
 * Base screen for the app. onCreate attaches the shared MyApplication and restores the user and
 * config into it, tints the status bar, and installs the base_body layout with its title bar and
 * body container. It then calls the subclass's initView. Subclasses fill the body through
 * inflateLaout and adjust the title bar through the title and hint methods, which act on views
 * found once in findTitleViews. onStart may lay a tap-to-dismiss guide image over the content,
 * onPause and onResume report page and session events to MobclickAgent, and getConfig together
 * with dispatcherResponse fetches the config into the application.
 */
package com.torlato.health4patient.base;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlato.HealthBase.base.BaseActivity;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.SystemBarTintManager;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ConfigBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.AndroidUtils;
import com.torlato.health4patient.utils.MyPreferences;
import com.torlato.health4patient.utils.SharePrefenceUtil;
import com.torlato.health4patient.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class _BaseActivity extends BaseActivity implements View.OnClickListener {
	protected MyApplication mApp;
	private RelativeLayout rl_navigation;
	public LinearLayout ll_title_back;
	public LinearLayout ll_title_right;
	private TextView tv_title_module;
	private TextView ll_title_name;
	public TextView tv_title_right;
	private ImageView ll_title_image;
	private ImageView iv_left;
	private View bodyView;
	private TextView tv_right0;
	public TypeMap<String, Object> configmap = null;
	/**
	 * Zero means no guide, and addGuideImage then adds no overlay.
	 */
	private int guideResourceId = 0;
	private Bitmap guidebitmap;
	/**
	 * Set once the overlay is added and never cleared, so later onStart calls on this instance add
	 * no second copy.
	 */
	private boolean guideShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come first, because getUserBean and getConfigBean below read and write through
		// mApp.
		mApp = (MyApplication) getApplication();
		getUserBean();
		getConfigBean();
		setStatusTitlecolor();
		// findTitleViews needs this layout in place. initView runs last so subclasses can already
		// use the title views and ll_body.
		setContentView(R.layout.base_body);
		findTitleViews();
		bodyView = findViewById(R.id.ll_body);
		initView();
	}
	
	public void setStatusTitlecolor() {
		// Below API 19 the status bar is left as the theme sets it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// 透明状态栏  
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.base_color);
		}
	}
	
	@TargetApi(19)  
    private void setTranslucentStatus(boolean on) {  
        Window win = getWindow();  
        WindowManager.LayoutParams winParams = win.getAttributes();  
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
        // Sets or clears only the translucent-status bit and leaves the other window flags
        // unchanged.
        if (on) {  
            winParams.flags |= bits;  
        } else {  
            winParams.flags &= ~bits;  
        }  
        win.setAttributes(winParams);  
    }


	/**
	 * Replaces whatever is in ll_body with the new layout, sized match_parent both ways. The
	 * root is inflated without a parent, so its own XML layout params are not used.
	 */
	protected View inflateLaout(int layoutResId) {
		LinearLayout ll_bodydom = (LinearLayout) findViewById(R.id.ll_body);
		ll_bodydom.removeAllViews();
		View view = LayoutInflater.from(mActivity).inflate(layoutResId, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		ll_bodydom.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return view;
	}
	
	/**
	 * 加载顶部navagation
	 */
	private void findTitleViews() {
		rl_navigation = (RelativeLayout) findViewById(R.id.rl_navigation);
		ll_title_back = (LinearLayout) findViewById(R.id.ll_title_back);
		ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
		tv_title_module = (TextView) findViewById(R.id.tv_title_module);
		ll_title_name = (TextView) findViewById(R.id.ll_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		ll_title_image = (ImageView) findViewById(R.id.ll_title_image);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_right0 = (TextView) findViewById(R.id.tv_title_right0);
		// Taps on the right title area go to onClick, which subclasses override.
		ll_title_right.setOnClickListener(this);
	}

	public void hintTitle() {
		rl_navigation.setVisibility(View.GONE);
	}

	/**
	 * 设置导航文字
	 * 
	 * @param str
	 */
	public void setTitleStr(String str) {
		ll_title_name.setVisibility(View.VISIBLE);
		ll_title_image.setVisibility(View.GONE);
		ll_title_name.setText(str);
	}

	public void setTitleImg(int resourse) {
		ll_title_name.setVisibility(View.GONE);
		ll_title_image.setVisibility(View.VISIBLE);
		ll_title_image.setImageResource(resourse);
	}

	public void setModule(String str) {
		tv_title_module.setText(str);
		tv_title_module.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the back area with the module text in place of the left icon.
	 */
	public void setTitleLeftText(String str) {
		ll_title_back.setVisibility(View.VISIBLE);
		iv_left.setVisibility(View.GONE);
		setModule(str);
	}

	public void setTitleRight0Text(String str) {
		ll_title_right.setVisibility(View.VISIBLE);
		tv_right0.setVisibility(View.VISIBLE);
		tv_right0.setText(str);
	}

	/**
	 * Despite the name, this overload sets a background resource, not text.
	 */
	public void setTitleRight0Text(int id) {
		ll_title_right.setVisibility(View.VISIBLE);
		tv_right0.setVisibility(View.VISIBLE);
		tv_right0.setBackgroundResource(id);
	}

	public TextView getTitleRight0() {
		return (TextView) findViewById(R.id.tv_title_right0);
	}

	/**
	 * 顶部右边边的一个内容
	 * 
	 * @param str
	 *            事件内容
	 */
	public void setTitleRight(String str) {
		ll_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(str);
	}

	public LinearLayout getTitleRight() {
		return ll_title_right;
	}

	/**
	 * 顶部右边边图标
	 * 
	 * @param imgResId
	 *            图标资源
	 */
	public void setTitleRight(int imgResId) {
		ImageView image = new ImageView(mAppContext);
		image.setBackgroundResource(imgResId);
		ll_title_right.setVisibility(View.VISIBLE);
		ll_title_right.setGravity(Gravity.RIGHT);
		ll_title_right.setPadding(0, 0, AndroidUtils.dp(mAppContext, 10), 0);
		// Clears every current child of the right area, so the new icon becomes its only content.
		ll_title_right.removeAllViews();
		ll_title_right.addView(image);
	}

	/**
	 * 设置顶部导航条右边第一个Button 的背景
	 * 
	 * @param id
	 */
	public void setTitleRitht1Background(int id) {
		ll_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setBackgroundResource(id);
	}

	/** 隐藏左边导航 */
	public void hintTitleLeft() {
		ll_title_back.setVisibility(View.GONE);

	}

	/**
	 * 重置导航条
	 */
	public void resetTitle() {
		// Brings back a hidden title bar and empties the right area. It does not restore the left
		// side or the title text.
		rl_navigation.setVisibility(View.VISIBLE);
		ll_title_right.removeAllViews();

	}

	/**
	 * 获得body
	 */
	public View getBodyView() {
		return bodyView;
	}
	
	/**
	 * Takes a View so it can serve as a click handler, and simply finishes this activity.
	 */
	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		
	}

	protected abstract void initView();
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the page end before the session pause, the reverse of onResume's order. The
		// class's simple name is used as the page name.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start. The overlay is skipped once this activity class is marked as
		// guided, or while this activity already shows it.
		addGuideImage();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	
	public void addGuideImage() {
		// The overlay appears only if all of these hold: the my_content_view exists, this class is
		// not yet guided, its parent is a FrameLayout, a guide resource has been set, and this
		// activity does not show it yet. Set the resource before onStart, for example in initView.
		View view = getWindow().getDecorView().findViewById(R.id.my_content_view);
		if(view==null || guideShown)
			return;
		// This check comes before the resource-id check, so an already guided class is skipped
		// even when a guide resource is set.
		if(MyPreferences.activityIsGuided(this, getClass().getName())){
			return;
		}
		ViewParent contentView = view.getParent();
		if(contentView instanceof FrameLayout){
			final FrameLayout frameLayout = (FrameLayout) contentView;
			if(guideResourceId==0)
				return;
			final ImageView guideImage = new ImageView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			guideImage.setLayoutParams(params);
			guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
			guideImage.setImageResource(guideResourceId);
			// A single tap removes the overlay and records this class name as guided, so the check
			// above skips it on later starts.
			guideImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frameLayout.removeView(guideImage);
					MyPreferences.setIsGuided(_BaseActivity.this.getApplicationContext(), _BaseActivity.this.getClass().getName());
				}
			});
			frameLayout.addView(guideImage);
			guideShown = true;
		}
		
	}

	/**
	 * Passing 0 turns the overlay off for later starts.
	 */
	protected void setGuideResId(int guideResourceId){
		this.guideResourceId = guideResourceId;
	}
	
	protected void setGuideBitmap(Bitmap guidebitmap){
		this.guidebitmap = guidebitmap;
	}
	

	public TextView getTitleView() {
		return ll_title_name;
	}
	
	@Override
	protected void dispatcherResponse(int key,JSONObject response, Bundle takeBundle) {
		// Key 0 is the key getConfig passes to requestGet. The parsed config is only cached in
		// memory and isGetConfig marks that it arrived. Any other key is ignored.
		switch (key) {
			case 0:
				ConfigBean configbean = JsonHandler.getConfigBean(response);
				mApp.setConfigbean(configbean);
				MyApplication.isGetConfig = true;
				break;
			default:
				break;
		}	
	}
	
	public void getConfig() {
        Map<String, String> params = new HashMap<String, String>();
        // Sends the device model and the app version along with fixed type and isDoctor values.
        // The reply is handled under key 0.
        params.put("phoneVersion", android.os.Build.MODEL);
        params.put("type", "2");
        params.put("isDoctor", "0");
        params.put("clientVersion", Utility.getVersion(mContext));
        requestGet(0, "/hightversion/commonparams/getConstants", params, null, false);
    }
	
	/**
	 * 获得用户信息
	 */
	public void getUserBean(){
		// mApp.getUserBean already tries StorageUtils, so the preferences copy is a second
		// fallback. Restoring it through setUserBean also writes it back to StorageUtils.
		UserBean u = mApp.getUserBean();
		if (u == null) {
			SharePrefenceUtil spu = new SharePrefenceUtil(this,
					SharePrefenceUtil.userbean);
			u = spu.getUserBean();
			if (u != null) {
				mApp.setUserBean(u);
			}
		}
	}
	
	public void getConfigBean() {
		ConfigBean configBean = mApp.getConfigbean();
		// Unlike the user, a config restored from preferences is only cached in memory, because
		// setConfigbean does not persist it.
		if (configBean == null) {
			SharePrefenceUtil spu = new SharePrefenceUtil(this,
					SharePrefenceUtil.configbean);
			configBean = spu.getConfigBean();
			if (configBean != null) {
				mApp.setConfigbean(configBean);
			}
		}
	}

}
