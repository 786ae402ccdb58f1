/*
 * Shows a paged list of featured banner items, ten per page, fetched by GET under key 88, and
 * opens each item in WebActivity. initView loads page 1. Pulling up sets isMore and requests the
 * next page, and dispatcherResponse replaces or extends the list and advances page. A tap also
 * sends a read-count update under key 89 and remembers the row, so onStop can raise that row's
 * count locally after the user leaves for the web page.
 */
package com.torlato.health4patient.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.HotEventAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.HotEventBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.WebViewBeanAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更多热点
 * 
 */
public class HotEventActivity extends _BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private ListView listView;
	private PullToRefreshListView prl;
	private TextView tv_notic;
	private HotEventAdapter adapter;

	private List<HotEventBean> hotEventBeans = new ArrayList<HotEventBean>();
	/**
	 * Next page to request; it advances only after a successful reply that is not an empty later
	 * page.
	 */
	private int page = 1;
	/**
	 * False until the first pull-up; while it is false, a successful reply replaces the list
	 * instead of appending to it.
	 */
	private boolean isMore = false;
	private int changeReadNumPosition = -1; // 点击某个item，在onStop方法中更新阅读次数

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_system_msg);
		setTitleStr("云课堂精选");
		findViews();
		getNet(page + ""); // 更多热点的请求
	}

	/**
	 * Pulling is set up to load from the end only, so pull-up paging is the one refresh gesture.
	 * The empty-state text is prepared here but attached only when a reply leaves the list empty.
	 */
	private void findViews() {
		prl = (PullToRefreshListView) findViewById(R.id.lv_collection);
		listView = prl.getRefreshableView();
		PullToRefreshViewUtils.setText(prl, this, PullToRefreshViewUtils.PULL_FROM_END);
		prl.setOnRefreshListener(this);

		tv_notic = (TextView) findViewById(R.id.tv_notic);
		tv_notic.setText("暂无活动");
		adapter = new HotEventAdapter(mActivity, hotEventBeans);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		prl.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 获取更多热点
	 * 
	 * @param curPage
	 */
	private void getNet(String curPage) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mApp.getUserBean().getId());
		params.put("isDoctor", "0");
		params.put("curPage", curPage);
		params.put("pageNum", "10");
		requestGet(88, "/pages/getmidSmallBanners", params, null, false);
	}

	/**
	 * Ends the refresh spinner for any reply before dispatching. Under key 88, an empty page 1 is
	 * accepted and shows the empty view, while an empty later page shows the no-more-data toast
	 * and leaves page as it is. For example, with page 3 a reply of ten items extends the list and
	 * sets page to 4.
	 */
	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		prl.onRefreshComplete();
		switch (key) {
		case 88: // 更多热点
			List<TypeMap<String, Object>> list = JsonHandler.getJson_moreHotEvent(response);
			if (list != null && list.size() >= 1) {
				TypeMap<String, Object> map = list.get(0);
				String status = map.getString("status");
				String msg = map.getString("msg");
				boolean isOk = "200".equals(status);
				if (isOk) {
					List<HotEventBean> hotBeans = map.getList("list", HotEventBean.class);
					if (hotBeans.size() == 0 && page != 1) {
						showToast(getString(R.string.nomore_data));
					} else {
						page++;
						if (!isMore) {
							hotEventBeans.clear();
						}
						hotEventBeans.addAll(hotBeans);
						if (hotEventBeans.isEmpty()) {
							listView.setEmptyView(tv_notic);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					showToast(msg);
				}
			} else {
				showToast(R.string.request_error);
			}
			break;
		}
	}

	// ##################################### 列表刷新监听 #############################################
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉加载下一页，追加到现有列表
		isMore = true;
		getNet(page + "");
	}

	// ############################################# item点击事件 ######################################
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of the data indexes, so position 1 maps to item 0 of
		// hotEventBeans.
		HotEventBean bean = hotEventBeans.get(position - 1);
		WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(bean, WebActivity.EXTRA_TYPE_URL, position - 1);
		WebActivity.startWebActivity(mActivity, adapterBean);
		changeReadNumPosition = position - 1;
		requestChangeReadNum(bean.getId());
		MobclickAgent.onEvent(mContext, "slide_list_item");
	}

	/**
	 * 更改阅读次数
	 */
	private void requestChangeReadNum(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mApp.getUserBean().getId());
		params.put("isDoctor", "0");
		params.put("bannerId", id);
		requestGet(89, "/pages/updateMidBannerCounts", params, null, false);
	}

	// ######################################## 生命周期 #######################################
	@Override
	public void onStop() {
		super.onStop();
		// The shown count is raised locally only after leaving the screen, by adding one to the
		// stored string count, so "41" becomes "42". Resetting to -1 keeps a later stop from
		// counting the same tap twice.
		if (changeReadNumPosition != -1) {
			int readNum = Integer.parseInt(hotEventBeans.get(changeReadNumPosition).getCounts()) + 1;
			hotEventBeans.get(changeReadNumPosition).setCounts(readNum + "");
			adapter.notifyDataSetChanged();
			changeReadNumPosition = -1;
		}
	}
}
