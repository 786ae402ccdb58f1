/*
 * Lets a patient build a medical record from a title, a description and at least one uploaded
 * image, then posts it. An image is picked through a popup driven by bmpFactory. onActivityResult
 * turns the result into a file path, displayImage uploads it, and fileUploadSuccess stores the
 * returned path and URL in imgList. The fields ifEditPic and position are set from the grid's
 * callbacks; they decide whether an upload replaces an existing image or is appended, and which
 * image the delete row removes. Submitting checks the inputs and posts the list as JSON; on status
 * 200 it broadcasts a notice and finishes.
 */
package com.torlato.health4patient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torlato.HealthBase.net.FileUpload;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.CreateBmpFactory;
import com.torlato.HealthBase.utils.WordCountWatcher;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.CasesImgListAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CasesImgBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.CasesImgUpload;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.MyClicker;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.Utility;
import com.torlato.health4patient.widget.EditTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 创建 病例
 */
public class CreateCasesActivity extends _BaseActivity implements CasesImgListAdapter.OnAddCasesImgListener, FileUpload.OnFileUploadSuccess, MyClicker {

	/**
	 * Opens the gallery or camera and resolves the resulting image file. It is created in initView
	 * before findViews, so it exists before any popup can use it.
	 */
	private CreateBmpFactory bmpFactory;

	private EditTextView etv_createCases_title, etv_createCases_des;

	/**
	 * Uploaded images in grid order. Each entry holds the local path and the server URL, and
	 * submitting needs at least one entry.
	 */
	private List<CasesImgBean> imgList = new ArrayList<CasesImgBean>();
	private CasesImgListAdapter imgListAdapter;

	private ScrollView scrollview;

