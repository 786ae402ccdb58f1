/*
 * Lets the user edit an existing case record's title, description and images, starting from a
 * CasesDetailBean passed in the launching intent. findViews pre-fills the fields and shows the
 * images in a grid backed by caseImgList. A new image goes from the picker popup through
 * onActivityResult and displayImage to an upload, then fileUploadSuccess sends the returned URL to
 * the add-image request (key 68), whose response appends it to the grid. Submit validates the text
 * and sends the modify request (key 34), and CasesImageActivity can return a changed image list
 * that replaces caseImgList through the handler; each path can send the EditeCasesReceiver
 * broadcast.
 */
package com.torlato.health4patient.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;

import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.FileUpload;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.CreateBmpFactory;
import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.utils.WordCountWatcher;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.CasesListAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CasesDetailBean;
import com.torlato.health4patient.bean.CasesDetailImgBean;
import com.torlato.health4patient.net.CasesImgUpload;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.MyClicker;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑病历页面
 */
public class EditCasesActivity extends _BaseActivity  implements CasesListAdapter.OnAddCasesImgListener,FileUpload.OnFileUploadSuccess,MyClicker
{
	private static final int CODE_REQUEST = 555;
	private GridView gv_editCases_img;
	private CreateBmpFactory bmpFactory;
	/**
	 * Backing list handed to the adapter; the code only clears, adds to and refills this same
	 * list, then calls notifyDataSetChanged, so the grid follows it.
	 */
	private ArrayList<CasesDetailImgBean> caseImgList=new ArrayList<CasesDetailImgBean>();
	private CasesListAdapter adapter;
	/**
	 * Key under which startEditCasesActivity stores the bean and findViews reads it back.
	 */
	private static final String EXTRA_CASESDETAIL_BEAN="CasesDetailBean";
	private View tv_editCases_submit;
	private CasesDetailBean casesDetailBean;
	public static final String EXTRA_CASESIMAGE_LIST="CasesImageList";
	/**
	 * Used both as the request code when starting CasesImageActivity and as the result code
	 * onActivityResult expects back from it.
	 */
	public static final int CODE_CASESIMAGE_RESULT=555;
	/**
	 * Snapshot of the original title; the title change watcher compares against it to decide when
	 * to reveal the submit view.
	 */
	private String casTitle;
	private String casDes;
	List<CasesDetailImgBean> addcaseImgList= new ArrayList<CasesDetailImgBean>();
	@Override
	protected void initView() {
		// The layout must be inflated before findViews, which looks its views up.
		inflateLaout(R.layout.ac_edit_cases);
		setTitleStr("编辑病历");
		bmpFactory = new CreateBmpFactory(mActivity);
		findViews();
	}

	private EditText et_editCases_title;
	private EditText et_editCases_des;
	private ScrollView scrollview;

