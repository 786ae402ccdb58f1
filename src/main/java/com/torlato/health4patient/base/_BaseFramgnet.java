/*
 * Base fragment that forwards title-bar and guide calls to its host _BaseActivity and reports its
 * page start and end to MobclickAgent. Session pause and resume are left to the host activity.
 */
package com.torlato.health4patient.base;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torlato.HealthBase.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

public class _BaseFramgnet extends BaseFragment {

	protected _BaseActivity baseActivity;
	protected MyApplication mApp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a _BaseActivity, or this cast throws ClassCastException on attach.
		baseActivity = (_BaseActivity) activity;
		mApp = (MyApplication) activity.getApplication();
	}

	public void setTitleStr(String str) {
		// Resets first, so the bar is visible again and its right area is emptied before the new
		// title shows.
		baseActivity.resetTitle();
		baseActivity.setTitleStr(str);
	}

	public void hintTitle() {
		baseActivity.hintTitle();
	}

	public void setTitleImg(int resourse) {
		baseActivity.setTitleImg(resourse);
	}

	public void hintTitleLeft() {
		baseActivity.hintTitleLeft();
	}

	public void setTitleRight(int imgResId) {
		baseActivity.setTitleRight(imgResId);
	}

	public void setTitleLeftText(String str) {
		baseActivity.setTitleLeftText(str);
	}

	public void setTitleRight0Text(String str) {
		baseActivity.setTitleRight0Text(str);
	}

	public void setTitleRight0Backgroud(int id) {
		// Calls the int overload, which sets the background of tv_title_right0 rather than its
		// text.
		baseActivity.setTitleRight0Text(id);
	}

	public void setTitleRight1Background(int id) {
		baseActivity.setTitleRitht1Background(id);
	}

	public TextView getTitleRight0() {
		return baseActivity.getTitleRight0();
	}

	public void setGuide(int id) {
		// The host reads this id only in addGuideImage during its onStart, so an id set later
		// takes effect at the next start.
		baseActivity.setGuideResId(id);
	}

	public View getBodyView() {
		return baseActivity.getBodyView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	
}
