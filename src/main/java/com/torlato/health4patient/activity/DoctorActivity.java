/*
 * Lists the doctors linked to the signed-in patient, ten per page, with pull-up loading and links
 * to doctor search and the zxing capture screen. Each onResume resets page to 1, clears doctorList
 * and requests again, so returning to the screen reloads from page one when a user is signed in.
 * Replies under either response key are handled by setMyDoctors, which appends or replaces entries
 * and toggles the no-doctor message. Tapping a doctor through the adapter callback opens
 * DoctorDataActivity.
 */
package com.torlato.health4patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.DoctorListAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.DoctorBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.widget.MyDoctorInterface;
import com.torlato.health4patient.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的医生
 *
 */
public class DoctorActivity extends _BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView ptr_lv;
	private ListView lv_mineDoctor_list;
	private List<DoctorBean> doctorList = new ArrayList<DoctorBean>();
	private DoctorListAdapter adapter;
	/**
	 * Next page to request; it is reset to 1 on every resume.
	 */
	private int page = 1;
	private boolean isMore = false;// 是否上拉刷新
	private TextView tv_nodoctorshow;

	@Override
	protected void initView() {
		inflateLaout(R.layout.fg_mine_doctor);
		hintTitle();
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		// The list is cleared before the request so that old entries do not show while the first
		// page loads.
		if (doctorList != null) {
			doctorList.clear();
			adapter.notifyDataSetChanged();
		}

		getMydoctor(page + "");
	}

	/**
	 * 获取我的医生列表数据
	 */
	private void getMydoctor(String page) {
		UserBean userBean = mApp.getUserBean();
		// Without a signed-in user no request is made, and the list stays empty.
		if (userBean != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("patientId", userBean.getId());
			params.put("curPage", page);
			params.put("pageNum", "10");

			requestGet(79, "/hightversion/patient/getMyDocs", params, null, true);
		}
	}

	private void findViews() {

		ptr_lv = (PullToRefreshListView) findViewById(R.id.lv_mineDoctor_list);
		lv_mineDoctor_list = ptr_lv.getRefreshableView();

		ptr_lv.setOnRefreshListener(this);
		// 设置刷新文案
		PullToRefreshViewUtils.setText(ptr_lv, this, PullToRefreshViewUtils.PULL_FROM_END);

		adapter = new DoctorListAdapter(mAppContext, doctorList, new MyDoctorInterface() {

					@Override
					public void toDoctorInfoMation(int position) {
						// The adapter's position is used directly as an index into doctorList,
						// with no header offset.
						DoctorBean doctorBean = doctorList.get(position);
						DoctorDataActivity.startDoctorDataActivity(
								mContext,
								doctorBean.getId());
						MobclickAgent.onEvent(mContext, "doctor_item");
					}
				}, true);

		lv_mineDoctor_list.setAdapter(adapter);
		findViewById(R.id.ll_title_right).setOnClickListener(this);
		lv_mineDoctor_list.setOnItemClickListener(this);

		tv_nodoctorshow = (TextView) findViewById(R.id.tv_nodoctorshow);
		findViewById(R.id.health_seach).setOnClickListener(this);
		findViewById(R.id.health_scan).setOnClickListener(this);
		findViewById(R.id.iv_left_custom).setOnClickListener(this);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject object, Bundle bundle) {
		// Both keys get the same handling; this class itself only sends requests under key 79.
		switch (key) {
			case 12 :
				setMyDoctors(object);
				break;
			case 79 :
				setMyDoctors(object);
				break;
		}
	}

	public void setMyDoctors(JSONObject object) {

		// The refresh indicator is stopped before parsing, so it ends even when the reply is an
		// error.
		ptr_lv.onRefreshComplete();
		List<TypeMap<String, Object>> typeMaps = JsonHandler.getJson_patient_getMyDocs(object);
		if (typeMaps != null && typeMaps.size() >= 1) {
			log.info(typeMaps.toString());
			TypeMap<String, Object> typeMap = typeMaps.get(0);
			String status = typeMap.getString("status");
			String msg = typeMap.getString("msg");

			if ("200".equals(status)) {// 获取数据成功
				List<DoctorBean> temp = typeMap.getList("list", DoctorBean.class);
				// Example: a first page of 10 sets page to 2. Pulling loads 4 more, which are
				// appended, and page becomes 3. Another pull that returns nothing only shows a
				// toast, and page stays 3.
				if (temp.size() == 0 && page != 1) {
					showToast(getString(R.string.nomore_data));
				} else {
					page++;
					if (!isMore) {
						doctorList.clear();
					}

					doctorList.addAll(temp);
					// This checks the whole list after merging, so an empty first page shows the
					// no-doctor message.
					if (doctorList.size() > 0) {
						tv_nodoctorshow.setVisibility(View.GONE);
					} else {
						tv_nodoctorshow.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}

			} else {
				showToast(msg);
			}
		} else {
			showToast(R.string.request_error);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row tap only records an analytics event; opening a doctor goes through the adapter
		// callback.
		MobclickAgent.onEvent(mContext, "doctor_item");
	}

	@Override
	public void onError(VolleyError error) {
		super.onError(error);

		// Ends the pull indicator after a failed request so the user can pull again.
		ptr_lv.onRefreshComplete();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page after the last one loaded; the reply is appended because isMore is now
		// true.
		isMore = true;
		getMydoctor(page + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_title_right :
				startActivity(CaptureActivity.class);
				break;
			case R.id.ll_adddoctor :
				Intent intent = new Intent(this, SearchDoctorActivity.class);
				this.startActivity(intent);
				break;
			// The search and scan entries also log their own Umeng analytics events.
			case R.id.health_seach :
				startActivity(new Intent(this, SearchDoctorActivity.class));
				MobclickAgent.onEvent(mContext, "doctor_list_search");
				break;
			case R.id.health_scan :
				startActivity(CaptureActivity.class);
				MobclickAgent.onEvent(mContext, "doctor_list_scan");
				break;
			case R.id.iv_left_custom :
				this.finish();
				break;
		}
	}

}
