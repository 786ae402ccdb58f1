/*
 * Shows the signed-in user's case records in a list, loaded from /patient/getMyCases, and deletes
 * one record at a time through /patient/deleteCase. Each request is sent with an address: 16 for
 * the list and 17 for a delete. dispatcherResponse switches on that address, parses the reply and
 * changes casesBeanList in place. The adapter reads that list directly. A broadcast receiver is
 * registered once the user opens a record or the create screen, so a later broadcast reloads the
 * list without a waiting dialog, and onDestroy unregisters it.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.MedicalRecordAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CasesBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc:主页-病历
 */
public class MedicalRecordActivity extends _BaseActivity implements
		AdapterView.OnItemClickListener, MedicalRecordAdapter.OnDelMedicalRecordListener {
	// ============================================================
	// Fields
	// ============================================================
	private MedicalRecordAdapter adapter;
	/**
	 * The adapter holds this same list, so it is changed in place with clear, addAll and remove
	 * and is never reassigned, and each change is followed by notifyDataSetChanged.
	 */
	private List<CasesBean> casesBeanList = new ArrayList<CasesBean>();
	/**
	 * Stays null until the user first opens the detail or create screen, and becomes null again in
	 * onDestroy.
	 */
	private OnCreateCasesRecevier onCreateCasesRecevier;

	// ============================================================
	// Methods
	// ============================================================
	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_medical_record);
		setTitleStr("我的病历");
		setTitleRight("新建");
		findViews();
		// The first load shows the waiting dialog, while reloads triggered by the broadcast pass
		// false.
		getCasesList(true);
	}

	private void findViews() {
		ListView lv_medicalRecord_list = (ListView) findViewById(R.id.lv_medicalRecord_list);
		// The activity is passed as the delete listener, so the adapter's delete action calls
		// OnDelMedicalRecord with the row position.
		adapter = new MedicalRecordAdapter(mActivity, casesBeanList, this);
		lv_medicalRecord_list.setAdapter(adapter);
		lv_medicalRecord_list.setOnItemClickListener(this);
	}

	// ============================================================
  	// request
	// ============================================================
	private void getCasesList(boolean isShowWaitingDialog) {
		UserBean userBean = mApp.getUserBean();
		Map<String, String> params = new HashMap<String, String>();
		// Only the user id is sent and no page parameters, so one reply carries the whole list.
		params.put("id", userBean.getId());
		requestGet(16,
				"/patient/getMyCases", params, null,
				isShowWaitingDialog);
	}

	// ============================================================
	// 注册广播接收者
	// ============================================================
	private void registerCasesRefreshReceiver() {
		// only one receiver at a time, so onDestroy can unregister it
		if (onCreateCasesRecevier != null) {
			return;
		}
		onCreateCasesRecevier = new OnCreateCasesRecevier();
		// Only broadcasts carrying exactly this action string reach the receiver.
		IntentFilter filter = new IntentFilter("com.torlato.health4Patient.CreateCases");
		registerReceiver(onCreateCasesRecevier, filter);
	}

	private class OnCreateCasesRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The list is emptied here and the adapter told at once; the reply in case 16 fills it
			// again.
			casesBeanList.clear();
			adapter.notifyDataSetChanged();
			getCasesList(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (onCreateCasesRecevier != null) {
			unregisterReceiver(onCreateCasesRecevier);
			onCreateCasesRecevier = null;
		}
	}

	@Override
	protected void dispatcherResponse(int address, JSONObject response,
			Bundle takeBundle) {
		switch (address) {
		case 16:
			List<TypeMap<String, Object>> json_patient_getMyCases = JsonHandler
					.getJson_patient_getMyCases(response);
			// A null or empty parse result counts as a failed request, and only the first element
			// is read for status, msg and list.
			if (json_patient_getMyCases == null
					|| json_patient_getMyCases.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			log.info(json_patient_getMyCases.toString());
			TypeMap<String, Object> typeMap = json_patient_getMyCases.get(0);
			String status = typeMap.getString("status");
			String msg = typeMap.getString("msg");

			// On success the list is replaced rather than appended, so repeated reloads never
			// duplicate rows.
			if ("200".equals(status)) {
				List<CasesBean> casesBeans = typeMap.getList("list",
						CasesBean.class);
				casesBeanList.clear();
				casesBeanList.addAll(casesBeans);
				adapter.notifyDataSetChanged();
			} else {
				showToast(msg);
			}
			break;
		case 17:
			List<TypeMap<String, Object>> json_patient_deleteCase = JsonHandler
					.getJson_patient_deleteCase(response);
			if (json_patient_deleteCase == null
					|| json_patient_deleteCase.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			log.info(json_patient_deleteCase.toString());
			TypeMap<String, Object> typeMap1 = json_patient_deleteCase.get(0);
			String status1 = typeMap1.getString("status");
			String msg1 = typeMap1.getString("msg");

			if ("200".equals(status1)) {
				showToast("删除成功");
				// The position comes from the bundle that OnDelMedicalRecord attached to the
				// request, so the removed row is the one the user chose; for example, position 3
				// removes the fourth row.
				if (takeBundle != null) {
					int delPosition = takeBundle.getInt("DelPosition", -1);
					// The swiped item at that position is closed before its row is taken out of
					// the list.
					adapter.closeItem(delPosition);
					casesBeanList.remove(delPosition);
					adapter.notifyDataSetChanged();
				}
			} else {
				showToast(msg1);
			}
			break;
		}
	}

	// ============================================================
	// On/Click
	// ============================================================
	@Override
	public void OnDelMedicalRecord(int position) {
		CasesBean casesBean = casesBeanList.get(position);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", casesBean.getId());
		Bundle takeBundle = new Bundle();
		// The position travels with the request and returns as takeBundle in case 17, so the local
		// list changes only after the server reports status 200.
		takeBundle.putInt("DelPosition", position);
		requestPost(17,
				"/patient/deleteCase", params, takeBundle, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CasesBean casesBean = casesBeanList.get(position);
		CasesDetailActivity.startCasesDetailActivity(mContext,
				casesBean.getId());
		// The receiver is registered before the user can change records on the next screen, so the
		// broadcast can reach this list, and repeated taps reuse the same receiver.
		registerCasesRefreshReceiver();
		MobclickAgent.onEvent(mContext, "record_item");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_right:
			CreateCasesActivity.startCreateCasesActivity(mContext);
			// Same reason as for a row tap: a record created on the next screen triggers a reload
			// here through the broadcast.
			registerCasesRefreshReceiver();
			MobclickAgent.onEvent(mContext, "record_new");
			break;
		}
	}
}
