/*
 * Shows a special-topic tab: a banner pager above an article list rendered by SubjectAdapter, in a
 * scroll view that loads more articles when pulled from the bottom. onActivityCreated binds both
 * widgets to their lists. getNet then requests banners of type "2" under key 9 and the first
 * article page of category "2" under key 10. dispatcherResponse fills the two lists from those
 * replies, and paging advances page. Tapping an item opens WebActivity. The banner timer is
 * started in onStart and stopped in onStop.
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
import com.torlato.health4patient.adapter.SubjectAdapter;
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

public class InfoSpecialFragment extends _BaseFramgnet implements
		AdapterView.OnItemClickListener,
		ViewPagerLayout.OnViewPagerItemClickListener,
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private ViewPagerLayout<BannerBean> vpl_information_viewpager;

	private List<BannerBean> bannerBeanList = new ArrayList<BannerBean>();

	private View views;

	private List<ArticlesBean> articlesList = new ArrayList<ArticlesBean>();

	private SubjectAdapter subjectAdapter;

	private PullToRefreshScrollView ptr_sv;

	/**
	 * Next article page to request. It starts at 1 and rises after each accepted 200 reply.
	 */
	private int page = 1;

	/**
	 * Decides replace versus append for article replies; it becomes true on the first pull-up and
	 * stays true.
	 */
	private boolean isMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ac_information, container, false);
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
		// Pulling from the end is the only mode, so a pull always requests the next page.
		ptr_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptr_sv.setOnRefreshListener(this);

		// The pager first gets the empty banner list; the banner reply refills that list and calls
		// setImage again.
		vpl_information_viewpager.setImage(bannerBeanList, ViewPagerLayout.TYPE_IMAGE_ONE);

		subjectAdapter = new SubjectAdapter(mAppContext, articlesList);
		lv_information_list.setAdapter(subjectAdapter);
		lv_information_list.setOnItemClickListener(this);
		vpl_information_viewpager.setOnItemClickListener(this);

	}

	/**
	 * 轮播图、文章数据请求
	 */
	private void getNet() {
		Map<String, String> bannersParams = new HashMap<String, String>();

		// Type "2" selects this tab's banners; getArticles uses category "2" for the list.
		bannersParams.put("type", "2");
		requestGet(9,
				"/getBanners", bannersParams, null,
				false);

		// First article request, with page still 1.
		getArticles(page + "");

	}

	/**
	 * 文章资讯接口
	 * 
	 * @param curPage 当前页
	 */
	private void getArticles(String curPage) {
		Map<String, String> articlesParams = new HashMap<String, String>();

		articlesParams.put("category", "2");
		articlesParams.put("type", "0");
		articlesParams.put("publicObj", "2");
		articlesParams.put("curPage", curPage);
		// Ten rows per page, the same step by which page advances.
		articlesParams.put("pageNum", "10");

		requestGet(10,
				"/v1.0.1/getArticles", articlesParams, null,
				false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (vpl_information_viewpager != null) {
			// Starts the pager timer when the fragment is shown; onStop stops it. The null check
			// covers a call before findViews.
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
					// The old banners are cleared before the new ones are added, so repeated
					// replies do not stack up.
					bannerBeanList.clear();
					bannerBeanList.addAll(bannerBeans);
					vpl_information_viewpager.setImage(bannerBeanList, ViewPagerLayout.TYPE_IMAGE_ONE);
				} else {
					showToast("轮播图加载失败");
					// A non-200 status or an unparseable banner reply hides the pager, and this
					// class never shows it again.
					vpl_information_viewpager.setVisibility(View.GONE);
				}
			} else {
				showToast(R.string.request_error);
				vpl_information_viewpager.setVisibility(View.GONE);
			}
			break;
		}
		case 10: {
			// The indicator is released before parsing, so it ends on any reply.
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
					// An empty later page shows the no-more-data toast and returns before page++.
					// Example: with page at 3, an empty reply leaves 3 for the next pull.
					if (articlesBeans.size() == 0 && page != 1) {
						showToast(getString(R.string.nomore_data));
						return;
					}
					page++;
					// Before any pull-up, the reply replaces the list; after one, it is appended.
					if (!isMore)
						articlesList.clear();
					articlesList.addAll(articlesBeans);
					subjectAdapter.notifyDataSetChanged();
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
	public void onViewPagerItemClick(int position) {
		BannerBean bannerBean = bannerBeanList.get(position);
		WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(
				bannerBean, 0, position - 2);
		WebActivity.startWebActivity(mActivity, adapterBean);
	}

	@Override
	public void onError(VolleyError error) {
		super.onError(error);
		// A network failure only stops the indicator, so the same page is asked for on the next
		// pull.
		ptr_sv.onRefreshComplete();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Switches to append mode and requests page, which already points past the last loaded
		// page.
		isMore = true;
		getArticles(page + "");

	}

}
