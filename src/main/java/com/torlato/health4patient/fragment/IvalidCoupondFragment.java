/*
 * Lists the patient's invalid coupons, one page at a time, in a pull-to-refresh list.
 * onActivityCreated finds the views and asks for page 1. Each pull raises pageindex and asks for
 * that page through getNet, which sends request key 74 with type "1". dispatcherResponse appends
 * each page's coupons to mylist, which is the adapter's backing list. An empty page after the
 * first gives a "no more data" toast instead, and a network error lowers pageindex again.
 */
package com.torlato.health4patient.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.HealthBase.utils.StorageUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.MyCoupondInvalidAdapter;
import com.torlato.health4patient.base._BaseFramgnet;
import com.torlato.health4patient.bean.MyCoupondInvalid;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IvalidCoupondFragment extends _BaseFramgnet implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private View views;

	PullToRefreshListView prl;
	ListView listview;
	MyCoupondInvalidAdapter myadpater;

	private TextView tv_nodata;
	/**
	 * pageindex is the last page asked for, and pagesize is sent as pageNum.
	 */
	int pageindex = 1;
	int pagesize = 10;
	/**
	 * The adapter is built on this list in findViews; replies only add to it and never clear it.
	 */
	List<MyCoupondInvalid> mylist = new ArrayList<MyCoupondInvalid>();

	boolean ismore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.unusedcoupondfragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		views = getView();

		findViews();

		getNet(pageindex);

	}

	private void getNet(int page) {
		UserBean userBean = null;
		try {
			// The user is read from storage under "UserInfo"; a failed load is printed and then
			// treated like a missing user.
			userBean = (UserBean) StorageUtils.load(getActivity(), "UserInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a stored user nothing is requested and a pull ends at once.
		if (userBean == null) {
			prl.onRefreshComplete();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// type "1" selects invalid coupons; the unused-coupon list sends "0" to the same endpoint.
		params.put("type", "1");// 1.无效
		params.put("curPage", page + "");
		params.put("patientId", userBean.getId());
		params.put("pageNum", pagesize + "");
		Log.i("ht","无效提交："+params.toString());
		// The reply arrives in dispatcherResponse under key 74.
		requestGet(74, "/hightversion/coupon/getAll",
				params, null, false);
	}

	private void findViews() {
		prl = (PullToRefreshListView) views
				.findViewById(R.id.lv_mycoupond_unused);
		tv_nodata = (TextView) views.findViewById(R.id.tv_nodata);

		listview = prl.getRefreshableView();
		// While mylist is empty, the nocoupond view is shown in place of the list.
		listview.setEmptyView(views.findViewById(R.id.nocoupond));
		PullToRefreshViewUtils.setText(prl, getActivity(),
				PullToRefreshViewUtils.PULL_FROM_END);
		prl.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);

		myadpater = new MyCoupondInvalidAdapter(mylist, getActivity());
		listview.setAdapter(myadpater);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) {
		switch (key) {

		case 74:
			Log.e("ht", "我的优惠券_无效：" + response.toString());
			prl.onRefreshComplete();
			List<MyCoupondInvalid> list = JsonHandler
					.getMyCoupondinvalid(response);
			// For example, if page 3 comes back empty, a toast is shown and the list is unchanged;
			// if page 1 comes back empty, nothing is added and the empty view stays.
			if (list.size() == 0&&pageindex!=1) {
				showToast(getString(R.string.nomore_data));
			} else {
				mylist.addAll(list);
				myadpater.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onError(VolleyError volleyError) {
		super.onError(volleyError);
		// The indicator also ends on network errors; the failed page is asked again on the next
		// pull.
		pageindex--;
		prl.onRefreshComplete();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			pageindex++;
			getNet(pageindex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
