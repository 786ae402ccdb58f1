/*
 * Lists the user's saved articles in a pull-to-refresh list, fetched 10 at a time from
 * /pages/getStoreList under request key 22. page holds the next page to ask for; isMore decides
 * whether dispatcherResponse appends to collectionList or replaces it. Pulling up sets isMore and
 * fetches the next page, while a refresh broadcast resets to page 1 and replaces the list. Tapping
 * an item opens the article and remembers its index, so onStop can add one to its read count
 * without another request.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.CollectionAdapter;
import com.torlato.health4patient.adapter.HealthNewsAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.HealthNewsBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.WebViewBeanAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollectionActivity extends _BaseActivity implements
		AdapterView.OnItemClickListener, CollectionAdapter.OnDelCollectionListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView prl;
	private ListView lv_collection;
	private List<HealthNewsBean> collectionList = new ArrayList<HealthNewsBean>();
	private HealthNewsAdapter adapter;
	private TextView tv_notic;
	/**
	 * Next page to request; it moves forward only after a 200 reply that actually carries items or
	 * is page 1.
	 */
	private int page = 1;
	/**
	 * False means the next reply replaces collectionList; true means the reply is appended to it.
	 */
	private boolean isMore = false;
	private OnCollectinRefreshReceiver collectinRefreshReceiver;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_system_msg);
		setTitleStr("我的收藏");
		findViews();
		getMycollection(page + "");

		collectinRefreshReceiver = new OnCollectinRefreshReceiver();
		IntentFilter filter = new IntentFilter(
				"com.torlato.health4Patient.CollectionRefreshReceiver");
		// Registered here and unregistered in onDestroy.
		registerReceiver(collectinRefreshReceiver, filter);
	}

	private void getMycollection(String curPage) {
		UserBean userBean = mApp.getUserBean();
		String userId = userBean.getId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("isDoctor", "0");
		params.put("curPage", curPage);
		params.put("pageNum", "10");
		// Key 22 sends the reply to the case 22 branch of dispatcherResponse.
		requestGet(22, "/pages/getStoreList", params, null, true);
	}

	private void findViews() {
		prl = (PullToRefreshListView) this.findViewById(R.id.lv_collection);
		lv_collection = prl.getRefreshableView();
		// 刷新table_footer
		PullToRefreshViewUtils.setText(prl, this,
				PullToRefreshViewUtils.PULL_FROM_END);
		prl.setOnRefreshListener(this);

		tv_notic = (TextView) findViewById(R.id.tv_notic);
		tv_notic.setText("暂无收藏");
		adapter = new HealthNewsAdapter(mActivity, collectionList);
		lv_collection.setAdapter(adapter);
		prl.setOnRefreshListener(this);
		lv_collection.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (collectinRefreshReceiver != null) {
			unregisterReceiver(collectinRefreshReceiver);
			collectinRefreshReceiver = null;
		}
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) {
		// Stops the refresh spinner for every reply, before any checks that return early.
		prl.onRefreshComplete();
		switch (key) {
		case 22:
			List<TypeMap<String, Object>> list = JsonHandler
					.getJson_getHealthNews(response);
			if (list == null || list.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			log.info(list.toString());
			TypeMap<String, Object> map = list.get(0);
			String status = map.getString("status");
			String msg = map.getString("msg");
			if ("200".equals(status)) {
				List<HealthNewsBean> healthNewsBeans = map.getList("list",
						HealthNewsBean.class);
				// An empty page after the first only shows a toast, and page is not advanced, so
				// the next pull asks for the same page again.
				if (healthNewsBeans.size() == 0 && page != 1) {
					showToast(getString(R.string.nomore_data));
					return;
				}
				page++;
				// After the first load or a broadcast refresh, the old items are dropped before
				// the new ones go in.
				if (!isMore) {
					collectionList.clear();
				}
				collectionList.addAll(healthNewsBeans);
				if (collectionList.isEmpty()) {
					lv_collection.setEmptyView(tv_notic);
				}
				adapter.notifyDataSetChanged();
			} else {
				showToast(msg);
			}
		}

	}

	@Override
	public void OnDelCollection(int position) {

	}

	/**
	 * Index in collectionList of the item opened in WebActivity; -1 means none is waiting for a
	 * read-count update.
	 */
	private int changeReadNumPosition = -1;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of collectionList indexes, so a tap at position 1 reads
		// index 0.
		HealthNewsBean collectionBean = collectionList.get(position - 1);
		if ("1".equals(collectionBean.getType())) {
			Intent intent = new Intent(this, InformationActivity.class);
			intent.putExtra("requestType", 1);
			intent.putExtra("articleId", collectionBean.getId());

			intent.putExtra("summary", collectionBean.getSummary());
			intent.putExtra("title", collectionBean.getTitle());
			String imageUrl = collectionBean.getSpecialImage();
			intent.putExtra("imageUrl", imageUrl);
			startActivity(intent);
		} else {
			WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(
					collectionBean, 1, position - 1);
			WebActivity.startWebActivity(mActivity, adapterBean);
			changeReadNumPosition = position - 1;
		}
		MobclickAgent.onEvent(mContext, "mycollect_item");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs once the screen is hidden by the opened page. The stored count must be a decimal
		// string: "12" becomes "13", then the index resets to -1 so the count is bumped only once.
		if (changeReadNumPosition != -1) {
			int readNum = Integer.parseInt(collectionList
					.get(changeReadNumPosition).getInreadNum()) + 1;
			collectionList.get(changeReadNumPosition).setInreadNum(
					readNum + "");
			adapter.notifyDataSetChanged();
			changeReadNumPosition = -1;
		}
	}

	@Override
	public void onError(VolleyError errot) {
		super.onError(errot);
		// Failed requests must also end the refresh, or the spinner would keep showing.
		prl.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Appends the next page instead of replacing the list.
		isMore = true;
		getMycollection(page + "");
	}

	private class OnCollectinRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts over from page 1 and replaces the current items with the reply.
			isMore = false;
			page = 1;
			getMycollection(page + "");
		}

	}
}