	private void findViews() {
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		et_editCases_title = (EditText) findViewById(R.id.et_editCases_title);
		et_editCases_des = (EditText) findViewById(R.id.et_editCases_des);
		View fl_createCases_empty = findViewById(R.id.fl_createCases_empty);
		
		// These filter watchers are added first, so they run before the change and count watchers
		// on every edit.
		FilterExpressionWatcher editCases_title_filter = new FilterExpressionWatcher(et_editCases_title);
		et_editCases_title.addTextChangedListener(editCases_title_filter);
		FilterExpressionWatcher editCases_des_filter = new FilterExpressionWatcher(et_editCases_des);
		et_editCases_des.addTextChangedListener(editCases_des_filter);
		gv_editCases_img = (GridView) findViewById(R.id.gv_editCases_img);
		tv_editCases_submit = findViewById(R.id.tv_editCases_submit);
		// The bean's title, description and images are used below without null checks, so the
		// activity must be started with a non-null bean, as startEditCasesActivity does.
		casesDetailBean=(CasesDetailBean) getIntent().getSerializableExtra(EXTRA_CASESDETAIL_BEAN);
		casTitle = casesDetailBean.getTitle();
		casDes = casesDetailBean.getCaseDisc();
    	// Registered before the setText calls below, which fire them; at that point the text
    	// equals the snapshot, so the submit view is not shown.
    	et_editCases_title.addTextChangedListener(new IfTitleChangeWatcher());
    	et_editCases_des.addTextChangedListener(new IfDesChangeWatcher());
		et_editCases_title.setText(casesDetailBean.getTitle());
		et_editCases_des.setText(casesDetailBean.getCaseDisc());
		// A counter is attached only when the starting text fits its limit; a 25-character title
		// exceeds 20, gets no counter, and is still rejected on submit.
		WordCountWatcher countWatcher = new WordCountWatcher(et_editCases_title,titlelimit);
		et_editCases_title.setSelection(et_editCases_title.length());
		WordCountWatcher countWatcher2 = new WordCountWatcher(et_editCases_des,deslimit);
		et_editCases_des.setSelection(et_editCases_des.length());
		if (titlelimit>=casesDetailBean.getTitle().length())
		{
			et_editCases_title.addTextChangedListener(countWatcher);
		}
		if (deslimit>=casesDetailBean.getCaseDisc().length())
		{
			et_editCases_des.addTextChangedListener(countWatcher2);

		}
		// Clearing before addAll leaves the list holding exactly the bean's images.
		caseImgList.clear();
		caseImgList.addAll(casesDetailBean.getImgs());
		adapter=new CasesListAdapter(mAppContext, caseImgList,this,this);
		gv_editCases_img.setAdapter(adapter);
		gv_editCases_img.setEmptyView(fl_createCases_empty);
		tv_editCases_submit.setOnClickListener(this);
		findViewById(R.id.riv_createCases_img).setOnClickListener(this);

		// Both listeners scroll to the bottom so the description stays visible while it is being
		// typed in.
		et_editCases_des.setOnFocusChangeListener(new OnFocusCasesDesChangeLister());
		scrollview.addOnLayoutChangeListener(new OnLayoutScrolChangeListener());

		// keyHeight is a third of the screen height: on a 1920-pixel screen it is 640, so the
		// scroll view's bottom rising by more than 640 pixels counts as the keyboard opening.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		ScreenHeight = metric.heightPixels;	// 屏幕高度（像素）
		keyHeight = ScreenHeight/3;
	}

	public static void startEditCasesActivity(Context context,CasesDetailBean casesDetail) {
		Intent intent = new Intent(context, EditCasesActivity.class);
		intent.putExtra(EXTRA_CASESDETAIL_BEAN, casesDetail);
		context.startActivity(intent);
	}

	/**
	 * Sends the uploaded URL with the case id; the URL also goes into the bundle so the key 68
	 * response can read it back from takeBundle.
	 */
	private void getImageId(String caseImgurl) {
		Bundle bundle = new Bundle();
		bundle.putString("caseImgurl", caseImgurl);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", casesDetailBean.getId());
		params.put("caseImgs", caseImgurl);
		requestPost(68, "/patient/addImage", params, bundle, true);
	}

