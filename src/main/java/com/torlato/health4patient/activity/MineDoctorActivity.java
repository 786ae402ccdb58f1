/*
 * Lists the patient's doctors ten at a time from /hightversion/patient/getMyDocs, loads further
 * pages when the list is pulled from its end, and opens CaptureActivity from the title button.
 * Requests use address 12. dispatcherResponse parses the reply, fills doctorList and advances page
 * after each successful reply. isMore decides whether a reply replaces the list or extends it.
 * Both the response handler and onError end the pull animation.
 */
package com.torlato.health4patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
 * description: 我的医生
 */
public class MineDoctorActivity extends _BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    // ============================================================
    // Fields
    // ============================================================
    private DoctorListAdapter adapter;
    private List<DoctorBean> doctorList = new ArrayList<DoctorBean>();
    private PullToRefreshListView ptr_lv;
    private ListView lv_mineDoctor_list;

    /**
     * The next page to request, starting at 1; it rises only after a successful non-empty reply,
     * so a failed request asks for the same page again.
     */
    private int page = 1;
    /**
     * False for the initial load so that reply replaces the list; once a pull sets it to true,
     * replies are appended.
     */
    private boolean isMore = false;

    // ============================================================
    // Methods
    // ============================================================
    @Override
    protected void initView() {
        inflateLaout(R.layout.fg_mine_doctor);
        setTitleStr("选择医生");
        hintTitle();
        setTitleRight(R.drawable.scan);
        findViews();
        getMydoctor(page + "");
    }

    // ============================================================
    // request
    // ============================================================
    private void getMydoctor(String curPage) {
        UserBean userBean = mApp.getUserBean();

        Map<String, String> params = new HashMap<String, String>();
        params.put("patientId", userBean.getId());
        params.put("curPage", curPage);
        // The page size is fixed at ten rows per request.
        params.put("pageNum", "10");
        requestGet(12, "/hightversion/patient/getMyDocs", params, null, true);

    }

    private void findViews() {
        ptr_lv = (PullToRefreshListView) findViewById(R.id.lv_mineDoctor_list);
        lv_mineDoctor_list = ptr_lv.getRefreshableView();
        ptr_lv.setOnRefreshListener(this);
        // Sets the pull labels for pulling from the end of the list, which matches onRefresh
        // loading the next page.
        PullToRefreshViewUtils.setText(ptr_lv, this, PullToRefreshViewUtils.PULL_FROM_END);

        // Whenever doctorList is empty, the list view shows this placeholder layout instead.
        lv_mineDoctor_list.setEmptyView(findViewById(R.id.ll_prompNoDoctor_body));
        // The callback opens the profile of the doctor in the tapped row and records an analytics
        // event.
        adapter = new DoctorListAdapter(mAppContext, doctorList, new MyDoctorInterface() {
            @Override
            public void toDoctorInfoMation(int position) {
                DoctorBean doctorBean = doctorList.get(position);
                DoctorDataActivity.startDoctorDataActivity(mContext,doctorBean.getId());
                MobclickAgent.onEvent(mContext, "doctor_item");

            }
        },true);
        lv_mineDoctor_list.setAdapter(adapter);
        // The title-right view is handled by this activity's onClick, which starts
        // CaptureActivity.
        findViewById(R.id.ll_title_right).setOnClickListener(this);
        lv_mineDoctor_list.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // page already points past the last loaded page; after the first load page is 2, so a pull
        // asks for page 2.
        isMore = true;
        getMydoctor(page + "");
    }


    @Override
    protected void dispatcherResponse(int address, JSONObject response, Bundle takeBundle) {
        switch (address) {
            case 12:
                // The refresh is ended before any checks, so the pull animation stops even when
                // the reply is rejected below.
                ptr_lv.onRefreshComplete();
                List<TypeMap<String, Object>> trueDoctorInfoList = JsonHandler.getJson_patient_getMyDocs(response);
                if (trueDoctorInfoList == null || trueDoctorInfoList.size() < 1) {
                    showToast(R.string.request_error);
                    return;
                }
                log.info(trueDoctorInfoList.toString());
                TypeMap<String, Object> typeMap = trueDoctorInfoList.get(0);
                String status = typeMap.getString("status");
                String msg = typeMap.getString("msg");

                if ("200".equals(status)) {
                    List<DoctorBean> list = typeMap.getList("list", DoctorBean.class);
                    // An empty page after the first means no more data, so page and the list stay
                    // unchanged. An empty first page falls through, clears the list and makes the
                    // empty view appear.
                    if (list.size() == 0 && page != 1) {
                        showToast(getString(R.string.nomore_data));
                        return;
                    }
                    // Trace: the initial load sends curPage 1 and succeeds, so page becomes 2; a
                    // pull then sends 2, appends its rows, and page becomes 3.
                    page++;
                    if (!isMore) {
                        doctorList.clear();
                    }
                    doctorList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(msg);
                }
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_right:
                startActivity(CaptureActivity.class);
                break;
        }
    }

    @Override
    public void onError(VolleyError error) {
        super.onError(error);
        // Stopping the pull animation here keeps a failed request from leaving the indicator
        // spinning.
        ptr_lv.onRefreshComplete();
    }

}
