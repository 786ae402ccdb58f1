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
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.HealthConsultationActivity;
import com.torlato.health4patient.adapter.OrderAdapter;
import com.torlato.health4patient.base._BaseFramgnet;
import com.torlato.health4patient.bean.OrderBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the user's orders ten at a time. Pulling from the end appends the next page, and the
 * refresh broadcast reloads from page 1.
 */
public class UnfinishedOrderFragment extends _BaseFramgnet implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private List<OrderBean> orderList = new ArrayList<OrderBean>();
    private PullToRefreshListView prl;
    private ListView lv_order;
    private View views;
    private OrderAdapter orderAdapter;
    /**
     * Next page to request. It starts at 1 and advances only after a successful response that is
     * kept.
     */
    private int page = 1;
    /**
     * When false, the next successful page replaces orderList. When true, it is appended.
     * onRefresh sets it to true and the broadcast sets it back to false.
     */
    private boolean isMore = false;
    private View tv_notic;
    private OnOrderRefreshReceiver orderRefreshReceiver;
    public UnfinishedOrderFragment() {
        super();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_order, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        views = getView();
        findViews();
        getNet(page+"");
        orderRefreshReceiver = new OnOrderRefreshReceiver();
        // The action must match the sender's string exactly. The receiver is registered on
        // mContext, so onDestroy must unregister it.
        IntentFilter filter = new IntentFilter("com.torlato.health4Patient.OrderRefreshReceiver");
        mContext.registerReceiver(orderRefreshReceiver, filter);
    }
    private void getNet(String curPage) {
        UserBean userBean = mApp.getUserBean();
        // Without a logged-in user nothing is requested.
        if (userBean != null) {
            String userId = userBean.getId();
            Map<String, String> ReservationParams = new HashMap<String, String>();
            ReservationParams.put("userId", userId);
            ReservationParams.put("curPage", curPage);
            ReservationParams.put("pageNum", 10+"");//请求的数据数
            requestGet(21, 
                    "/hightversion/patient/V20/getMyVideoOrders", ReservationParams, null, true);
        }
    }
    private void findViews() {
        prl = (PullToRefreshListView) views.findViewById(R.id.lv_order);
        lv_order = prl.getRefreshableView();
        lv_order.setDivider(null);
        lv_order.setDividerHeight(0);
        PullToRefreshViewUtils.setText(prl, getActivity(), PullToRefreshViewUtils.PULL_FROM_END);
        prl.setOnRefreshListener(this);
        
        tv_notic = views.findViewById(R.id.tv_notic);
        orderAdapter = new OrderAdapter(mAppContext, orderList);
        lv_order.setAdapter(orderAdapter);
        lv_order.setDivider(null);
        lv_order.setDividerHeight(0);
        lv_order.setOnItemClickListener(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orderRefreshReceiver != null) {
            mContext.unregisterReceiver(orderRefreshReceiver);
            orderRefreshReceiver = null;
        }
    }
    @Override
    protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
        switch (key) {
        case 21:
            Log.e("ht","患者订单："+response.toString());
            // The pull indicator is stopped before any early return, so it never stays spinning
            // after a response.
            prl.onRefreshComplete();
            List<TypeMap<String, Object>> list = JsonHandler.getJson_patient_getMyOrders(response);
            if(list == null || list.size() < 1){
                showToast(R.string.request_null);
                return;
            }
            TypeMap<String, Object> map = list.get(0);
            final String status = map.getString("status");
            final String msg = map.getString("msg");
            if("200".equals(status)){//请求成功
                List<OrderBean> orderBeans = map.getList("list", OrderBean.class);
                // An empty page after the first leaves page unchanged, so the next pull asks for
                // the same page again. An empty first page falls through, which clears the list
                // and shows the empty view.
                if(orderBeans.size()==0 && page!=1){
                    showToast(getString(R.string.nomore_data));
                    return;
                }
                // For example, after page 1 loads, page becomes 2 and the next pull sends
                // curPage=2.
                page++;
                if(!isMore){
                    orderList.clear();
                }
                orderList.addAll(orderBeans);
                if(orderList.isEmpty()){
                    lv_order.setEmptyView(tv_notic);
                }
                orderAdapter.notifyDataSetChanged();
            } else {
                showToast(msg);
            } 
            break;
        default:
            break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions run one ahead of orderList, so the first order is reported at position 1.
        OrderBean orderBean = orderList.get(position-1);
        HealthConsultationActivity.startHealthConsultationActivity(mContext, orderBean.getId());
        
        MobclickAgent.onEvent(mContext, "order_detail");
    }
    @Override
    public void onError(VolleyError error) {
        super.onError(error);
        // A failed request must also end the pull indicator.
        prl.onRefreshComplete();
    }   
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        isMore = true;
        getNet(page+"");
    }
    private class OnOrderRefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts over at page 1 and replaces the current list with the result.
            isMore = false;
            page = 1;
            getNet(page+"");
        }
        
    }
}
