/*
 * Hosts two fragments, information and special topics, behind two checkboxes in a title row that
 * replaces the normal title. initView inflates the layout, hides the base title, looks up the
 * views and shows the information fragment with the left box checked. Each click on a box then
 * checks only that box and swaps in a new fragment.
 */
package com.torlato.health4patient.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torlato.HealthBase.base.BaseFragment;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.base._BaseFramgnet;
import com.torlato.health4patient.fragment.InfoInfoFragment;
import com.torlato.health4patient.fragment.InfoSpecialFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 顶部带有资讯和专题按钮的activity
 * 
 */
public class InfoSpecialActivity extends _BaseActivity {

	private LinearLayout ll_title_nodoc, ll_title;
	private CheckBox cb_nodoc_left, cb_nodoc_right;

	private static final int TYPE_INFO = 0x101;
	private static final int TYPE_SPECIAL = 0x202;
	private int currentType = TYPE_INFO;

	private CheckBox tv_info;
	private CheckBox tv_special;

	private _BaseFramgnet infoFragment;
	private _BaseFramgnet specialFragment = null;

	@Override
	protected void initView() {
		inflateLaout(R.layout.fg_infomation);
		hintTitle();
		findViews();
		initData();
	}

	private void findViews() {
		ll_title_nodoc = (LinearLayout) findViewById(R.id.ll_title_nodoc);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		cb_nodoc_left = (CheckBox) findViewById(R.id.cb_nodoc_left);
		cb_nodoc_right = (CheckBox) findViewById(R.id.cb_nodoc_right);
		cb_nodoc_right.setOnClickListener(this);
		cb_nodoc_left.setOnClickListener(this);
	}

	/**
	 * infoFragment holds this first instance only, since later clicks create new fragments. The
	 * checkbox title row is shown and the standard one hidden.
	 */
	private void initData() {
		infoFragment = new InfoInfoFragment();
		changeBody(infoFragment, TYPE_INFO);
		ll_title_nodoc.setVisibility(View.VISIBLE);
		ll_title.setVisibility(View.GONE);
		cb_nodoc_left.setChecked(true);
	}

	/**
	 * 切换顶部按钮的选中状态
	 * 
	 */
	public void setTitleBtn(View v) {
		cb_nodoc_left.setChecked(false);
		cb_nodoc_right.setChecked(false);
		switch (v.getId()) {
		case R.id.cb_nodoc_left:
			cb_nodoc_left.setChecked(true);
			break;
		case R.id.cb_nodoc_right:
			cb_nodoc_right.setChecked(true);
			break;
		}
	}

	private void changeBody(BaseFragment fragment, int type) {
		changeFragment(R.id.ll_info_body, fragment);
		currentType = type;
	}

	/**
	 * Each click builds a new fragment even when its tab is already shown, and logs an analytics
	 * event for that tab.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_nodoc_left: // 资讯
			setTitleBtn(v);
			changeBody(new InfoInfoFragment(), TYPE_INFO);
			MobclickAgent.onEvent(mContext, "information");
			break;
		case R.id.cb_nodoc_right: // 专题
			setTitleBtn(v);
			changeBody(new InfoSpecialFragment(), TYPE_SPECIAL);
			MobclickAgent.onEvent(mContext, "subject");
			break;
		}
	}
}
