/*
 * Shows the patient's doctors in a pull-to-refresh list, with search and QR-scan entry points for
 * adding more. Pages are requested with key 79 and handled by setMyDoctors, which also handles key
 * 12. The page field holds the next page to ask for, and isMore decides whether an accepted reply
 * is appended or replaces the list. A broadcast receiver, registered in onActivityCreated and
 * unregistered in onDestroy, reloads page 1 when a doctor is added. onResume shows the left button
 * only on the resume right after HomeActivity raises its flag.
 */
package com.torlato.health4patient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.DoctorDataActivity;
import com.torlato.health4patient.activity.HomeActivity;
import com.torlato.health4patient.activity.SearchDoctorActivity;
import com.torlato.health4patient.adapter.DoctorListAdapter;
import com.torlato.health4patient.base._BaseFramgnet;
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

public class MineDoctorFragment extends _BaseFramgnet implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener{

    private View views;

    private ListView lv_mineDoctor_list;
    private DoctorListAdapter adapter;
    private List<DoctorBean> doctorList = new ArrayList<DoctorBean>();
    private PullToRefreshListView ptr_lv;
    /**
     * The next page to request; setMyDoctors raises it after each accepted reply.
     */
    private int page = 1;
    /**
     * When false, the next accepted reply replaces doctorList. Pulls set it to true, and the
     * add-doctor broadcast sets it to false.
     */
    private boolean isMore = false;
    private TextView tv_nodoctorshow;

    private FrameLayout iv_left;
    private AddDoctorReceiver addDoctorReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_mine_doctor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        views = getView();

        hintTitle();

        findViews();
        // Resetting the page and the list makes a recreated view start again from page 1 instead
        // of appending to old rows.
        page = 1;
        if(doctorList!=null){
            doctorList.clear();
        }
        getMydoctor(page + "");
        TextView tv = getTitleRight0();
        if (tv != null){
            tv.setVisibility(View.GONE);
        }
        addDoctorReceiver = new AddDoctorReceiver();
        // The same receiver object is unregistered from mContext in onDestroy; the action string
        // must match the broadcast intent exactly for onReceive to run.
        mContext.registerReceiver(addDoctorReceiver, new IntentFilter("com.torlato.health4Patient.AddDoctorReceiver"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This cast requires the host to be HomeActivity. The flag is cleared right after it is
        // read, so the button shows on this resume only and is hidden on later resumes unless the
        // flag is set again.
        if(((HomeActivity)getActivity()).getMindDoctorShowBtnFlag()){
            iv_left.setVisibility(View.VISIBLE);
            ((HomeActivity)getActivity()).setMindDoctorShowBtnFlag(false);
        }else{
            iv_left.setVisibility(View.GONE);
        }
    }

    /**
     * 我的医生列表
     */
    private void getMydoctor(String curPage) {
        // With no user in mApp, no request is sent.
        UserBean userBean = mApp.getUserBean();
        if (userBean == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientId", userBean.getId());// 用户id
        params.put("curPage", curPage);// 页码
        // The page size is fixed at 10; the reply arrives under key 79.
        params.put("pageNum", "10");// 每页数量
        requestGet(79, "/hightversion/patient/getMyDocs", params, null, true);
    }

    private void findViews() {
        iv_left = (FrameLayout) views.findViewById(R.id.iv_left_custom);
        iv_left.setOnClickListener(this);

        ptr_lv = (PullToRefreshListView) views
                .findViewById(R.id.lv_mineDoctor_list);

        lv_mineDoctor_list = ptr_lv.getRefreshableView();

        // Set a listener to be invoked when the list should be refreshed.
        ptr_lv.setOnRefreshListener(this);

        PullToRefreshViewUtils.setText(ptr_lv, getActivity(),
                PullToRefreshViewUtils.PULL_FROM_END);

        // The row callback looks up doctorList by position, opens that doctor's detail screen by
        // id and records an analytics event.
        adapter = new DoctorListAdapter(mAppContext, doctorList,new MyDoctorInterface() {
            @Override
            public void toDoctorInfoMation(int position) {
                DoctorBean doctorBean = doctorList.get(position);
                DoctorDataActivity.startDoctorDataActivity(mContext,doctorBean.getId());
                MobclickAgent.onEvent(mContext,"doctor_item");
            }
        },true);

        lv_mineDoctor_list.setAdapter(adapter);
        tv_nodoctorshow = (TextView) views.findViewById(R.id.tv_nodoctorshow);
        views.findViewById(R.id.health_seach).setOnClickListener(this);
        views.findViewById(R.id.health_scan).setOnClickListener(this);

        // The left button starts hidden; onResume decides whether it appears.
        iv_left.setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (addDoctorReceiver != null) {
            mContext.unregisterReceiver(addDoctorReceiver);
            addDoctorReceiver = null;
        }
    }

    private class AddDoctorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A doctor was added: page 1 is loaded again and replaces the list.
            isMore = false;
            page = 1;
            getMydoctor(page + "");
        }
    }

