/*
 * Pages through a case record's images in a ViewPager titled "current/total", and in edit mode
 * lets the user save an image's description or delete images or the whole case. initView reads the
 * case bean, the edit flag and the start index from the Intent extras that startCasesImageActivity
 * sets, copies the images into imgList and builds the adapter over that same list. Server calls go
 * through requestPost with a numeric key, and dispatcherResponse branches on the same key, reading
 * any position from the Bundle sent with the request. imgList is the shared state: edits and
 * deletions change it, and setResult hands it back to the caller.
 */
package com.torlato.health4patient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.UtilityBase;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CasesDetailBean;
import com.torlato.health4patient.bean.CasesDetailImgBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.widget.photoviewpager.PhotoViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：展示病历图片界面
 * 
 */
public class CasesImageActivity extends _BaseActivity implements ViewPager.OnPageChangeListener,
		PhotoViewPagerAdapter.OnCasesPhotoListener {
	private static final String EXTRA_CASES_IMGLIST = "CasesImgList";
	private static final String EXTRA_CASES_ISEDIT = "IsEdit";
	private static final String EXTRA_POSITION = "Casesposition";

	private ViewPager vp_cases_viewpager;
	private View ll_photoViewPager_left, ll_photoViewPager_right;

	private PhotoViewPagerAdapter adapter; // PhotoView的Viewpage的适配器

	/**
	 * Format for the page title; page index 2 of 5 images gives "3/5" because the index is shown
	 * one-based.
	 */
	private static final String title = "%d/%d";

	/**
	 * Images of the case; the adapter is built over this same list object, so it is filled before
	 * findViews runs, and it is what setResult returns.
	 */
	private ArrayList<CasesDetailImgBean> imgList = new ArrayList<CasesDetailImgBean>();
	private CasesDetailBean casesDetailBean;
	/**
	 * Number of images; used in the title and as the upper bound for the right arrow, and
	 * refreshed after a single image is deleted.
	 */
	private int size;
	private boolean isEdit;
	/**
	 * Index of the page last selected; the arrows and both delete actions use it, and it is reset
	 * to 0 when the adapter is rebuilt.
	 */
	private int mPosition;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_cases_image);

		Intent intent = getIntent();
		isEdit = intent.getBooleanExtra(EXTRA_CASES_ISEDIT, false);
		// Only edit mode shows the delete button, whose clicks arrive in onClick as
		// R.id.ll_title_right.
		if (isEdit) {
			setTitleRight("删除");
		}

		casesDetailBean = (CasesDetailBean) intent.getSerializableExtra(EXTRA_CASES_IMGLIST);
		List<CasesDetailImgBean> imgList = casesDetailBean.getImgs();
		this.imgList.clear();
		this.imgList.addAll(imgList);

		findViews();

		size = this.imgList.size();
		// The start index defaults to 1 when the extra is missing, and the title shows it
		// one-based.
		int Casesposition = this.getIntent().getIntExtra(EXTRA_POSITION, 1);
		setTitleStr(String.format(title, Casesposition + 1, size));
		vp_cases_viewpager.setCurrentItem(Casesposition);
		adapter.notifyDataSetChanged();
	}

	private void findViews() {
		vp_cases_viewpager = (ViewPager) findViewById(R.id.vp_cases_viewpager);
		ll_photoViewPager_left = findViewById(R.id.ll_photoViewPager_left);
		ll_photoViewPager_right = findViewById(R.id.ll_photoViewPager_right);

		adapter = new PhotoViewPagerAdapter(mAppContext, isEdit, imgList, this);
		vp_cases_viewpager.setAdapter(adapter);

		// Page changes keep the title and mPosition in step through onPageSelected.
		vp_cases_viewpager.setOnPageChangeListener(this);

		ll_photoViewPager_left.setOnClickListener(this);
		ll_photoViewPager_right.setOnClickListener(this);
	}

	@Override
	public void onPageSelected(int position) {
		setTitleStr(String.format(title, position + 1, size));
		mPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void OnViewNeedHint(boolean isHide) {
		if (isHide) {
			ll_photoViewPager_left.setVisibility(View.INVISIBLE);
			ll_photoViewPager_right.setVisibility(View.INVISIBLE);
		} else {
			ll_photoViewPager_left.setVisibility(View.VISIBLE);
			ll_photoViewPager_right.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnSaveCasesPhoto(int position, List<CasesDetailImgBean> list) {
		Bundle bundle = new Bundle();
		bundle.putString("Des", list.get(position).getCaseImgDisc());
		bundle.putInt("Position", position);

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", list.get(position).getId());
		map.put("caseImgDisc", list.get(position).getCaseImgDisc());

		requestPost(35, "/patient/modifyCaseImg", map, bundle, true);
	}

	public static void startCasesImageActivity(Activity act, int requestCode, boolean isEdit,
			CasesDetailBean casesDetailBean, int Casesposition) {
		Intent intent = new Intent(act, CasesImageActivity.class);
		intent.putExtra(EXTRA_CASES_IMGLIST, casesDetailBean);
		intent.putExtra(EXTRA_CASES_ISEDIT, isEdit);
		intent.putExtra(EXTRA_POSITION, Casesposition);
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Deletes the whole case by its id under key 67; onClick chooses this only when one image is
	 * left.
	 */
	private void deleteCases() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", casesDetailBean.getId());
		requestPost(67, "/patient/deleteCase", map, null, true);
	}

	/**
	 * Deletes one image by id under key 66, recording the current page in the Bundle so the
	 * response removes that index.
	 */
	private void deletePic(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		Bundle bundle = new Bundle();
		bundle.putInt("Position", mPosition);
		requestPost(66, "/patient/deleteImage", map, bundle, true);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		List<TypeMap<String, Object>> list;

		switch (key) {
			case 35:
				list = JsonHandler.getJson_patient_modifyCaseImg(response);

				if (list == null || list.size() < 1) {
					showToast(R.string.request_error);
					break;
				}

				TypeMap<String, Object> map = list.get(0);

				String status = map.getString("status");
				String msg = map.getString("msg");

				if ("200".equals(status)) {
					String des = takeBundle.getString("Des");
					int position = takeBundle.getInt("Position");
					// Writes the saved description into the local bean so the list returned by
					// setResult reflects it, then closes.
					CasesDetailImgBean caseImagebean = imgList.get(position);
					caseImagebean.setCaseImgDisc(des);
					imgList.set(position, caseImagebean);

					showToast("保存成功");

					setResult();
					finish();
				} else {
					showToast(msg);
				}
				break;
			case 66:
				list = JsonHandler.getJson_patient_delCaseImg(response);

				if (list == null || list.size() < 1) {
					showToast(R.string.request_error);
					break;
				}

				TypeMap<String, Object> map66 = list.get(0);

				String status66 = map66.getString("status");
				String msg66 = map66.getString("msg");

				if ("200".equals(status66)) {
					// The position comes from the request bundle, so paging during the request
					// does not change which image is removed.
					imgList.remove(takeBundle.getInt("Position"));

					showToast("删除成功");

					// A new adapter is set instead of notifying the old one, which returns the
					// pager to the first page, hence mPosition 0 and the title reset; deleting one
					// of 3 images leaves the title "1/2".
					adapter = new PhotoViewPagerAdapter(mAppContext, isEdit, imgList, this);
					vp_cases_viewpager.setAdapter(adapter);

					mPosition = 0;
					size = imgList.size();
					setTitleStr(String.format(title, 1, size));
				} else {
					showToast(msg66);
				}
				break;
			case 67:
				list = JsonHandler.getJson_patient_delCaseImg(response);

				if (list == null || list.size() < 1) {
					showToast(R.string.request_error);
					break;
				}

				TypeMap<String, Object> map67 = list.get(0);

				String status67 = map67.getString("status");
				String msg67 = map67.getString("msg");

				if ("200".equals(status67)) {
					// The case is gone on the server; the current entry is removed from the local
					// list before it is returned as the result.
					imgList.remove(mPosition);

					showToast("删除成功");

					setResult();
					finish();
				} else {
					showToast(msg67);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The back key stores the result before the default handling closes the activity, so
			// the caller gets the edited list.
			case KeyEvent.KEYCODE_BACK:
				setResult();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void back(View view) {
		UtilityBase.hiddenKeyboard(mActivity);
		setResult();
		super.back(view);
	}

	/**
	 * Returns imgList under "CasesImageList" with EditCasesActivity's result code; back key, back
	 * button and both successful saves and case deletion all end through here.
	 */
	private void setResult() {
		Intent intent = new Intent();
		intent.putExtra("CasesImageList", imgList);
		setResult(EditCasesActivity.CODE_CASESIMAGE_RESULT, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_photoViewPager_left:
				// The arrows move one page from mPosition and ignore steps past either end: on
				// page 0 the left arrow does nothing, and on page size-1 the right one does
				// nothing.
				int left = mPosition - 1;

				if (left >= 0) {
					vp_cases_viewpager.setCurrentItem(left);
				}
				break;
			case R.id.ll_photoViewPager_right:
				int right = mPosition + 1;

				if (right < size) {
					vp_cases_viewpager.setCurrentItem(right);
				}
				break;
			case R.id.ll_title_right:
				// With one image, deleting it means deleting the case, so a confirmation popup
				// appears and deleteCases runs only on confirm; with more images the current one
				// is deleted at once.
				if (1 == imgList.size()) {
					final PopupWindow popup = PopUtils.showPopup(mActivity, getBodyView(), R.layout.popup_alert);
					View pop = popup.getContentView();
					TextView tv_text = (TextView) pop.findViewById(R.id.tv_pop_text);
					tv_text.setText("您将要删除该病历！");
					View tv_alert_dismiss = pop.findViewById(R.id.tv_alert_dismiss);
					View tv_alert_query = pop.findViewById(R.id.tv_alert_query);

					tv_alert_dismiss.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup.dismiss();
						}
					});
					tv_alert_query.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup.dismiss();
							deleteCases();
						}
					});
				} else {
					if (imgList == null) {
						setResult();
						finish();
					} else {
						deletePic(imgList.get(mPosition).getId());
					}
				}
				break;
		}
	}
}
