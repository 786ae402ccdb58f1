/*
 * Shows the coupons a patient can apply to one doctor's service, loaded ten per page, and sends
 * the chosen price back to the caller. initView reads the doctor, service and price extras set by
 * startCouponActivity and requests page one, and dispatcherResponse fills couponList from the list
 * reply. Tapping a coupon stores its id and asks the server for the converted price. That reply,
 * or the cancel button, leaves through tobackData as a local broadcast, after which the activity
 * finishes.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.CouponListAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CouponBean;
import com.torlato.health4patient.bean.CoupondChangeBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.Coupondinterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CouponActivity extends _BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView ptr_lv;
	private ListView lv_coupon_list;
	private LinearLayout ll_all;
	private List<CouponBean> couponList = new ArrayList<CouponBean>();
	/**
	 * Next page to request. It advances after every successful reply except an empty one beyond
	 * page one, so an empty later page can be asked for again by pulling.
	 */
	private int page = 1;
	/**
	 * Once a pull sets it true, every later reply appends to couponList instead of replacing it.
	 */
	private boolean isMore = false;// 是否上拉刷新
	private static final String EXTRA_DOCTOR_ID = "doctorId";
	private static final String EXTRA_SERVICE_ID = "serviceId";
	private String doctorId;
	private String serviceId;
	private CouponListAdapter adapter;
	/**
	 * Id of the coupon tapped last. The conversion reply is returned with this id, so it must be
	 * set before chooseCoupon sends the request.
	 */
	String couponid = "0";
	/**
	 * Original price from the caller's extra. It is sent as totalPrice and handed back unchanged
	 * when the user cancels.
	 */
	String price = "0";

	public static final String EXTRA_CHOOSED_COUPON = "ChoosedCoupon";

	@Override
	protected void initView() {
		inflateLaout(R.layout.fg_coupon);
		setTitleStr("可选优惠券");
		setTitleRight("取消使用");
		serviceId = getIntent().getStringExtra(EXTRA_SERVICE_ID);
		doctorId = getIntent().getStringExtra(EXTRA_DOCTOR_ID);
		price = getIntent().getStringExtra("price");
		findViews();
		getCouponInfo(page + "");
		// Cancelling returns a zero discount, the original price and a null coupon id.
		tv_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tobackData("0.0", price, null);
			}
		});

	}

	private void findViews() {
		ll_all = (LinearLayout) findViewById(R.id.coupond_all);
		ptr_lv = (PullToRefreshListView) findViewById(R.id.lv_coupon_list);
		lv_coupon_list = ptr_lv.getRefreshableView();
		lv_coupon_list.setDividerHeight(0);
		ptr_lv.setOnRefreshListener(this);
		PullToRefreshViewUtils.setText(ptr_lv, this, PullToRefreshViewUtils.PULL_FROM_END);
		// The ListView shows this view whenever the adapter holds no coupons, including after an
		// empty first page.
		lv_coupon_list.setEmptyView(findViewById(R.id.ll_promp_no_coupon_body));
		adapter = new CouponListAdapter(CouponActivity.this, couponList, new Coupondinterface() {

			@Override
			public void coupondItemClick(CouponBean bean) {
				couponid = bean.getCouponId();
				chooseCoupon(couponid, price);
			}

		});
		lv_coupon_list.setAdapter(adapter);
		findViewById(R.id.ll_title_right).setOnClickListener(this);
		lv_coupon_list.setOnItemClickListener(this);
	}

	private void getCouponInfo(String page) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("patientId", mApp.getUserBean().getId());
		params.put("docId", doctorId);
		params.put("serviceId", serviceId);
		params.put("curPage", page);
		params.put("pageNum", "10");
		Log.e("ht", "获取优惠券信息提交参数：" + params.toString());
		// Key 72 routes the reply to the matching case in dispatcherResponse.
		requestGet(72, "/hightversion/coupon/getGivenCoupon", params, null, true);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject object, Bundle bundle) {
		switch (key) {
			case 72 :
				Log.e("ht", "获取优惠券信息返回：" + object.toString());
				ptr_lv.onRefreshComplete();
				List<TypeMap<String, Object>> typeMaps = JsonHandler.getJson_getCouponInfo(object);
				if (typeMaps != null && typeMaps.size() >= 1) {
					TypeMap<String, Object> typeMap = typeMaps.get(0);
					String status = typeMap.getString("status");
					String msg = typeMap.getString("msg");
					if ("200".equals(status)) {
						List<CouponBean> temp = typeMap.getList("list", CouponBean.class);
						// Example: page is 1 and ten coupons arrive, so page becomes 2 and the
						// list is replaced. A pull then asks for page 2; if that returns nothing,
						// only a toast appears and page stays 2.
						if (temp.size() == 0 && page != 1) {
							showToast(getString(R.string.nomore_data));
						} else {
							page++;
							if (!isMore) {
								couponList.clear();
							}
							couponList.addAll(temp);
							adapter.notifyDataSetChanged();
						}
					} else {
						showToast(msg);
					}
				} else {
					showToast(R.string.request_error);
				}
				break;
			case 73 :
				CoupondChangeBean bean = JsonHandler.getCoupondChange(object);
				// This local price is the discount amount, not the field that holds the original
				// price.
				String price = bean.getDiscountPrice();
				String realityprice = bean.getRealityPaymentPrice();
				// A reply without a payable amount leaves the screen open, so another coupon can
				// be tried.
				if (realityprice == null) {
					showToast(R.string.request_error);
					break;
				}
				tobackData(price, realityprice, couponid);
		}
	}

	public void tobackData(String price, String realityprice, String couponid) {
		Intent intent = new Intent("com.torlato.health4Patient.ChooseCoupon");
		intent.putExtra("price", price);
		intent.putExtra("realityprice", realityprice);
		intent.putExtra("couponid", couponid);
		// Only receivers registered through LocalBroadcastManager for this action in the same
		// process get the result; finish then returns to the caller.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		this.finish();
	}
	public static void startCouponActivity(Context context, String doctorId, String serviceId, String price) {
		Intent intent = new Intent(context, CouponActivity.class);
		intent.putExtra(EXTRA_DOCTOR_ID, doctorId);
		intent.putExtra(EXTRA_SERVICE_ID, serviceId);
		intent.putExtra("price", price);
		context.startActivity(intent);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		isMore = true;
		getCouponInfo(page + "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list's header row comes first, so positions run one ahead of couponList
		CouponBean bean = couponList.get(position - 1);
	}

	@Override
	public void onError(VolleyError error) {
		super.onError(error);
		// Stops the pull indicator so that a failed page request does not leave the list stuck in
		// its refreshing state.
		ptr_lv.onRefreshComplete();
	}

	private void chooseCoupon(String couponid, String totalprice) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("patientId", mApp.getUserBean().getId());
		params.put("serviceId", serviceId);
		params.put("couponId", couponid);
		params.put("totalPrice", totalprice);
		requestGet(73, "/hightversion/coupon/getConvertMoney", params, null, true);

	}
}