	private void getModiceCases(String id, String title,String discription) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("title", title);
		params.put("discription", discription);
		requestPost(34, "/patient/v1.2/modifyCase", params, null, true);
	}
	
	@Override
	protected void dispatcherResponse(int key, JSONObject response,Bundle takeBundle) {
		switch (key) {
		case 68:
			List<TypeMap<String, Object>> caseimg = JsonHandler.getJson_patient_addCaseImg(response);
			if (caseimg == null || caseimg.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			log.info(caseimg.toString());
			TypeMap<String, Object> caseImgMap = caseimg.get(0);
			String status1 = caseImgMap.getString("status");
			String msg1 = caseImgMap.getString("msg");
			if ("200".equals(status1)) {

				String caseImgurl = takeBundle.getString("caseImgurl");
				String id = caseImgMap.getString("id");

				CasesDetailImgBean casesImgBean = new CasesDetailImgBean();
				if(!caseImgurl.contains("http://")){
					caseImgurl = UrlsBase.server("http://picture.example")+caseImgurl;
				}
				casesImgBean.setImgUrl(caseImgurl);
				casesImgBean.setId(id);
				casesImgBean.setCaseImgDisc("");
				caseImgList.add(casesImgBean);
				// The bean is pointed at the updated list so a later CasesImageActivity launch
				// sees the new image; the broadcast carries no delete flag.
				casesDetailBean.setImgs(caseImgList);
				SendImageCasesBroad(false);
				adapter.notifyDataSetChanged();

			} else {
				showToast(msg1);
			}
			break;
		case 34:
			List<TypeMap<String, Object>> casesDetail = JsonHandler.getJson_patient_modifyCase(response);
			if (casesDetail == null || casesDetail.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			log.info(casesDetail.toString());
			TypeMap<String, Object> casesMap = casesDetail.get(0);
			String status = casesMap.getString("status");
			String msg = casesMap.getString("msg");
			if ("200".equals(status)) {
				CasesDetailBean bean = casesMap.getBean("bean",CasesDetailBean.class);

				// IsCasesDelete is set when no images remain, so receivers can tell the case was
				// emptied.
				Intent it2=new Intent("com.torlato.health4patient.EditeCasesReceiver");
				if (caseImgList==null||caseImgList.size()<1){
					it2.putExtra("IsCasesDelete", true);
				}
				sendBroadcast(it2);
				showToast("保存成功");
				finish();

			} else {
				showToast(msg);
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CreateBmpFactory.REQUEST_GALLERY) {// 图片
			String firstImagePath = bmpFactory.getBitmapFilePath(requestCode, resultCode, data, false);
			if (!TextUtils.isEmpty(firstImagePath)) {
				displayImage(firstImagePath);
			}
		}  else if (requestCode == CreateBmpFactory.REQUEST_CAMERA) {// camara选取
			if (RESULT_OK == resultCode) {
				String imagePath = bmpFactory.getBitmapFilePath(requestCode, resultCode, data, false);
				if (!TextUtils.isEmpty(imagePath)) {
					displayImage(imagePath);
				}
			}
		} else if (requestCode == CreateBmpFactory.REQUEST_CROP) {// 相册
			String photoPath = bmpFactory.getBitmapFilePath(requestCode, resultCode, data);
			if (!TextUtils.isEmpty(photoPath)) {
				displayImage(photoPath);
			}
		}
		// The returned list is applied only if it differs; an empty list sends the delete
		// broadcast and closes the screen, otherwise loading is shown and the list is swapped on
		// the handler before message 0 refreshes the grid.
		if (requestCode==CODE_CASESIMAGE_RESULT&& resultCode==CODE_CASESIMAGE_RESULT&&data!=null){
			final ArrayList<CasesDetailImgBean> casesImageList= (ArrayList<CasesDetailImgBean>) data.getSerializableExtra(EXTRA_CASESIMAGE_LIST);
			 if (!caseImgList.equals(casesImageList)){
				if (casesImageList.size()==0){
					SendImageCasesBroad(true);
					finish();
				}else {
					startLoading("");
				handler.post(new Runnable() {
					@Override
					public void run() {
						caseImgList.clear();
						caseImgList.addAll(casesImageList);
						handler.sendEmptyMessage(0);
					}
				});
			}}
		}
	}
	/**
	 * With true the broadcast carries IsCasesDelete; with false a plain broadcast is sent.
	 */
	private void SendImageCasesBroad (boolean ifdelete){
		Intent it = new Intent("com.torlato.health4patient.EditeCasesReceiver");
		boolean iffirst=true;
		if (ifdelete){
			it.putExtra("IsCasesDelete", ifdelete);
			sendBroadcast(it);
		}else {
			if (iffirst){
				sendBroadcast(it);
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			casesDetailBean.setImgs(caseImgList);
			adapter.notifyDataSetChanged();
			Intent it = new Intent("com.torlato.health4patient.EditeCasesReceiver");
			sendBroadcast(it);
			stopLoading();
		}
	};
	/**
	 * Despite the name, this starts the upload; success or failure comes back through
	 * fileUploadSuccess or fileUploadFail.
	 */
	private void displayImage(String imagePath) {
		CasesImgUpload uploader=new CasesImgUpload(mContext, imagePath);
		uploader.setOnFileUploadSuccess(this);
		uploader.execute();
	}

	@Override
	public void fileUploadSuccess(String imgPath, String imgUrl) {
		getImageId(imgUrl);
	}

	@Override
	public void fileUploadFail(String imgPath) {
		showToast("图片获取失败，请重新选择");
	}
	@Override
	public void myClick(View view, int type) {
		// The view's tag is unboxed as the image position, so it must hold an Integer.
		int position = (Integer) view.getTag();
		switch (type) {
			case 0://整篇诊疗记录跳转
				// Opens the image screen for a result, which onActivityResult handles through
				// CODE_CASESIMAGE_RESULT.
				CasesImageActivity.startCasesImageActivity(mActivity,CODE_CASESIMAGE_RESULT,true,casesDetailBean,position);
				break;
		}
	}
	@Override
	public void OnAddCasesImg(int position) {
		// Opens the same picker popup as the empty-view image button in onClick.
		PopUtils.showPopupChooseImg(mActivity, getBodyView(), bmpFactory);
	}
	private int ScreenHeight;//屏幕的高度
	private int keyHeight=0; //软件盘弹起后所占高度阀值
	/**
	 * The limits drive both the counters and the submit checks; the toasts in onClick state 20 and
	 * 100 as text, so changing a limit means changing its message too.
	 */
	private int titlelimit = 20;//病历标题限制字数
	private int deslimit = 100;//病历描述限制字数
	/**
	 * 滚动到底部
	 */
	private void scrollTobottom(){
		// Runs 200 ms later on the handler; scrolling to ScreenHeight is clamped by ScrollView to
		// its range, which reaches the bottom.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollview.scrollTo(0, ScreenHeight);
			}
		}, 200);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.riv_createCases_img:
			PopUtils.showPopupChooseImg(mActivity, getBodyView(), bmpFactory);
			break;
		case R.id.tv_editCases_submit:
			String casesTitle = Utility.getTextString(et_editCases_title);
			String casesDes = Utility.getTextString(et_editCases_des);
			// Checks run in order: empty fields, then title length, then description length; only
			// input passing all three sends the request.
			if (TextUtils.isEmpty(casesTitle)||TextUtils.isEmpty(casesDes))
			{
				showToast("病历标题或描述不能为空");
			}else if(casesTitle.length()>titlelimit)
			{
				showToast("病历标题不能超过20字");
			}else if(casesDes.length()>deslimit)
			{
				showToast("病历描述不能超过100字");
			}
			else {
				getModiceCases(casesDetailBean.getId() , casesTitle,casesDes);
			}
			break;

		default:
			break;
		}
	}


	public class OnFocusCasesDesChangeLister implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				scrollTobottom();
			}
		}

	}

    public class OnLayoutScrolChangeListener implements View.OnLayoutChangeListener{

    	@Override
    	public void onLayoutChange(View v, int left, int top, int right, int bottom,
    							   int oldLeft, int oldTop, int oldRight, int oldBottom) {
    		// Zero bottoms are skipped so the first layout pass is ignored; only a shrink larger
    		// than keyHeight while the description has focus triggers the scroll.
    		if(oldBottom != 0 && bottom!= 0 &&(oldBottom - bottom > keyHeight)){
    			if (et_editCases_des.isFocused()){
    			scrollTobottom();
    			}
    		}
    	}
    }

	public class IfTitleChangeWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String title = s.toString();

			// Once the text differs the submit view is shown and stays visible, even if the
			// original text is typed back.
			if (!casTitle.equals(title)) {
				tv_editCases_submit.setVisibility(View.VISIBLE);
			}
		}

	}

	public class IfDesChangeWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String des = s.toString();

			if (!casDes.equals(des)) {
				tv_editCases_submit.setVisibility(View.VISIBLE);
			}
		}

	}
}
