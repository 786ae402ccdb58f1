/*
 * Shows a paged list of health news articles, or the articles of one topic, with an optional
 * header above the list. initView reads the intent extras, parses the banner list and builds the
 * header before the first fetch. Every request goes through requestGet or requestPost with an
 * integer key, and dispatcherResponse routes the reply by that key: 82 for an article page, 31 for
 * the initial favourite state and 24 for the result of toggling a favourite. The page and isMore
 * fields are shared by the first load and pull-up loading. A tap on a topic item opens another
 * instance of this activity with requestType 1.
 */
package com.torlato.health4patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.HealthNewsAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.BannerBean;
import com.torlato.health4patient.bean.HealthNewsBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.bean.WebViewBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.WebViewBeanAdapter;
import com.torlato.health4patient.widget.viewpager.ViewPagerLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends _BaseActivity implements AdapterView.OnItemClickListener, ViewPagerLayout.OnViewPagerItemClickListener,PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView ptrsv_information;
	/**
	 * Filled once by setBannerList before findViews runs, because setHeadView decides from its
	 * size whether the banner header is kept.
	 */
	private List<BannerBean> bannerBeanList = new ArrayList<BannerBean>(); // 轮转图列表
	/**
	 * Backing list handed to HealthNewsAdapter, so it is changed in place and the adapter is then
	 * notified rather than replaced.
	 */
	private List<HealthNewsBean> healthNewsBean = new ArrayList<HealthNewsBean>(); // 健康资讯列表
	private HealthNewsAdapter inforadapter;
	/**
	 * Next page number to request; starts at 1 and advances only after a successful page reply.
	 */
	private int page = 1;
	private int requestType; // 0:资讯文章  1：专题
	/**
	 * False only for the first load, so that reply replaces the list; onRefresh sets it to true
	 * and nothing resets it, so later pages are appended.
	 */
	private boolean isMore = false;
	private View headview; // 头部视图
	private ViewPagerLayout<BannerBean> vpl_information_viewpager; // 轮转图
	private TextView subject_description;  // 专题描述
	/**
	 * When empty, the list comes from /pages/getIndex; otherwise this id selects a topic's
	 * articles and enables the favourite button.
	 */
	private String articleId;
	
	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_information2);
		// articleId and requestType must be read before setBannerList and findViews, because
		// setHeadView and getNet both branch on them.
		articleId = getIntent().getStringExtra("articleId");
		getBodyView().setBackgroundColor(getResources().getColor(R.color.line_color));
		requestType = getIntent().getIntExtra("requestType", 0);
		setBannerList();
		findViews();
		getNet();
	}

	/**
	 * Parses the banner extra as a JSON array of BannerBean objects; an empty or missing extra
	 * leaves the list empty. If a later element fails to parse, the beans already added stay and
	 * the rest are skipped.
	 */
	private void setBannerList(){
		String bannerListStr = getIntent().getStringExtra("zixunbannerList");
		if(!TextUtils.isEmpty(bannerListStr)){
			try {
				JSONArray array = new JSONArray(bannerListStr);
				for(int i = 0; i < array.length(); i++){
					BannerBean bean = new Gson().fromJson(array.getJSONObject(i).toString(), BannerBean.class);
					bannerBeanList.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void findViews() {
		ptrsv_information = (PullToRefreshListView) findViewById(R.id.ptrsv_information);
		ListView lv_information_list = ptrsv_information.getRefreshableView();
		setHeadView(lv_information_list);
		inforadapter = new HealthNewsAdapter(mAppContext, healthNewsBean);
		
		lv_information_list.setAdapter(inforadapter);
		lv_information_list.setDivider(null);
		lv_information_list.setDividerHeight(0);
		lv_information_list.setVerticalScrollBarEnabled(false);

		lv_information_list.setOnItemClickListener(this);
		
		// Only pulling from the end is enabled, so onRefresh always means load the next page.
		ptrsv_information.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrsv_information.setOnRefreshListener(this);
	}

	/**
	 * Number of leading ListView positions that are not articles, subtracted in onItemClick. It
	 * stays 2 when a header is added and drops to 1 when the banner header is removed, so with a
	 * banner the tap at position 2 maps to list index 0, and without one position 1 does.
	 */
	private int indexExcur = 2;
	
	/**
	 * Builds the header for the mode: a rotating banner for requestType 0, or a non-clickable
	 * topic panel with title, image and summary for requestType 1.
	 */
	private void setHeadView(ListView lv_information_list) {
		if(requestType == 0){
			headview = LayoutInflater.from(mActivity).inflate(R.layout.head_ac_information, null);
			lv_information_list.addHeaderView(headview);
			vpl_information_viewpager = (ViewPagerLayout<BannerBean>) headview.findViewById(R.id.vpl_information_viewpager);
			vpl_information_viewpager.setOnItemClickListener(this);
			if(bannerBeanList.size()>0){
				vpl_information_viewpager.setImage(bannerBeanList, 1);
				headview.setVisibility(View.VISIBLE);
			}else{
				headview.setVisibility(View.GONE);
				lv_information_list.removeHeaderView(headview);
				indexExcur -=1;
			}
		}else if(requestType == 1){
			headview = LayoutInflater.from(mActivity).inflate(R.layout.item_subject_description, null);
			ImageView imageView = (ImageView)headview.findViewById(R.id.image_view);
			TextView titleView = (TextView)headview.findViewById(R.id.title_view);
			FrameLayout imageLayout = (FrameLayout)headview.findViewById(R.id.image_view_layout);
			String title = getIntent().getStringExtra("title");
			if(!TextUtils.isEmpty(title)){
				titleView.setText(title);
			}
			String imageUrl = getIntent().getStringExtra("imageUrl");
			// With no topic image the whole image frame is hidden instead of leaving an empty
			// area.
			if(TextUtils.isEmpty(imageUrl)){
				imageLayout.setVisibility(View.GONE);
			}else{
				ImageLoader imageLoader=ImageLoader.getInstance();
				imageLoader.displayImage(imageUrl, imageView);
			}
			lv_information_list.addHeaderView(headview);
			headview.setClickable(false);
			headview.setFocusable(false);
			imageView.setClickable(false);
			subject_description = (TextView)headview.findViewById(R.id.subject_description);
			String summary = getIntent().getStringExtra("summary");
			subject_description.setText(summary);
		}
	}

	/**
	 * Sets the title and starts the first page request; with an articleId it also sends request
	 * 31, whose reply sets the initial favourite icon.
	 */
	private void getNet() {
		if(TextUtils.isEmpty(articleId)){
			setTitleStr("健康资讯");
			//文章列表
			getArticles(page+"");
		}else{
			if(requestType == 0){
				setTitleStr("文章内容");
			}else if(requestType == 1){
				setTitleStr("专题");
				setTitleRight(R.drawable.collection);
			}
			//获取文章列表
			getIndexArticles(page+"");
			Map<String, String> webParams = new HashMap<String, String>();
			webParams.put("userId", mApp.getUserBean().getId());
			webParams.put("articleId", articleId);
			webParams.put("isDoctor", "0");
			requestGet(31, "/pages/praiseOrStoreStatus", webParams, null, false);
		}
	}

	/*文章分页请求*/
	private void getIndexArticles(String curPage){
		Map<String, String> articlesParams = new HashMap<String, String>();
		articlesParams.put("userId", mApp.getUserBean().getId());
		articlesParams.put("articleId", articleId);
		articlesParams.put("curPage", curPage);
		articlesParams.put("pageNum", "10");
		articlesParams.put("from", "App");
		requestGet(82, "/pages/getSpecialArticle", articlesParams, null, false);
	}
	
	/*文章列表 分页获取。*/
	private void getArticles(String curPage){
		Map<String, String> articlesParams = new HashMap<String, String>();
		articlesParams.put("id", mApp.getUserBean().getId());
		articlesParams.put("isDoctor", requestType+"");
		articlesParams.put("curPage", curPage);
		articlesParams.put("pageNum", "10");
		requestGet(82, "/pages/getIndex", articlesParams, null, false);
	}

	// **********轮转控制代码*****start*****
	@Override
	public void onStart() {
		super.onStart();
		// The banner only exists in requestType 0, so the rotation timer is started and stopped
		// only when it was created.
		if(vpl_information_viewpager!=null){
			vpl_information_viewpager.timeStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(vpl_information_viewpager!=null){
			vpl_information_viewpager.timeStop();
		}
	}

	// **********轮转控制代码*****end*****

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// In topic mode position 1 is the description header, so a tap on it does nothing.
		if(requestType == 1&&position==1){
			return;
		}
		int index = (position-indexExcur);
		//点击后 跳转到健康资讯文章页面 
		HealthNewsBean bean = healthNewsBean.get(index);
		//type == 1 的直接跳转到详情页面
		if(bean.getType().equals("1")){
			Intent intent = new Intent(this, InformationActivity.class);
			intent.putExtra("requestType", 1);
			intent.putExtra("articleId", bean.getId());
			intent.putExtra("summary", bean.getSummary());
			intent.putExtra("title", bean.getTitle());
			String imageUrl = bean.getSpecialImage();
			intent.putExtra("imageUrl", imageUrl);
			startActivity(intent);
			
		}else{
			WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(bean, WebActivity.EXTRA_TYPE_HTML,index );
			adapterBean.setSummary(bean.getSummary());
			WebActivity.startWebActivity(mActivity, adapterBean);
			// Raises the read count shown in the list by one without a server call; the stored
			// count must be a decimal integer string or parseInt throws NumberFormatException.
			int readNum = Integer.parseInt(healthNewsBean.get(index).getInreadNum())+1;
			healthNewsBean.get(index).setInreadNum(readNum+"");
		}
		MobclickAgent.onEvent(mContext, "health_information_item");
	}

	@Override
	public void onViewPagerItemClick(int position) {
		// position is used directly as the banner index, with no header offset.
		WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(bannerBeanList.get(position), WebActivity.EXTRA_TYPE_URL, position);
		WebActivity.startWebActivity(mActivity, adapterBean,true);
		MobclickAgent.onEvent(mContext, "ad_article");
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) {
		// Used only by case 31, where storeStatus "1" gives true and anything else gives false.
		boolean collected = true;
		switch (key) {
		case 24:
			List<TypeMap<String, Object>> maplist24 = JsonHandler.getJson_patient_collectArticle(response);
			if (maplist24 != null && maplist24.size() >= 1) {
				log.info(maplist24.toString());
				TypeMap<String, Object> tmap = maplist24.get(0);
				String status = tmap.getString("status");
				String msg = tmap.getString("msg");
				if ("200".equals(status)) {
					String storeStatus = tmap.getString("storeStatus");
					// storeStatus "1" means the article is now a favourite; any other value shows
					// the empty icon.
					boolean isSuccessCollect = "1".equals(storeStatus);
					changeCollectStatus(isSuccessCollect);
				}else{
					showToast(msg);					
				}
			}else{
				showToast(R.string.request_error);
			}
			break;
		case 31:
			List<TypeMap<String, Object>> maplist31 = JsonHandler.getJson_patient_isCollected(response);
			if (maplist31 != null && maplist31.size() >= 1) {
				log.info(maplist31.toString());
				TypeMap<String, Object> tmap = maplist31.get(0);
				String status = tmap.getString("status");
				String msg = tmap.getString("msg");
				if ("200".equals(status)) {
					WebViewBean bean = tmap.getBean("bean",WebViewBean.class);
					String storeStatus = bean.getStoreStatus();
					changeCollectStatus(storeStatus.equals("1") ? collected : !collected);
				}else{
					showToast(msg);					
				}
			}else{
				showToast(R.string.request_error);
			}
			break;
		case 82:
			// Ends the loading spinner first, so it stops whatever the reply holds.
			ptrsv_information.onRefreshComplete();
			List<TypeMap<String, Object>> list = JsonHandler.getJson_getHealthNews(response);
			if (list != null && list.size() >= 1) {
				TypeMap<String, Object> tmap = list.get(0);
				String status = tmap.getString("status");
				String msg = tmap.getString("msg");
				if ("200".equals(status)) {
					List<HealthNewsBean> healthNewsBeans = tmap.getList("list",HealthNewsBean.class);
					// An empty reply after the first page only shows the no-more toast and leaves
					// page unchanged, so the next pull asks for the same page again. An empty
					// first page still takes the else branch. For example, the first load requests
					// page 1 and sets page to 2, and the next pull then requests page 2 and
					// appends it.
					if(healthNewsBeans.size() == 0 && page != 1){
						showToast(getString(R.string.nomore_data));
					}else{
						page++;
						if(!isMore){
							healthNewsBean.clear();
						}
						healthNewsBean.addAll(healthNewsBeans);
						inforadapter.notifyDataSetChanged();
					}
				}else{
					showToast(msg);					
				}
			}else{
				showToast(R.string.request_error);
			}
			
			break;
		}
	}

	// 收藏
	private void changeCollectStatus(boolean isCollected) {
		if (isCollected) {
			setTitleRight(R.drawable.collectioned);
		} else {
			setTitleRight(R.drawable.collection);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result carries the list index and the new praise count of an article, and the row is
		// updated only when both are present.
		if(requestCode == 1000 && resultCode == 1001){
			int indexAsList = data.getIntExtra("indexAsList", -1);
			String pariseNum = data.getStringExtra("pariseNum");
			if(indexAsList != -1 && !TextUtils.isEmpty(pariseNum)){
				healthNewsBean.get(indexAsList).setPraiseNum(pariseNum);
				inforadapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onError(VolleyError error) {
		super.onError(error);
		// Stops the pull-up spinner on a network error, since dispatcherResponse will not run for
		// that request.
		ptrsv_information.onRefreshComplete();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		isMore = true;
		if(TextUtils.isEmpty(articleId)){
			//文章列表
			getArticles(page+"");
		}else{
			//获取文章列表
			getIndexArticles(page+"");
		}
	}
	
	@Override	
	public void onClick(View v) {
		super.onClick(v);
		// The title-bar favourite button posts a toggle as key 24, and case 24 of
		// dispatcherResponse then redraws the icon from the returned status.
		if (v.getId() == R.id.ll_title_right) {
			UserBean userBean = mApp.getUserBean();
			String userId = userBean.getId();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("articleId", articleId);// 文章ID
			params.put("type", "1");
			params.put("isDoctor", "0");
			requestPost(24, "/pages/setStore", params, null, true);
			MobclickAgent.onEvent(mContext, "article_stone");
		}
	}
}