    @Override
    protected void dispatcherResponse(int key, JSONObject response,
                                      Bundle takeBundle) {
        // Keys 12 and 79 are parsed by the same method.
        switch (key) {
            case 12:
                Log.e("ht", "我的医生：" + response.toString());
                setMyDoctors(response);
                break;

            case 79 :
                Log.e("ht", "我的医生1：" + response.toString());
                setMyDoctors(response);
                break;
        }
    }

    public void setMyDoctors(JSONObject response){
        // The indicator ends on every reply, including empty or failed ones.
        ptr_lv.onRefreshComplete();
        List<TypeMap<String, Object>> list = JsonHandler.getJson_patient_getMyDocs(response);
        if (list == null || list.size() < 1) {
            showToast(R.string.request_null);
            return;
        }
        // Only the first parsed map is read; it carries the status, the msg and the doctor list.
        TypeMap<String, Object> map = list.get(0);
        String status = map.getString("status");
        String msg = map.getString("msg");
        if ("200".equals(status)) {
            List<DoctorBean> doctorBeans = map.getList("list",
                    DoctorBean.class);
            // For example, with isMore false and a page-1 reply of 4 doctors, the list is cleared,
            // 4 rows are added, page becomes 2 and the empty label is hidden. A pull then asks for
            // page 2, and an empty reply there gives a "no more data" toast while page stays 2.
            if (doctorBeans.size() == 0 && page != 1) {
                showToast(getString((R.string.nomore_data)));
            } else {
                page++;
                if (isMore == false) {
                    doctorList.clear();
                }
                doctorList.addAll(doctorBeans);
                // An empty page 1 still lands here, so the "no doctor" label is shown.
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)  {
        MobclickAgent.onEvent(mContext, "doctor_item");
    }

    @Override
    public void onError(VolleyError volleyError) {
        super.onError(volleyError);
        ptr_lv.onRefreshComplete();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull appends to the list, but while page is still 1 the list is cleared first so that
        // page 1 is not added twice.
        isMore = true;
        if(page==1){
            if (null != doctorList) {
                doctorList.clear();
            }
        }
        getMydoctor(page + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_adddoctor:
                // 查询添加医生
                Intent intent = new Intent(getActivity(), SearchDoctorActivity.class);
                getActivity().startActivity(intent);
                MobclickAgent.onEvent(mContext,"search_adddoctor");
                break;

            case R.id.iv_left_custom:
                // Switches HomeActivity's bottom tab to rb_home_health through its static radio
                // group.
                RadioButton rb_home_health = (RadioButton) HomeActivity.rg_home_bottom.findViewById(R.id.rb_home_health);
                rb_home_health.setChecked(true);
                MobclickAgent.onEvent(mContext,"reservation_service");
                break;

            case R.id.health_seach:
                // 查询添加医生
                getActivity().startActivity(new Intent(getActivity(), SearchDoctorActivity.class));
                MobclickAgent.onEvent(mContext,"search_adddoctor");
                break;
            case R.id.health_scan:
                // 二维码扫描添加医生
                startActivity(CaptureActivity.class);
                MobclickAgent.onEvent(mContext,"qr_adddoctor");
                break;
        }
    }
}
