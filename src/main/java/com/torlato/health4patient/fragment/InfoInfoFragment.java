/*
 * Shows an information tab: a rotating banner pager above a list of articles, both filled from the
 * server, inside a scroll view that loads the next page of articles when pulled from the bottom.
 * onActivityCreated binds the pager and the list to bannerBeanList and articlesList. getNet then
 * sends the banner request under key 9 and the first article page under key 10, and
 * dispatcherResponse fills each list from its own reply. Tapping a banner or an article opens
 * WebActivity for that item. The banner timer runs only between onStart and onStop.
 */
package com.torlato.health4patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.ListViewUtil;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.WebActivity;
import com.torlato.health4patient.adapter.InformationAdapter;
import com.torlato.health4patient.base._BaseFramgnet;
import com.torlato.health4patient.bean.ArticlesBean;
import com.torlato.health4patient.bean.BannerBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.WebViewBeanAdapter;
import com.torlato.health4patient.widget.viewpager.ViewPagerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InfoInfoFragment extends _BaseFramgnet implements
		AdapterView.OnItemClickListener,
		ViewPagerLayout.OnViewPagerItemClickListener,
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private ViewPagerLayout<BannerBean> vpl_information_viewpager;

	private List<BannerBean> bannerBeanList = new ArrayList<BannerBean>();

	private View views;

	private List<ArticlesBean> articlesList = new ArrayList<ArticlesBean>();

	private InformationAdapter inforadapter;

	private PullToRefreshScrollView ptr_sv;

	/**
	 * Next article page to request. It starts at 1 and advances after each accepted 200 reply.
	 */
	private int page = 1;

	/**
	 * While false, an article reply replaces articlesList; the first pull-up sets it true, and
	 * later replies append.
	 */
	private boolean isMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fg_infoinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		views = getView();
		hintTitle();
		findViews();
		getNet();
	}

	private void findViews() {
		vpl_information_viewpager = (ViewPagerLayout<BannerBean>) views
				.findViewById(R.id.vpl_information_viewpager);
		ListView lv_information_list = (ListView) views
				.findViewById(R.id.lv_information_list);
		ptr_sv = (PullToRefreshScrollView) views.findViewById(R.id.ptr_sc);
		// Only the bottom pull is enabled, so a pull always means load the next page, never reload
		// page 1.
		ptr_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptr_sv.setOnRefreshListener(this);
		// Binds the pager to the still empty banner list; the banner reply fills that list and
		// calls setImage again.
		vpl_information_viewpager.setImage(bannerBeanList, ViewPagerLayout.TYPE_IMAGE_ONE);

		inforadapter = new InformationAdapter(mAppContext, articlesList);
		lv_information_list.setAdapter(inforadapter);
		lv_information_list.setOnItemClickListener(this);
		vpl_information_viewpager.setOnItemClickListener(this);
	}

	/**
	 * 轮播图、资讯数据请求
	 */
	private void getNet() {
		Map<String, String> bannersParams = new HashMap<String, String>();

		// Banner type "1" goes with article category "1" in getArticles.
		bannersParams.put("type", "1");
		requestGet(9,
				"/getBanners", bannersParams, null,
				false);

		// page is 1 here, so the first article request asks for "1".
		getArticles(page + "");
	}

	/**
	 * 文章资讯接口
	 * 
	 * @param curPage 当前页
	 */
	private void getArticles(String curPage) {
		Map<String, String> articlesParams = new HashMap<String, String>();

		articlesParams.put("category", "1");
		articlesParams.put("type", "0");
		articlesParams.put("publicObj", "2");
		articlesParams.put("curPage", curPage);
		// Ten articles per page, matching the step of page.
		articlesParams.put("pageNum", "10");

		requestGet(10,
				"/v1.0.1/getArticles", articlesParams, null,
				false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (vpl_information_viewpager != null) {
			// Starts the pager's timer when the fragment becomes visible; onStop stops it again.
			// The null check covers a call before findViews has run.
			vpl_information_viewpager.timeStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (vpl_information_viewpager != null) {
			vpl_information_viewpager.timeStop();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ArticlesBean articlesBean = articlesList.get(position);

		WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(
				articlesBean, 0, position - 2);

		WebActivity.startWebActivity(mActivity, adapterBean);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) {
		switch (key) {
		case 9: {
			List<TypeMap<String, Object>> list = JsonHandler
					.getJson_getBanners(response);
			if (list != null && list.size() >= 1) {
				log.info(list.toString());
				TypeMap<String, Object> map = list.get(0);
				String status = map.getString("status");
				map.getString("msg");
				if ("200".equals(status)) {
					List<BannerBean> bannerBeans = map.getList("list",
							BannerBean.class);
					// The banner list is replaced rather than appended, so a repeated banner reply
					// never doubles the banners.
					bannerBeanList.clear();
					bannerBeanList.addAll(bannerBeans);
					vpl_information_viewpager.setImage(bannerBeanList, ViewPagerLayout.TYPE_IMAGE_ONE);
				} else {
					showToast("轮播图加载失败");
					// Any failed banner reply hides the pager, and nothing in this class makes it
					// visible again.
					vpl_information_viewpager.setVisibility(View.GONE);
				}
			} else {
				showToast(R.string.request_error);
				vpl_information_viewpager.setVisibility(View.GONE);
			}
			break;
		}
		case 10: {
			// Ends the pull indicator before parsing, so it stops whatever the reply holds.
			ptr_sv.onRefreshComplete();
			List<TypeMap<String, Object>> list = JsonHandler
					.getJson_getArticles(response);
			if (list != null && list.size() >= 1) {
				log.info(list.toString());
				TypeMap<String, Object> map = list.get(0);
				String status = map.getString("status");
				String msg = map.getString("msg");
				if ("200".equals(status)) {
					List<ArticlesBean> articlesBeans = map.getList("list",
							ArticlesBean.class);
					// An empty page after the first returns early with a toast and leaves page
					// unchanged. Example: page 4 comes back empty, so the next pull asks for 4
					// again.
					if (articlesBeans.size() == 0 && page != 1) {
						showToast(getString(R.string.nomore_data));
						return;
					}
					page++;
					if (!isMore)
						articlesList.clear();
					articlesList.addAll(articlesBeans);
					inforadapter.notifyDataSetChanged();
					// The list sits in the scroll view, so its height is set from all its rows.
					ListViewUtil.setListViewHeightBasedOnChildren((ListView) views.findViewById(R.id.lv_information_list));
				} else {
					showToast(msg);
				}
			} else {
				showToast(R.string.request_error);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onError(VolleyError error) {
		super.onError(error);
		// A failed request only stops the indicator; page and the list stay unchanged.
		ptr_sv.onRefreshComplete();
	}

	@Override
	public void onViewPagerItemClick(int position) {
		WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(
				bannerBeanList.get(position), 0, position);
		WebActivity.startWebActivity(mActivity, adapterBean);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// From now on replies append, and the request uses page, which is already one past the
		// last page loaded.
		isMore = true;
		getArticles(page + "");
	}

}
