/*
 * Shows one case fetched from the server: its title, description and an image grid. initView calls
 * getnet, which GETs /patient/getCaseDetail under request code 19, and dispatcherResponse fills
 * the text views and refills caseImgList, which backs the grid adapter. Tapping an image opens
 * CasesBigImageActivity at that index. The right title button, shown unless isEdit is false, opens
 * the edit screen and registers OnEditeCasesRecevier, which refetches the details or, on a delete,
 * broadcasts a list refresh and finishes; onDestroy unregisters it.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.CasesDetailAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CasesDetailBean;
import com.torlato.health4patient.bean.CasesDetailImgBean;
import com.torlato.health4patient.net.JsonHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CasesDetailActivity extends _BaseActivity implements AdapterView.OnItemClickListener {

	private static final String EXTRA_CASES_ID = "CasesId";
	/**
	 * Absent means true, so the two-argument starter always yields a screen with the edit button.
	 */
	private static final String EXTRA_CASES_ISEDIT = "IsEdit";
	/**
	 * Public key read from the edit broadcast in OnEditeCasesRecevier; true means the case was
	 * deleted.
	 */
	public static final String EXTRA_IS_DELETE = "IsCasesDelete";
	private static final int CODE_REQUEST = 666;
	private TextView tv_casesDetail_title;
	private TextView tv_casesDetail_des;
	private CasesDetailAdapter adapter;
	/**
	 * Given to the adapter in findViews and later to CasesBigImageActivity, so it is cleared and
	 * refilled rather than reassigned.
	 */
	private ArrayList<CasesDetailImgBean> caseImgList = new ArrayList<CasesDetailImgBean>();
	/**
	 * Null until a detail response with status "200" arrives; the edit button refuses to open the
	 * editor before then.
	 */
	private CasesDetailBean casesDetailBean;
	/**
	 * At most one instance is registered at a time: onClick unregisters the old one before
	 * replacing it, and onDestroy unregisters the last.
	 */
	private OnEditeCasesRecevier editCasesReceiver;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_cases_detail);
		boolean isEdit = getIntent().getBooleanExtra(EXTRA_CASES_ISEDIT, true);
		if (isEdit) {
			setTitleRight("编辑");
		}
		findViews();
		getnet();
	}

	private void findViews() {
		tv_casesDetail_title = (TextView) findViewById(R.id.tv_casesDetail_title);
		tv_casesDetail_des = (TextView) findViewById(R.id.tv_casesDetail_des);
		GridView gv_patient_cases = (GridView) findViewById(R.id.gv_patient_cases);
		adapter = new CasesDetailAdapter(mAppContext, caseImgList);
		gv_patient_cases.setAdapter(adapter);
		gv_patient_cases.setOnItemClickListener(this);
	}

	/**
	 * 
	 * @param packageContext
	 * @param casesId
	 *            病例的id
	 */
	public static void startCasesDetailActivity(Context packageContext, String casesId) {
		Intent intent = new Intent(packageContext, CasesDetailActivity.class);
		intent.putExtra(EXTRA_CASES_ID, casesId);
		packageContext.startActivity(intent);
	}

	/**
	 * 
	 * @param packageContext
	 * @param casesId
	 *            病例的id
	 * @param isEdit
	 *            是否编辑用户详情 true表示 编辑 false表示不编辑
	 */

	public static void startCasesDetailActivity(Context packageContext, String casesId, boolean isEdit) {
		Intent intent = new Intent(packageContext, CasesDetailActivity.class);
		intent.putExtra(EXTRA_CASES_ID, casesId);
		intent.putExtra(EXTRA_CASES_ISEDIT, isEdit);
		packageContext.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers screens where edit was never pressed, since unregistering a
		// receiver that was never registered throws.
		if (editCasesReceiver != null) {
			unregisterReceiver(editCasesReceiver);
			editCasesReceiver = null;
		}
	}

	/**
	 * 获取数据并显示
	 */
	private void getnet() {
		String casesId = getIntent().getStringExtra(EXTRA_CASES_ID);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", casesId);
		// Code 19 links this request to its case in dispatcherResponse; getnet is also rerun by
		// the receiver after an edit.
		requestGet(19, "/patient/getCaseDetail", params, null, true);
	}

	protected void dispatcherResponse(int requestCode, JSONObject json, Bundle bundle) {
		switch (requestCode) {
		case 19: {
			List<TypeMap<String, Object>> patient_getcasedetail = JsonHandler.getJson_patient_getCaseDetail(json);
			// Empty or unparsable replies toast an error and leave the current contents on screen.
			if (patient_getcasedetail == null || patient_getcasedetail.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			log.info(patient_getcasedetail.toString());
			TypeMap<String, Object> caseMap = patient_getcasedetail.get(0);
			String status = caseMap.getString("status");
			String msg = caseMap.getString("msg");
			if ("200".equals(status)) {
				// On a refetch the bean is replaced, so a later edit starts from the newest data.
				casesDetailBean = caseMap.getBean("bean", CasesDetailBean.class);
				// 显示数据
				tv_casesDetail_title.setText(casesDetailBean.getTitle());
				tv_casesDetail_des.setText(casesDetailBean.getCaseDisc());
				caseImgList.clear();
				// 显示数据
				caseImgList.addAll(casesDetailBean.getImgs());
				adapter.notifyDataSetChanged();
			} else {
				showToast(msg);
			}
		}
			break;

		default :
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击查看大图
		CasesBigImageActivity.startCasesBigImageActivity(mActivity, caseImgList, position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_right :
			if (casesDetailBean != null) {
				// 跳转编辑病例界面
				EditCasesActivity.startEditCasesActivity(mContext, casesDetailBean);
				// 注册一个编辑病例时所接受的广播 刷新详情页面或关闭本页面
				// 先注销之前注册的广播, 避免重复注册
				if (editCasesReceiver != null) {
					unregisterReceiver(editCasesReceiver);
				}
				editCasesReceiver = new OnEditeCasesRecevier();
				IntentFilter filter = new IntentFilter("com.torlato.health4patient.EditeCasesReceiver");
				// Registered right after starting the editor; it stays registered until replaced
				// or until onDestroy, so it can react when editing ends.
				registerReceiver(editCasesReceiver, filter);
				// The analytics event is counted only when the editor was actually opened, inside
				// the non-null branch.
				MobclickAgent.onEvent(mContext, "record_edit");
			} else {
				showToast("请刷新病历详情页面");
			}
			break;

		default :
			break;
		}
	}

	private class OnEditeCasesRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isDelete = intent.getBooleanExtra(EXTRA_IS_DELETE, false);
			// 如果所接受广播为true 则关闭页面,如果false则刷新数据
			if (isDelete) {
				// 如果删除了 则刷新病例列表
				Intent intent2 = new Intent("com.torlato.health4Patient.CreateCases");
				sendBroadcast(intent2);
				// Finishing from here leads to onDestroy, which unregisters this receiver.
				finish();
			} else {
				// 刷新详情界面
				getnet();
			}
		}
	}
}
