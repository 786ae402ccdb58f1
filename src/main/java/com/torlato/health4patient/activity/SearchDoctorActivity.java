/*
 * Searches doctors by name and shows the matches page by page in a pull-to-refresh list. The
 * keyboard's search action clears the shared result list, resets the page to 1 and sends request
 * key 77. Pulling up from the end of the list asks for the next page of the same keyword.
 * dispatcherResponse handles key 77: it appends each page to mylist, which the adapter displays,
 * or shows the no-data view when the first page is empty. guanzhu reacts to a follow-status string
 * that the adapter passes back.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.HealthBase.utils.StorageUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.SearchDoctorAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.SearchDoctor;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索医生
 */
public class SearchDoctorActivity extends _BaseActivity implements SearchDoctorAdapter.payAttention,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private EditText et_hospitalResult_search;
    String keyword;
    ListView lv_hospital_provincial;
    PullToRefreshListView prl;
    SearchDoctorAdapter searchadapter;
    RelativeLayout rl_nodata;
    /**
     * Page numbers start at 1. The page resets to 1 on each new search and goes up by one on each
     * pull, so after two pulls the next request asks for page 3.
     */
    int pageindex=1;
    int pagenum=20;
    /**
     * The adapter is built over this same list object and refreshed with notifyDataSetChanged, so
     * results are cleared and appended in place and the list is never replaced.
     */
    List<SearchDoctor> mylist=new ArrayList<SearchDoctor>();

    @Override
    protected void initView() {
        inflateLaout(R.layout.ac_search);
        hintTitle();
        findViews();
    }

    private void findViews() {
        rl_nodata = (RelativeLayout) findViewById(R.id.nodata);
        prl=(PullToRefreshListView)findViewById(R.id.lv_doctor_list);
        lv_hospital_provincial = prl.getRefreshableView();
        PullToRefreshViewUtils.setText(prl, this, PullToRefreshViewUtils.PULL_FROM_END);
        // Only pulling from the end is enabled, so a pull always means "load the next page" and
        // never a reload of page 1.
        prl.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        prl.setOnRefreshListener(this);
        View tv_hospital_cancel = findViewById(R.id.tv_hospital_cancel);
        et_hospitalResult_search = (EditText) findViewById(R.id.et_hospitalResult_search);

        FilterExpressionWatcher filter = new FilterExpressionWatcher(et_hospitalResult_search);
        et_hospitalResult_search.addTextChangedListener(filter);

        et_hospitalResult_search.setFocusable(true);

        et_hospitalResult_search.requestFocus();

        tv_hospital_cancel.setOnClickListener(this);
        searchadapter = new SearchDoctorAdapter(this, mylist,this);
        lv_hospital_provincial.setAdapter(searchadapter);

        et_hospitalResult_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSuccess = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The trimmed text is stored in the field so onRefresh can page through the
                    // same keyword later.
                    keyword = et_hospitalResult_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        if (mylist!=null){
                            mylist.clear();
                        }
                        pageindex=1;
                        searchDoctor(keyword,pageindex,pagenum);
                    } else {
                        showToast("搜索关键字不能为空");
                    }

                    // Every search action returns true, even one rejected for an empty keyword, so
                    // the editor treats it as handled.
                    isSuccess = true;
                }
                return isSuccess;
            }
        });

        findViewById(R.id.iv_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_hospital_cancel) {
            finish();
        }
    }

    /**输入法显示隐藏的操作,注意第二个参数的含义*/
    private void hintSoftInput() {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
       if (key== 77){
           // The spinner is stopped before the result is parsed, so it ends whether or not the
           // page holds rows.
           prl.onRefreshComplete();
           List<SearchDoctor> list=JsonHandler.searchDoctor(response);
           // An empty page 1 means no match at all and swaps the list for the no-data layout. An
           // empty later page, for example page 3, keeps the list and only shows a toast.
           if (list.size()==0&&pageindex==1){
               rl_nodata.setVisibility(View.VISIBLE);
               prl.setVisibility(View.GONE);
           }else{
               rl_nodata.setVisibility(View.GONE);
               prl.setVisibility(View.VISIBLE);
               if (list.size()==0&&pageindex!=1){
                   showToast(getString(R.string.nomore_data));
               }else{
                   // 新搜索时列表已清空，加载更多时追加到已有结果
                   mylist.addAll(list);
                   searchadapter.notifyDataSetChanged();
               }
           }

       }
    }
    /**
     * 搜索医生
     */
    public void searchDoctor(String keyword,int curPage,int pageNum){
        UserBean userBean = null;
        try {
            userBean = (UserBean) StorageUtils.load(this,"UserInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a stored user no request is sent.
        if (userBean == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientId", userBean.getId());
        params.put("docname", keyword);
        params.put("curPage", curPage+"");
        params.put("pageNum", pageNum+"");
        Log.e("ht", "搜索医生提交："+params.toString());
        // Key 77 routes the response to the branch in dispatcherResponse.
        requestGet(77, "/hightversion/patient/searchdoctor", params, null, false);
    }



    @Override
    public void guanzhu(String status) {
        // Status "0" opens SearchAttentionActivity, while "1" and "2" only show a toast. Any other
        // value does nothing.
        if (status.equals("0")){
            Intent intent=new Intent(this, SearchAttentionActivity.class);
            startActivity(intent);
        }
        if (status.equals("1")){
            showToast("您已经关注该医生");
        }
        if (status.equals("2")){
            showToast("等待医生审核中");
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // keyword stays the one last searched: its next page is what the list asks for
        if (!TextUtils.isEmpty(keyword)) {
            // The page number is raised before the request, so the response handler compares the
            // page just asked for against 1.
            pageindex++;
            searchDoctor(keyword,pageindex,pagenum);
        } else {
            showToast("搜索关键字不能为空");
        }
    }
}