	private void findViews() {

		etv_createCases_title = (EditTextView) findViewById(R.id.etv_createCases_title);
		etv_createCases_des = (EditTextView) findViewById(R.id.etv_createCases_des);
		TextView tv_createCases_submit = (TextView) findViewById(R.id.tv_createCases_submit);
		TextView tv_createCases_count = (TextView) findViewById(R.id.tv_createCases_count);
		ImageView riv_createCases_img = (ImageView) findViewById(R.id.riv_createCases_img);
		View fl_createCases_empty = findViewById(R.id.fl_createCases_empty);

		GridView gv_createCases_img = (GridView) findViewById(R.id.gv_createCases_img);
		imgListAdapter = new CasesImgListAdapter(mAppContext, imgList, this, this);

		gv_createCases_img.setAdapter(imgListAdapter);
		gv_createCases_img.setEmptyView(fl_createCases_empty);

		EditText editText = etv_createCases_des.getEditText();
		EditText et_title = etv_createCases_title.getEditText();

		// 动态显示输入文字数
		WordCountWatcher countWatcher = new WordCountWatcher(editText, tv_createCases_count);
		editText.addTextChangedListener(countWatcher);
		// Puts the cursor after any preset text.
		editText.setSelection(editText.length());

		// The title watcher is built without a counter view, unlike the description watcher.
		WordCountWatcher countWatcher2 = new WordCountWatcher(et_title, 20);
		et_title.addTextChangedListener(countWatcher2);
		et_title.setSelection(et_title.length());

		Utility.filterExpression(etv_createCases_des);// 添加过滤表情
		Utility.filterExpression(etv_createCases_title);
		riv_createCases_img.setOnClickListener(this);
		tv_createCases_submit.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_create_cases);
		setTitleStr("添加病历");
		bmpFactory = new CreateBmpFactory(mActivity);
		findViews();
	}

	/**
	 * 上传选中的图片
	 * 
	 * @param bmpPath
	 *            图片地址
	 */
	private void displayImage(String bmpPath) {

		// The result arrives through fileUploadSuccess or fileUploadFail; this listener is
		// registered before execute starts the upload.
		CasesImgUpload casesImgUpload = new CasesImgUpload(mContext, bmpPath);
		casesImgUpload.setOnFileUploadSuccess(this);
		casesImgUpload.execute();

	}

	@Override
	public void fileUploadSuccess(String imgPath, String imgUrl) {
		CasesImgBean casesImgBean = new CasesImgBean();
		casesImgBean.setImgPath(imgPath);
		casesImgBean.setImgUrl(imgUrl);
		// In edit mode the upload replaces the entry at the index saved by myClick; otherwise it
		// is appended. For example, a third image lands at index 2.
		if(ifEditPic){
			imgList.set(position, casesImgBean);
		}else{
			imgList.add(casesImgBean);
		}
		imgListAdapter.notifyDataSetChanged();
	}

	@Override
	public void fileUploadFail(String imgPath) {
		// Nothing is added to imgList, so the user simply picks again.
		showToast("图片获取失败，请重新选择");

	}

	/** 选择图片返回结果 **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CreateBmpFactory.REQUEST_GALLERY) {
			String bitmapFilePath = bmpFactory.getBitmapFilePath(requestCode, resultCode, data, false);
			if (!TextUtils.isEmpty(bitmapFilePath)) {
				displayImage(bitmapFilePath);
			}

		} else if (requestCode == CreateBmpFactory.REQUEST_CAMERA) {
			// Only the camera branch checks resultCode here; the gallery and crop branches rely on
			// an empty path to skip the upload.
			if (Activity.RESULT_OK == resultCode) {
				String bitmapFilePath = bmpFactory.getBitmapFilePath(requestCode, resultCode, data, false);

				if (!TextUtils.isEmpty(bitmapFilePath)) {
					displayImage(bitmapFilePath);
				}

			}
		} else if (requestCode == CreateBmpFactory.REQUEST_CROP) {
			// Crop results use the three-argument overload of getBitmapFilePath.
			String bitmapFilePath = bmpFactory.getBitmapFilePath(requestCode, resultCode, data);

			if (!TextUtils.isEmpty(bitmapFilePath)) {
				displayImage(bitmapFilePath);
			}

		}
	}

	@Override
	public void OnAddCasesImg(int position) {
		 // Adding from the add slot appends the image, so edit mode is cleared first.
		 ifEditPic = false;
		PopUtils.showPopupChooseImg(mActivity, getBodyView(), bmpFactory);
	}

	public static void startCreateCasesActivity(Context context) {
		Intent intent = new Intent(context, CreateCasesActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject object, Bundle bundle) {
		switch (key) {
		case 18:// 创建病历
			List<TypeMap<String, Object>> typeMaps = JsonHandler.getJson_patient_addCase(object);
			if (typeMaps != null && typeMaps.size() >= 1) {

				log.info(typeMaps.toString());
				TypeMap<String, Object> typeMap = typeMaps.get(0);
				String status = typeMap.getString("status");
				String msg = typeMap.getString("msg");

				if ("200".equals(status)) {// 获取数据成功
					showToast("创建病历成功");
					// This is sent with Context.sendBroadcast, so any receiver registered for this
					// action sees it, not only receivers in LocalBroadcastManager.
					Intent intent = new Intent("com.torlato.health4Patient.CreateCases");
					sendBroadcast(intent);
					finish();
				} else {
					showToast(msg);
				}

			} else {
				showToast(R.string.request_error);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.riv_createCases_img:// 选择图片
			PopUtils.showPopupChooseImg(mActivity, getBodyView(), bmpFactory);
			break;
		case R.id.tv_createCases_submit:// 提交
			String title = Utility.getTextString(etv_createCases_title);
			String des = Utility.getTextString(etv_createCases_des);
			// The text fields are checked first and the images second; the request goes out only
			// when both checks pass.
			if (TextUtils.isEmpty(title) || TextUtils.isEmpty(des)) {
				showToast("标题或者描述不能为空");
				return;
			}

			if (imgList == null || imgList.size() < 1) {
				showToast("请选择病历图片");
				return;
			}
			String imgListJson = Utility.getCreateCasesImgStr(imgList);

			UserBean userBean = mApp.getUserBean();
			String id = userBean.getId();
			Map<String, String> params = new HashMap<String, String>();
			// The JSON from getCreateCasesImgStr travels as a single form field alongside the text
			// fields.
			params.put("id", id);
			params.put("caseImgs", imgListJson);
			params.put("title", title);
			params.put("discription", des);
			requestPost(18, "/patient/addCase", params, null, true);
			break;
		case R.id.ll_delete://删除图片
			// popwindow is set whenever this runs, because this listener is attached only in
			// myClick after the popup is created.
			popwindow.dismiss();
			ifEditPic = false;
			// Removes the image at the index saved by myClick, and each later image shifts down
			// one place.
			imgList.remove(position);
			imgListAdapter.notifyDataSetChanged();
			break;
		}
	}
	private PopupWindow popwindow;
	private int position;

	@Override
	public void myClick(View v, int methodID) {
		// The tapped view's tag must hold an Integer index; a missing tag makes the unboxing throw
		// a NullPointerException.
		position = (Integer) v.getTag();
		switch (methodID) {
		case 0:
			popwindow = PopUtils.showPopupChooseImg(mActivity, getBodyView(), bmpFactory);
			View layout = popwindow.getContentView();
			View ll_delete = layout.findViewById(R.id.ll_delete);
			// Reveals the delete row and, below, switches to edit mode, so the next upload
			// replaces this image instead of appending.
			ll_delete.setVisibility(View.VISIBLE);
			ll_delete.setOnClickListener(this);
			ifEditPic = true;
			break;

		default:
			break;
		}
		
	}
	private boolean ifEditPic = false;
}
