/*
 * Shows one doctor's details and lets the patient ask to add that doctor. startAddDoctorActivity
 * stores the doctor id in the intent; initView reads it back and sends a detail request tagged 41,
 * and the add button posts a request tagged 13. Each reply comes back through dispatcherResponse
 * with its tag, and the first entry of the parsed list supplies status and msg. A detail reply
 * fills the name, title, department, hospital and photo views. An add reply that succeeds, or
 * reports the doctor as already added, broadcasts an action and shows a popup whose dismissal
 * closes the screen.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.DoctorBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.PopUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 医生详情,显示其信息并可添加该医生
 */
public class AddDoctorActivity extends _BaseActivity {

    /**
     * Extra key shared by startAddDoctorActivity and initView; both must use it for the id to
     * arrive.
     */
    private static final String EXTRA_DOCTOR_ID = "DoctorId";
    private String doctorId;
    private ImageView riv_addDoctor_head;
    private TextView tv_addDoctor_name;
    private TextView tv_addDoctor_title;
    private TextView tv_addDoctor_department;
    private TextView tv_addDoctor_hospital;
    private ImageLoader imageLoader;

    @Override
    protected void initView() {
        inflateLaout(R.layout.ac_add_doctor);
        imageLoader = ImageLoader.getInstance();
        findViews();
        Intent intent = getIntent();
        // A missing extra gives null, which is still put into the request parameters.
        doctorId = intent.getStringExtra(EXTRA_DOCTOR_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("docId",doctorId);
        // Tag 41 routes the reply to the matching case in dispatcherResponse.
        requestGet(41, "/doc/getDocDetail", params, null, true);
    }

    private void findViews() {
        riv_addDoctor_head= (ImageView) findViewById(R.id.riv_addDoctor_head);
        tv_addDoctor_name= (TextView) findViewById(R.id.tv_addDoctor_name);
        tv_addDoctor_title= (TextView) findViewById(R.id.tv_addDoctor_title);
        tv_addDoctor_department= (TextView) findViewById(R.id.tv_addDoctor_department);
        tv_addDoctor_hospital= (TextView) findViewById(R.id.tv_addDoctor_hospital);
        View tv_addDoctor_dismiss = findViewById(R.id.tv_addDoctor_dismiss);
        View tv_addDoctor_add = findViewById(R.id.tv_addDoctor_add);
        // Both buttons report to this activity's onClick, which tells them apart by view id.
        tv_addDoctor_dismiss.setOnClickListener(this);
        tv_addDoctor_add.setOnClickListener(this);
    }

    /**
     * Starts this screen with doctorId stored under EXTRA_DOCTOR_ID, where initView looks for it.
     */
    public static void startAddDoctorActivity(Context packageContext,
                                              String doctorId) {
        Intent intent = new Intent(packageContext, AddDoctorActivity.class);
        intent.putExtra(EXTRA_DOCTOR_ID, doctorId);
        packageContext.startActivity(intent);
    }

    @Override
    protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
        switch (key) {
            case 13:
                final List<TypeMap<String, Object>> addMyDoctorLists = JsonHandler.getJson_patient_addMyDoc(response);
                // A null or empty parse result shows a generic request error and stops there.
                if (addMyDoctorLists==null||addMyDoctorLists.size()<1) {
                    showToast(R.string.request_error);
                    return;
                }
                log.info(addMyDoctorLists.toString());
                TypeMap<String,Object> addMyDoctorMap=addMyDoctorLists.get(0);
                String addMyDoctorStatus=addMyDoctorMap.getString("status");
                String addMyDoctorMsg=addMyDoctorMap.getString("msg");
                // Statuses are compared as strings. "200" means the request was sent and "403"
                // that the doctor is already added; both lead to the same broadcast and closing
                // popup and differ only in the popup text.
                if("200".equals(addMyDoctorStatus)){
                    // The broadcast carries no extras; only its action string identifies it.
                    Intent intentAddDoctor = new Intent("com.torlato.health4Patient.AddDoctorReceiver");
                    sendBroadcast(intentAddDoctor);
                    PopupWindow pop = PopUtils.showQueryPopup(mActivity, getBodyView(), "等待医生确认");
                    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Resets the activity background alpha to 1 and finishes, so closing
                            // the popup also closes this screen.
                            PopUtils.backgroundAlpha(mActivity, 1f);
                            finish();
                        }
                    });
                }else if ("403".equals(addMyDoctorStatus)){
                    Intent intentAddDoctor = new Intent("com.torlato.health4Patient.AddDoctorReceiver");
                    sendBroadcast(intentAddDoctor);
                    PopupWindow pop = PopUtils.showQueryPopup(mActivity, getBodyView(), getString(R.string.addDotctor_already));
                    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            PopUtils.backgroundAlpha(mActivity, 1f);
                            finish();
                        }
                    });
                }else{
                    // Any other status shows the server's own message.
                    showToast(addMyDoctorMsg);
                }
                break;
            case 14:
                // Tag 14 fills the same views as tag 41 but is parsed with a different JsonHandler
                // method.
                final List<TypeMap<String, Object>> docList = JsonHandler.getJson_doc_getDocInfo(response);
                if (docList==null||docList.size()<1) {
                    showToast(R.string.request_error);
                    return;
                }
                log.info(docList.toString());
                TypeMap<String,Object> docMap=docList.get(0);
                String docStatus=docMap.getString("status");
                String docMsg=docMap.getString("msg");
                if("200".equals(docStatus)){
                    DoctorBean bean=docMap.getBean("bean", DoctorBean.class);
                    String photo = bean.getPhoto();
                    // Without a photo URL the image view keeps whatever the layout gives it.
                    if (!TextUtils.isEmpty(photo)) {
                        imageLoader.displayImage(photo, riv_addDoctor_head);
                    }
                    tv_addDoctor_name.setText(bean.getName());
                    tv_addDoctor_title.setText(bean.getJobtitleName());
                    tv_addDoctor_department.setText(bean.getDeparName());
                    tv_addDoctor_hospital.setText(bean.getHospitalName());
                }else{
                    showToast(docMsg);
                }
                break;
            case 41:
                // Reply to the detail request sent from initView.
                final List<TypeMap<String, Object>> doctorList = JsonHandler.getJson_doc_getDocDetail(response);
                if (doctorList==null||doctorList.size()<1) {
                    showToast(R.string.request_error);
                    return;
                }
                TypeMap<String,Object> doctorMap=doctorList.get(0);
                String doctorStatus=doctorMap.getString("status");
                String doctorMsg=doctorMap.getString("msg");
                if("200".equals(doctorStatus)){
                    DoctorBean bean=doctorMap.getBean("bean", DoctorBean.class);
                    String photo = bean.getPhoto();
                    if (!TextUtils.isEmpty(photo)) {
                        imageLoader.displayImage(photo, riv_addDoctor_head);
                    }
                    tv_addDoctor_name.setText(bean.getName());
                    tv_addDoctor_title.setText(bean.getJobtitleName());
                    tv_addDoctor_department.setText(bean.getDeparName());
                    tv_addDoctor_hospital.setText(bean.getHospitalName());
                }else{
                    showToast(doctorMsg);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addDoctor_dismiss://取消
                finish();
                break;
            case R.id.tv_addDoctor_add://添加
                // Reads the current user from the application object; the user id and the doctor
                // id together identify the request.
                UserBean userBean = mApp.getUserBean();
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", userBean.getId());
                params.put("docId", doctorId);
                // The add request from this screen sends an empty message to the doctor.
                params.put("defaultMsg", "");
                requestPost(13, "/hightversion/patient/addMyDoc", params, null,
                        true);
                break;
            default:
                break;
        }
    }
}
