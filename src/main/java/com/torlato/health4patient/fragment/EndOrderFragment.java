/*
 * Lists the user's cloud-class orders in a pull-to-refresh list that loads ten rows per page and
 * appends the next page when the user pulls from the bottom. onActivityCreated registers a
 * broadcast receiver, binds a CloudOrderAdapter to the shared orderList, and requests page 1.
 * dispatcherResponse handles the reply under key 92. Tapping a row opens CloudDetailActivity and
 * remembers that row, so a later "com.health.prelist" broadcast can mark the same row as cancelled
 * in place.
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
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.CloudDetailActivity;
import com.torlato.health4patient.adapter.CloudOrderAdapter;
import com.torlato.health4patient.base._BaseFramgnet;
import com.torlato.health4patient.bean.CloudItemBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.widget.ClickInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EndOrderFragment extends _BaseFramgnet implements
		PullToRefreshBase.OnRefreshListener<ListView>, ClickInterface {

	private View tv_notic;

	private PullToRefreshListView prl;

	private ListView lv_order;

	private List<CloudItemBean> orderList = new ArrayList<CloudItemBean>();

	private CloudOrderAdapter orderAdapter;

	/**
	 * Next page to request. It starts at 1 and grows by one only after a 200 reply that has rows
	 * or is for page 1.
	 */
	private int page = 1;

	private View views;

	/**
	 * False until the first pull-up, and while false a reply replaces orderList. Once true,
	 * replies are appended, and nothing here sets it back.
	 */
	private boolean isMore = false;
	private notifyReceiver receiver;
	
	/**
	 * Index of the last tapped row, which notifyReceiver reads to find the row to update.
	 */
	int clickposition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fg_order, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		views = getView();
		registerReceiver();
		findViews();
		getNet(page + "");
	}

	private void getNet(String curPage) {
		UserBean userBean = mApp.getUserBean();
		String userId = userBean.getId();
		Map<String, String> ReservationParams = new HashMap<String, String>();
		ReservationParams.put("userId", userId);
		ReservationParams.put("curPage", curPage);
		// Ten rows per page; curPage comes from page, so the first call asks for "1".
		ReservationParams.put("pageNum", "10");
		requestGet(
				92,
				"/hightversion/patient/V20/getMyCloudClassOrders",
				ReservationParams,
				null, true);

	}

	private void findViews() {
		prl = (PullToRefreshListView) views.findViewById(R.id.lv_order);
		lv_order = prl.getRefreshableView();
		lv_order.setDivider(null);
		lv_order.setDividerHeight(0);
		PullToRefreshViewUtils.setText(prl, getActivity(),
				PullToRefreshViewUtils.PULL_FROM_END);
		prl.setOnRefreshListener(this);
		tv_notic = views.findViewById(R.id.tv_notic);
		orderAdapter = new CloudOrderAdapter(mAppContext,
				orderList, this);
		lv_order.setAdapter(orderAdapter);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) {
		switch (key) {
		case 92:
			Log.e("ht", "我的预约云课堂：" + response.toString());
			// The pull indicator is ended before parsing, so it stops on every reply whatever its
			// status.
			prl.onRefreshComplete();
			List<TypeMap<String, Object>> list = JsonHandler
					.getJson_Cloud_getMyOrders(response);
			if (list != null && list.size() >= 1) {
				TypeMap<String, Object> map = list.get(0);
				String status = map.getString("status");
				String msg = map.getString("msg");
				if ("200".equals(status)) {
					List<CloudItemBean> orderBeans = map.getList("list",
							CloudItemBean.class);
					// An empty page after the first means the end was reached, so this shows a
					// toast and returns without moving page. Example: with pages 1 and 2 loaded,
					// page is 3, and an empty reply keeps it at 3.
					if (orderBeans.size() == 0 && page != 1) {
						showToast(getString(R.string.nomore_data));
						return;
					}
					page++;
					if (!isMore)
						orderList.clear();
					orderList.addAll(orderBeans);
					// The empty view is attached only when nothing is shown, e.g. a first page
					// with no orders.
					if (orderList.isEmpty()) {
						lv_order.setEmptyView(tv_notic);
					}
					orderAdapter.notifyDataSetChanged();
				} else {
					showToast(msg);
				}
			} else {
				showToast(R.string.request_error);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(VolleyError error) {
		super.onError(error);
		// On a failed request the indicator stops and page is unchanged, so the next pull asks for
		// the same page.
		prl.onRefreshComplete();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the current page, which is already one past the last loaded page.
		isMore = true;
		getNet(page + "");
	}

	@Override
	public void click(int position,String id, String paystatus, String canclestatus,
			String orderid) {
		MobclickAgent.onEvent(mContext, "cloud_order");
		Intent intent = new Intent(mContext, CloudDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("paystatus", paystatus);
		intent.putExtra("canclestatus", canclestatus);
		intent.putExtra("position", position);
		intent.putExtra("orderid", orderid);
		startActivity(intent);
		clickposition = position;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a tab replaced by another must not answer for the rows of the one showing now
		getActivity().unregisterReceiver(receiver);
	}

	public void registerReceiver() {
		receiver = new notifyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.health.prelist");
		getActivity().registerReceiver(receiver, filter);
	}

	class notifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets pay status "0", cancel status "1" and the cancelled label on the tapped row.
			// Removing it and re-adding it at the same index keeps its place before the adapter
			// redraws.
			CloudItemBean item = orderList.get(clickposition);
			item.setPayStatus("0");
			item.setCancelStatus("1");
			item.setBeginTime("已取消");
			orderList.remove(clickposition);
			orderList.add(clickposition, item);
			orderAdapter.notifyDataSetChanged();
		}

	}

}
