/*
 * Shows the topic list as a banner carousel in a list header above a paged article list that loads
 * more when pulled up. initView requests banners with key 9 and the first article page with key
 * 10. dispatcherResponse fills bannerBeanList and articlesList from the replies and updates the
 * carousel or the adapter, and page advances by one after each kept article reply. Pulling from
 * the list end requests the current page and appends the results. Tapping a banner or an article
 * opens it in WebActivity, and the carousel's timer runs only between onStart and onStop.
 */
package com.torlato.health4patient.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.SubjectAdapter;
import com.torlato.health4patient.base._BaseActivity;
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

/**
 * 自定义专题-专题首页
 * 
 */
public class SubjectActivity extends _BaseActivity implements AdapterView.OnItemClickListener,
		ViewPagerLayout.OnViewPagerItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private View headview;
	private ViewPagerLayout<BannerBean> vpl_information_viewpager;
	private PullToRefreshListView ptrsv_information;
	private SubjectAdapter subjectAdapter;

	/**
	 * Both lists are handed to the views in findViews and are afterwards only cleared and appended
	 * to, never reassigned.
	 */
	private List<BannerBean> bannerBeanList = new ArrayList<BannerBean>();
	private List<ArticlesBean> articlesList = new ArrayList<ArticlesBean>();
	/**
	 * This is the next page to request. It starts at 1 and rises by one after each kept article
	 * reply, so after the first load it is 2 and the next pull asks for page 2.
	 */
	private int page = 1;// 页码
	private boolean isMore = false; // 数据是否是加载更多，或者是刷新（false 加载刷新 true
									// 加载更多）

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_information2);
		setTitleStr("专题");
		// The header is inflated before findViews, which adds it above the list and finds the
		// carousel inside it.
		headview = LayoutInflater.from(mActivity).inflate(R.layout.head_ac_information, null);
		findViews();
		getNet();
	}

	private void findViews() {
		ptrsv_information = (PullToRefreshListView) findViewById(R.id.ptrsv_information);
		ListView lv_information_list = ptrsv_information.getRefreshableView();
		lv_information_list.addHeaderView(headview);

		vpl_information_viewpager = (ViewPagerLayout<BannerBean>) headview
				.findViewById(R.id.vpl_information_viewpager);
		vpl_information_viewpager.setImage(bannerBeanList, 1);
		subjectAdapter = new SubjectAdapter(mAppContext, articlesList);
		lv_information_list.setAdapter(subjectAdapter);

		lv_information_list.setOnItemClickListener(this);
		vpl_information_viewpager.setOnItemClickListener(this);
		// Only pulling up from the list end triggers onRefresh, so there is no pull-down reload.
		ptrsv_information.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrsv_information.setOnRefreshListener(this);
	}

	private void getNet() {
		Map<String, String> bannersParams = new HashMap<String, String>();
		bannersParams.put("type", "2");
		// dispatcherResponse tells the two replies apart by these keys: 9 for banners and 10 for
		// articles.
		requestGet(9, "/getBanners", bannersParams, null, false);
		getArtics(page + "");
	}

	private void getArtics(String curPage) {
		Map<String, String> articlesParams = new HashMap<String, String>();
		// 以下参数为固定值
		articlesParams.put("category", "2");
		articlesParams.put("type", "0");
		articlesParams.put("publicObj", "2");
		articlesParams.put("curPage", curPage);
		articlesParams.put("pageNum", "10");
		requestGet(10, "/v1.0.1/getArticles", articlesParams, null, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (vpl_information_viewpager != null) {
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position also counts the rows ahead of the articles, so subtracting 2 indexes
		// articlesList; position 2 maps to the first article.
		ArticlesBean articlesBean = articlesList.get(position - 2);
		WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(articlesBean, WebActivity.EXTRA_TYPE_URL, position - 2);
		WebActivity.startWebActivity(mActivity, adapterBean);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle params) {
		switch (key) {
		// 轮播图
		case 9:
			List<TypeMap<String, Object>> list = JsonHandler.getJson_getBanners(response);
			if (list != null && list.size() >= 1) {
				log.info(list.toString());
				TypeMap<String, Object> map = list.get(0);
				String status = map.getString("status");
				if ("200".equals(status)) {
					List<BannerBean> bannerBeans = map.getList("list", BannerBean.class);
					// Banners are replaced, not appended. An empty successful list or any failure
					// hides the carousel.
					bannerBeanList.clear();
					bannerBeanList.addAll(bannerBeans);
					if (bannerBeanList.size() > 0) {
						vpl_information_viewpager.setImage(bannerBeanList, 1);
					} else {
						vpl_information_viewpager.setVisibility(View.GONE);
					}
				} else {
					showToast("轮播图加载失败");
					vpl_information_viewpager.setVisibility(View.GONE);
				}
			} else {
				showToast(R.string.request_error);
				vpl_information_viewpager.setVisibility(View.GONE);
			}
			break;
		case 10:
			// The pull indicator is stopped before parsing, so it ends whatever the reply
			// contains.
			ptrsv_information.onRefreshComplete();
			list = JsonHandler.getJson_getArticles(response);
			if (list != null && list.size() >= 1) {
				log.info(list.toString());

				TypeMap<String, Object> map = list.get(0);
				String status = map.getString("status");
				String msg = map.getString("msg");
				if ("200".equals(status)) {
					List<ArticlesBean> list2 = map.getList("list", ArticlesBean.class);
					// An empty page after the first is reported as no more data and leaves page
					// unchanged. An empty first page still falls through, clears the list and
					// moves page to 2.
					if (list2.size() == 0 && page != 1) {
						showToast(getString(R.string.nomore_data));
					} else {
						page++;
						// isMore starts false, so the first load replaces the list. onRefresh sets
						// it to true, and later replies are appended.
						if (isMore == false) {
							articlesList.clear();
						}

						articlesList.addAll(list2);
						subjectAdapter.notifyDataSetChanged();
					}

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
	public void onViewPagerItemClick(int position) {
		BannerBean bean = bannerBeanList.get(position);
		WebActivity.startWebActivity(mActivity, WebViewBeanAdapter.getInstance(bean, WebActivity.EXTRA_TYPE_URL, position));
	}

	@Override
	public void onError(VolleyError error) {
		super.onError(error);
		// Errors also end the pull indicator, so the list can be pulled again.
		ptrsv_information.onRefreshComplete();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// page already points one past the last loaded page, so its current value is requested
		// as-is.
		isMore = true;
		getArtics(page + "");
	}

}
